package app.session

import app.prefs.AppLogger

class SessionRepositoryImpl(private val logger: AppLogger) : SessionRepository {
    override fun getDelegationOption(): String? = logger.getString(KEY)

    override fun saveDelegationOption(option: String) = logger.putString(KEY, option)

    private companion object {
        const val KEY = "SessionDelegationOption"
    }
}
