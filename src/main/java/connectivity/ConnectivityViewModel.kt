package connectivity

import app.presentation.BaseViewModel
import com.gardatix.airmediacore.utils.WifiListener

class ConnectivityViewModel : BaseViewModel() {
    /** Whether Wi-Fi is connected, as the receiver HomeActivity registers reports it. */
    val wifiConnected = WifiListener.getConnectedState()
}
