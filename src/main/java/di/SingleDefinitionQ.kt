package di

import help.HelpViewModel

object SingleDefinitionQ : Function2<df.a_2, af.a_2, HelpViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): HelpViewModel {
        return HelpViewModel()
    }
}
