package app.switchpanel

import app.presentation.BaseViewModel

class SwitchPanelViewModel : BaseViewModel()
