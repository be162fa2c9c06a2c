package app.canvas

/**
 * Represents a visual representation of available, empty and filled sessions on the device
 */
data class SessionLayout(
    val session: Session,
)
