/*
 * Delivers a batch of CanvasStatus entries for one receiverStateID.
 */
package app.canvas

data class CanvasStatusEventArgs(
    val receiverStateID: String,
    val status: List<CanvasStatus>
)
