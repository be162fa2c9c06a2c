/*
 * Holds display size, layout sequence number and session layout for one transaction ID.
 */
package app.canvas

data class CanvasUserCanvasPosition(
    val transactionID: String,
    val layoutSequenceNumber: Long,
    val displayWidth: Long,
    val displayHeight: Long,
    val sessionLayout: SessionLayout
)
