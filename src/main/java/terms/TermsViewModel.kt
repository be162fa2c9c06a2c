package terms

import app.presentation.BaseViewModel

/** Terms and conditions view model */
class TermsViewModel : BaseViewModel() {}
