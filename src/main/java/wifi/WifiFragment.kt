package wifi

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.util.bind
import com.gardatix.airmediacore.utils.WifiListener
import com.gardatix.airmediaui.R
import connectivity.ConnectivityViewModel
import connectivity.StatusPanelFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The Wi-Fi screen: whether Wi-Fi is connected, and to which network. */
class WifiFragment : StatusPanelFragment(R.string.menu_wifi) {
    private val viewModel: ConnectivityViewModel by viewModel()

    override fun showStatus(title: TextView, detail: TextView) {
        viewModel.wifiConnected.bind(viewLifecycleOwner.lifecycleScope) { connected ->
            title.setText(if (connected) R.string.wifi_connected else R.string.wifi_disconnected)
            detail.text = if (connected) WifiListener.getSsid(requireContext()).orEmpty() else ""
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = WifiFragment()
    }
}
