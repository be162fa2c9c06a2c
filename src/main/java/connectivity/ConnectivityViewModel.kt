package connectivity

import app.presentation.BaseViewModel

class ConnectivityViewModel : BaseViewModel()
