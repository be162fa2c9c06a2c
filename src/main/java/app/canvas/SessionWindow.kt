/*
 * Window rectangle plus zorder as Long values, compared by value through the data class.
 */
package app.canvas

data class SessionWindow(
    val left: Long,
    val top: Long,
    val width: Long,
    val height: Long,
    val zorder: Long
)
