package app.canvas

data class SourceRequestStatus(
    val requestType: ControlAction,   // Type of the request
    var isProcessing: Boolean,     // True if a request is currently being processed
    var isDenied: Boolean         // True if the request was denied
)
