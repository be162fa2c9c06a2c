package app.session

/** Keeps the session delegation option in the app's preferences. */
interface SessionRepository {
    fun getDelegationOption(): String?
    fun saveDelegationOption(option: String)
}
