package di

import app.display.RenvoDexSenderUseCase
import app.session.ui.SessionViewModel
import app.canvas.session.CanvasUseCase

object ViewModelDefinitionC : Function2<df.a_2, af.a_2, SessionViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): SessionViewModel {
        return SessionViewModel(
            canvasUseCase = scope.y<CanvasUseCase>(CanvasUseCase::class, null, null),
            renvoDexUseCase = scope.y<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null)
        )
    }
}
