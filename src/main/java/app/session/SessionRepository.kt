package app.session

import app.canvas.ApprovalPolicy

interface SessionRepository {
    fun saveDelegationOption(option: ApprovalPolicy)
    fun getDelegationOption(): ApprovalPolicy
}
