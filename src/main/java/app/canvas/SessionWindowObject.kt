/*
 * Immutable window geometry as Int values: position, size, z-order, radius and angle.
 */
package app.canvas

data class SessionWindowObject(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
    val zorder: Int,
    val radius: Int,
    val angle: Int
)
