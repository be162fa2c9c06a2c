/*
 * Holds the outcome of one canvas operation: the receiver state ID, the user session ID, optional
 * status text and a response code. Only receiverStateID stays fixed after construction.
 */
package app.canvas

data class CanvasOperationResult(
    val receiverStateID: String,
    var canvasUserSessionID: String,
    var StatusCode: String? = null,
    var responseType: ResponseCode
) {
    override fun toString(): String {
        return "RenvoDexCanvasOperationResult(receiverStateID=$receiverStateID, canvasUserSessionID=$canvasUserSessionID, StatusCode=$StatusCode, responseType=$responseType)"
    }

}
