package di

import app.ui.container.TitleViewModel

object ViewModelDefinitionK : Function2<df.a_2, af.a_2, TitleViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): TitleViewModel {
        return TitleViewModel()
    }
}
