/*
 * Immutable value describing one session's labels, pixel size, mute flag, timestamps, window
 * position and window object, with field-based equality from the data class.
 */
package app.canvas

data class SessionPosition(
    val type: String,
    val renvoDexType: String,
    val userLabel: String,
    val width: Int,
    val height: Int,
    val muted: Boolean,
    val timestamps: Timestamps,
    val windowPosition: String,
    val sessionWindow: SessionWindowObject
)
