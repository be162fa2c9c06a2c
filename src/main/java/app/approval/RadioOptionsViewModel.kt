/*
 * Reads and stores the approval policy through ConnectionRepository. On each save it also hands
 * the new policy to the shared events object.
 */
package app.approval

import app.canvas.ApprovalPolicy
import app.connection.ConnectionRepository
import app.presentation.BaseViewModel
import map.events

class RadioOptionsViewModel(
    private val configurationUseCase: ConnectionRepository,
) : BaseViewModel() {

    /**
     * Stores the selected option and publishes it to the event channel.
     */
    fun saveSelectedOption(selectedOption: ApprovalPolicy) {
        configurationUseCase.saveSelectedOption(selectedOption)
        // The result of trySend is ignored, so a rejected send goes unnoticed here.
        events.trySend(selectedOption)
    }

    fun getSelectedOption(): ApprovalPolicy = configurationUseCase.getSelectedOption()
}
