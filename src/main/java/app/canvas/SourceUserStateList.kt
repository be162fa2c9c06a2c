package app.canvas

data class SourceUserStateList(
    val sourceUserStates: List<SourceUserState> // List of source user states
)
