package session

/** Ends the canvas session by closing its connection. */
interface SessionHandler {
    fun endSession()
}
