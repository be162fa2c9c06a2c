package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.Px

/**
 * Returns a [Bitmap] representation of this [Drawable].
 *
 * If this is a [BitmapDrawable] whose bitmap matches [config], this function returns `bitmap`,
 * or a scaled copy of it when the requested size differs.
 * In other cases, the Drawable is drawn on a Canvas with bounds that are set to the
 * requested size, and its previous bounds are restored afterwards.
 *
 * @param config An optional argument to specify the desired [Bitmap.Config] of the
 * returned bitmap. If null, `Bitmap.Config.ARGB_8888` is used when drawing.
 * @param width Target width of returned Bitmap. Default is [intrinsicWidth].
 * @param height Target height of returned Bitmap. Default is [intrinsicHeight].
 * @return [Bitmap]
 */
fun Drawable.toBitmap(
    @Px width: Int = intrinsicWidth,
    @Px height: Int = intrinsicHeight,
    config: Bitmap.Config? = null,
): Bitmap {

    val drawable = this
    if (drawable is BitmapDrawable &&
        (config == null || drawable.bitmap.config == config)
    ) {
        if (width == drawable.bitmap.width && height == drawable.bitmap.height) {
            return drawable.bitmap
        }
        val newBitmap = Bitmap.createScaledBitmap(
            drawable.bitmap,
            width,
            height,
            true,
        )
        return newBitmap
    }

    val oldBounds = bounds
    val oldLeft = oldBounds.left
    val oldTop = oldBounds.top
    val oldRight = oldBounds.right
    val oldBottom = oldBounds.bottom

    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    setBounds(0, 0, width, height)
    draw(canvas)

    setBounds(oldLeft, oldTop, oldRight, oldBottom)

    return bitmap
}

/**
 * Specifies the bounds for this drawable.
 *
 * @param left   the left coordinate of the rectangle that defines the drawable's bounds
 * @param top    the top coordinate of the rectangle that defines the drawable's bounds
 * @param right  the right coordinate of the rectangle that defines the drawable's bounds
 * @param bottom the bottom coordinate of the rectangle that defines the drawable's bounds
 * @see Drawable.setBounds
 */
fun Drawable.setBounds(
    @Px left: Int = bounds.left,
    @Px top: Int = bounds.top,
    @Px right: Int = bounds.right,
    @Px bottom: Int = bounds.bottom,
) = setBounds(left, top, right, bottom)
