package app.canvas

data class CanvasUserResponse(
    val receiverStateID: String, // State ID being responded to
    val transactionID: String, // Transaction ID of the command
    val statusCode: String? = null, // Optional status code
    val responseType: ResponseCode // Response code
)
