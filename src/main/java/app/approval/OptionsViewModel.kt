/*
 * A thin view model that reads and writes the stored approval policy through ConnectionRepository
 * and publishes nothing on save.
 */
package app.approval

import app.canvas.ApprovalPolicy
import app.connection.ConnectionRepository
import app.presentation.BaseViewModel

class OptionsViewModel(
    private val configurationUseCase: ConnectionRepository,
) : BaseViewModel() {

    fun getSelectedOption(): ApprovalPolicy = configurationUseCase.getSelectedOption()

    fun saveSelectedOption(selectedOption: ApprovalPolicy) {
        return configurationUseCase.saveSelectedOption(selectedOption)
    }

}
