package web

import app.presentation.BaseViewModel

class WebViewModel : BaseViewModel()
