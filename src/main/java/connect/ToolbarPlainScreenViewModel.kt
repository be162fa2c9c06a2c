package connect

import app.presentation.BaseViewModel

class ToolbarPlainScreenViewModel : BaseViewModel()
