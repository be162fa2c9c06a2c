package app.graphics

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

/**
 * Converts a color integer in the form `0xRRGGBB` or `0xAARRGGBB` to a [ColorDrawable]. The
 * alpha channel is respected.
 *
 * @receiver the color integer
 * @see ColorDrawable.ColorDrawable
 * @see Color
 */
fun @receiver:ColorInt Int.toColor(): ColorDrawable =
    ColorDrawable(this)

/**
 * Converts this [Color] object to a [ColorDrawable].
 *
 * @see ColorDrawable.ColorDrawable
 * @see Color.toArgb
 */
@RequiresApi(26)
fun Color.toColor(): ColorDrawable =
    ColorDrawable(this.toArgb())
