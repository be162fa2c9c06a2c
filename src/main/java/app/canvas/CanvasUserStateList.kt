package app.canvas

data class CanvasUserStateList(
    val canvasUserStates: List<CanvasUserState> // List of canvas user states
)
