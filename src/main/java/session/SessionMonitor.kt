package session

/** Tells whether the canvas session's connection is up. */
interface SessionMonitor {
    fun isSessionActive(): Boolean
}
