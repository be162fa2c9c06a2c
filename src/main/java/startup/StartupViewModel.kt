package startup

import app.presentation.BaseViewModel

class StartupViewModel : BaseViewModel()
