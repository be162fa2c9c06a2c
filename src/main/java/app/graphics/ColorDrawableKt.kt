package app.graphics

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import e.l_2
import e.w0_2

/**
 * Converts a color integer in the form `0xRRGGBB` or `0xAARRGGBB` to a [ColorDrawable]. The
 * alpha channel is respected.
 *
 * @receiver the color integer
 * @see ColorDrawable.ColorDrawable
 * @see Color
 */
fun @receiver:l_2 Int.toColor(): ColorDrawable =
    ColorDrawable(this)

/**
 * Converts this [Color] object to a [ColorDrawable].
 *
 * @see ColorDrawable.ColorDrawable
 * @see Color.toArgb
 */
@w0_2(26)
fun Color.toColor(): ColorDrawable =
    ColorDrawable(this.toArgb())
