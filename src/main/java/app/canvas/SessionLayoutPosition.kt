/*
 * Wraps a single SessionPosition under a session property.
 */
package app.canvas

data class SessionLayoutPosition(val session: SessionPosition)
