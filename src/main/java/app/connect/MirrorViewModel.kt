package app.connect

import renvodex.RenvoDexSenderUseCase
import app.canvas.ResponseCode
import app.presentation.BaseViewModel
import app.canvas.session.CanvasUseCase
import uc.i_2

class MirrorViewModel(
    private val canvasUseCase: CanvasUseCase,
    private val renvoDexSenderUseCase: RenvoDexSenderUseCase,
) : BaseViewModel() {
    val connectionStateNotifier: i_2<Pair<Boolean, ResponseCode>>
        get() = canvasUseCase.p()

    fun startRenvoDexSending() {
        renvoDexSenderUseCase.p()
    }
}
