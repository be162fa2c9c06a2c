/*
 * Immutable description of one session: its type labels, size, window position and window.
 */
package app.canvas

data class Session(
    val type: String,
    val renvoDexType: String,
    val userLabel: String,
    val width: Long,
    val height: Long,
    val windowPosition: String,
    val sessionWindow: SessionWindow
)
