package app.canvas

data class CanvasUserLayoutChange(
    val layoutSequenceNumber: Int,        // Sequence number of the layout change
    val sessionPosition: List<SessionSource>   // New session position
)
