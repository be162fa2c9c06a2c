/*
 * Passes session lookups straight to the injected sender use case, giving the about screen its
 * library version list.
 */
package ui.about

import app.presentation.BaseViewModel
import device.info.RenvoDexServiceVersion as LibraryVersion
import app.display.RenvoDexSenderUseCase

class AboutViewModel(private val disRenvoDexSenderUseCase: RenvoDexSenderUseCase) : BaseViewModel() {
    fun getSessions(): List<LibraryVersion> = disRenvoDexSenderUseCase.getSessions()
}
