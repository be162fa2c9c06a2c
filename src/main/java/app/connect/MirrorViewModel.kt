/*
 * Exposes CanvasUseCase's connection updates as a flow of a flag paired with a ResponseCode, and
 * starts presentation through RenvoDexSenderUseCase.
 */
package app.connect

import app.display.RenvoDexSenderUseCase
import app.canvas.ResponseCode
import app.presentation.BaseViewModel
import app.canvas.session.CanvasUseCase
import kotlinx.coroutines.flow.Flow

class MirrorViewModel(
    private val canvasUseCase: CanvasUseCase,
    private val renvoDexSenderUseCase: RenvoDexSenderUseCase,
) : BaseViewModel() {
    /**
     * As a getter, each read calls observeConnectionState again instead of sharing one stored
     * flow.
     */
    val connectionStateNotifier: Flow<Pair<Boolean, ResponseCode>>
        get() = canvasUseCase.observeConnectionState()

    fun startRenvoDexSending() {
        renvoDexSenderUseCase.startPresentation()
    }
}

/** The connect screen's view model under the name ConnectFragment uses. */
typealias ConnectViewModel = MirrorViewModel
