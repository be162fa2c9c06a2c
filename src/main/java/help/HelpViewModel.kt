package help

import app.presentation.BaseViewModel

class HelpViewModel : BaseViewModel()
