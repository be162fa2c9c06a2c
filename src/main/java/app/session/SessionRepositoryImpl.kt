package app.session

import app.canvas.ApprovalPolicy
import app.prefs.AppLogger

/** Keeps the session delegation policy in the preferences ("SessionDelegationOption"). */
class SessionRepositoryImpl(private val logger: AppLogger) : SessionRepository {
    override fun saveDelegationOption(option: ApprovalPolicy) = logger.putString(KEY, option.name)

    override fun getDelegationOption(): ApprovalPolicy =
        logger.getString(KEY)?.let { name -> ApprovalPolicy.values().firstOrNull { it.name == name } }
            ?: ApprovalPolicy.Uninitialized

    private companion object {
        const val KEY = "SessionDelegationOption"
    }
}
