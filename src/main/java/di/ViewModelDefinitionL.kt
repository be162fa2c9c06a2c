package di

import app.display.RenvoDexSenderUseCase
import app.connect.MirrorViewModel
import app.canvas.session.CanvasUseCase

object ViewModelDefinitionL : Function2<df.a_2, af.a_2, MirrorViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): MirrorViewModel {
        return MirrorViewModel(
            canvasUseCase = scope.y<CanvasUseCase>(CanvasUseCase::class, null, null),
            renvoDexSenderUseCase = scope.y<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null)
        )
    }
}
