package app.canvas

data class CanvasUserState(
    val canvasUserSessionID: String, // Session ID of the Canvas
    val canvasUserLayout: CanvasUserLayout, // Canvas user layout
    val uuid: String,
    val featureStates: List<FeatureState> // Feature states associated with the canvas
)
