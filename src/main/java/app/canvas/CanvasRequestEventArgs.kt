/*
 * Pairs a CanvasRequest with the receiverStateID it is delivered to.
 */
package app.canvas

data class CanvasRequestEventArgs(
    val receiverStateID: String,
    val request:CanvasRequest
)
