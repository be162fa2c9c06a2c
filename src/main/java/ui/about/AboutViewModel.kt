package ui.about

import app.presentation.BaseViewModel
import receiver.Receiver
import y4.RenvoDexSenderUseCase

class AboutViewModel(private val disRenvoDexSenderUseCase: RenvoDexSenderUseCase) : BaseViewModel() {
    fun getSessions(): List<Receiver> = disRenvoDexSenderUseCase.getSessions()
}
