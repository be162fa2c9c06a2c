package app.connection

import app.canvas.ApprovalPolicy
import app.session.SessionRepository

class ConnectionRepositoryImpl(private val sessionRepository: SessionRepository) : ConnectionRepository {
    override fun getSelectedOption(): ApprovalPolicy =
        sessionRepository.getDelegationOption()?.let { saved -> ApprovalPolicy.values().firstOrNull { it.name == saved } }
            ?: ApprovalPolicy.AskMe

    override fun saveSelectedOption(selectedOption: ApprovalPolicy) = sessionRepository.saveDelegationOption(selectedOption.name)
}
