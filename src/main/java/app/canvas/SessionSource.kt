/*
 * Holds a SessionPosition together with the source session ID, exposing both only through
 * read-only getters.
 */
package app.canvas

class SessionSource(
    private val session:SessionPosition,
    private val sourceSessionID: String
) {
    fun getSession(): SessionPosition {
        return session
    }

    fun getSourceSessionID(): String {
        return sourceSessionID
    }
}
