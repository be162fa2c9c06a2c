/*
 * Holds connected, docked and playing timestamps, each kept as a plain string.
 */
package app.canvas

data class Timestamps(val connected: String, val docked: String, val playing: String)
