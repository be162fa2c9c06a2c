package di

import terms.TermsViewModel

object ViewModelDefinitionB : Function2<df.a_2, af.a_2, TermsViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): TermsViewModel {
        return TermsViewModel()
    }
}
