package app.connection

import app.canvas.ApprovalPolicy

/** The approval policy (session delegation option) this device registers with on a receiver. */
interface ConnectionRepository {
    fun getSelectedOption(): ApprovalPolicy
    fun saveSelectedOption(selectedOption: ApprovalPolicy)
}
