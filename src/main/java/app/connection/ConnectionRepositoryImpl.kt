package app.connection

import app.canvas.ApprovalPolicy
import app.session.SessionRepository

class ConnectionRepositoryImpl(private val sessionRepository: SessionRepository) : ConnectionRepository {
    override fun saveSelectedOption(selectedOption: ApprovalPolicy) = sessionRepository.saveDelegationOption(selectedOption)

    override fun getSelectedOption(): ApprovalPolicy = sessionRepository.getDelegationOption()
}
