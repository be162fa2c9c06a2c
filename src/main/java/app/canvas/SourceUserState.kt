package app.canvas

data class SourceUserState(
    val sourceUserSessionID: String,             // Session ID of the Source
    val canvasUserName: String,                     // Canvas user name of the Source
    val sourceUserCanvasPosition: CanvasUserLayout, // Position of the source on the canvas
    val uuid: String,
    val featureStates: List<FeatureState>,          // Feature states associated with the source
    val sourceCapabilities: List<SourceCapability>, // Capabilities of the source
    val sourceRequestStatus: List<SourceRequestStatus> // Status of the source's requests
)
