package app.approval

import app.canvas.ApprovalPolicy
import app.domain.ConnectionRepository
import app.presentation.BaseViewModel
import map.EventHolder

class RadioOptionsViewModel(
    private val configurationUseCase: ConnectionRepository,
) : BaseViewModel() {

    /**
     * Stores the selected option and publishes it to the event channel.
     */
    fun saveSelectedOption(selectedOption: ApprovalPolicy) {
        configurationUseCase.saveSelectedOption(selectedOption)
        EventHolder.events.offer(selectedOption)
    }

    fun getSelectedOption(): ApprovalPolicy = configurationUseCase.getSelectedOption()
}
