package webpage

import app.presentation.BaseViewModel

class WebPageViewModel : BaseViewModel()
