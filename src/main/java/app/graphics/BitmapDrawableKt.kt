package app.graphics

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * Converts this [Bitmap] object to a [BitmapDrawable] which
 * displays in the supplied resources.
 *
 * @receiver the source [Bitmap] that will be converted into an Android [BitmapDrawable].
 * @param resources the [Resources] displaying the drawable
 * @see BitmapDrawable.BitmapDrawable
 */
fun Bitmap.toBitmapDrawable(resources: Resources): BitmapDrawable =
    BitmapDrawable(resources, this)
