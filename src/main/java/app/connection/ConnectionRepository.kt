package app.connection

import app.canvas.ApprovalPolicy

/** The chosen policy for presentation requests (session delegation). */
interface ConnectionRepository {
    fun saveSelectedOption(selectedOption: ApprovalPolicy)
    fun getSelectedOption(): ApprovalPolicy
}
