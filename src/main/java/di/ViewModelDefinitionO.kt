package di

import app.display.RenvoDexSenderUseCase
import ui.about.AboutViewModel

object ViewModelDefinitionO : Function2<df.a_2, af.a_2, AboutViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): AboutViewModel {
        return AboutViewModel(scope.y<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null))
    }
}
