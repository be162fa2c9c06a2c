package theme

import app.presentation.BaseViewModel

class ThemeViewModel : BaseViewModel()
