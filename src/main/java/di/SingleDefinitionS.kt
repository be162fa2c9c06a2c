package di

import webpage.WebPageViewModel

object SingleDefinitionS : Function2<df.a_2, af.a_2, WebPageViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): WebPageViewModel {
        return WebPageViewModel()
    }
}
