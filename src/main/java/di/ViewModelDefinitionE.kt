package di

import editfield.EditFieldViewModel

object ViewModelDefinitionE : Function2<df.a_2, af.a_2, EditFieldViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): EditFieldViewModel {
        return EditFieldViewModel()
    }
}
