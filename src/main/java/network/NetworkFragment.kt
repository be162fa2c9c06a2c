package network

import android.widget.TextView
import app.device.DeviceStateMachine
import app.util.FlowBinder
import com.gardatix.airmediaui.R
import connectivity.StatusPanelFragment
import org.koin.android.ext.android.inject

/** The network screen: whether a network is available, and this device's address on it. */
class NetworkFragment : StatusPanelFragment(R.string.menu_network) {
    private val device: DeviceStateMachine by inject()

    override fun showStatus(title: TextView, detail: TextView) {
        val available = FlowBinder.isNetworkAvailable(requireContext())
        title.setText(if (available) R.string.network_available else R.string.network_unavailable)
        detail.text = device.ipAddress
    }

    companion object {
        @JvmStatic
        fun newInstance() = NetworkFragment()
    }
}
