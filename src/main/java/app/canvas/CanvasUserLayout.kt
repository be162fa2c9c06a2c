/*
 * Holds a layout sequence number and display size as Int, plus a session source.
 */
package app.canvas

data class CanvasUserLayout (
  val layoutSequenceNumber: Int,
  val displayWidth: Int,
  val displayHeight: Int,
  val sessionPosition: SessionSource
)
