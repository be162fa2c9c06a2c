/*
 * Properties of one display: whether it is primary, its resolution text and its DPI.
 */
package app.canvas

data class VideoDisplay(
    val isPrimary: Boolean,
    val resolution: String,
    val dpi: Int
)
