/*
 * Lets the user type a receiver address and starts screen sharing to it, or reuses an address
 * restored from preferences when a browser launch flag was stored. On the keyboard's Done action,
 * a validated numeric address connects directly. Otherwise the scheme is stripped, the name is
 * looked up in the view model's device list, and as a last resort it is resolved through
 * InitViewFetchCoroutine. Every connect path registers the connected handler and then asks
 * DeviceShare for screen-capture permission. The permission result returns through
 * onActivityResult to the same DeviceShare, and a later connected event dismisses the progress
 * HUD.
 */
package app.searchreceiver

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import app.connect.DeviceShare
import connection.ConnectionState
import app.prefs.AppLogger
import logging.Logger2
import app.util.collectIn
import app.util.hideKeyboard
import app.util.showKeyboard
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import app.databinding.EditBinding
import app.sender.events.DataSourceHandlers
import app.util.dialog
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import kotlin.jvm.JvmStatic
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import receiver.ConnectedReceiverInfo

internal class SearchReceiverFragment : BaseBindingFragment<EditBinding, SearchReceiverViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): SearchReceiverFragment {
            return SearchReceiverFragment()
        }
    }

    private val prefs: AppLogger by inject()
    /**
     * Read once when the fragment object is constructed; setUpListeners later uses this captured
     * value to choose between the restore path and manual entry.
     */
    private val browserLaunchFlag: Boolean = prefs.getBoolean("BrowserSchemaFlag", false)
    private val progressHud: GardatixProgressHUD by inject()
    /**
     * Assigned only in the editor action or the restore path; reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var hostName: String
    private var activityCallbacks: WeakReference<ActivityCallbacks>? = null
    private val dataSourceHandlers: DataSourceHandlers by inject()
    private val connectionState: ConnectionState by inject()
    override fun getLayoutId(): Int = R.layout.edit
    /**
     * Built on first use and then reused, so the instance that requests permission is the same one
     * that receives the result in onActivityResult.
     */
    private val deviceShare: DeviceShare by lazy {
        DeviceShare(this, progressHud, viewModel, connectionState)
    }
    override val viewModel: SearchReceiverViewModel by viewModel()

    override fun initObservers() {
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.input.addTextChangedListener(receiverAddressWatcher())
        // When launched from a browser, the address is prefilled and sharing starts at once;
        // otherwise the field takes focus and the keyboard opens for typing.
        if (browserLaunchFlag) {
            restoreIpAddressFromPrefs()
        } else {
            binding.input.requestFocus()
            context?.showKeyboard()
        }
        binding.button.setOnClickListener {
            context?.hideKeyboard(binding.button)
            parentFragmentManager.popBackStack()
        }
        binding.clear.setOnClickListener {
            binding.input.setText("")
            binding.clear.visibility = View.GONE
        }
        // hostName is refreshed from the field on every editor action, but only IME_ACTION_DONE
        // goes on to validate and connect.
        binding.input.setOnEditorActionListener { tv, actionId, event ->
            hostName = binding.input.text.toString()

            if (actionId ==  EditorInfo.IME_ACTION_DONE) {
                if (validateHostName(hostName)) {
                    // Numeric addresses skip the device-list lookup and name resolution entirely.
                    if (viewModel.isNumericAddress(hostName)) {
                        Logger2.e(SearchReceiverFragment::class.java.simpleName, "isValidHostname -> $hostName")
                        connectToDeviceByIPAddress(hostName)
                    } else {
                        hostName = hostName.replace(Regex("http://"), "")
                        hostName = hostName.replace(Regex("https://"), "")
                        // Runs in lifecycleScope, so a pending lookup is cancelled once the
                        // fragment's lifecycle is destroyed.
                        lifecycleScope.launch {
                            val item = viewModel.checkHostnameInDevicelist(hostName)
                            if(item != null) {
                                Logger2.e(CoroutineScope::class.java.simpleName, "Connecting to Hostname IPAddress${item.ipAddress}for hostName${item.hostName}")
                                connectToDeviceByIPAddress(item.ipAddress)
                            } else {
                                // Host name is not in the device list, resolve it directly
                                var ipAddFromHostname: String? = null
                                // Suspends off the main thread until the fetch completes. The awaited
                                // value overwrites anything the dataReceived callback stored, so
                                // the await result decides the branch below.
                                withContext(Dispatchers.IO) {
                                    val resolved = AtomicReference<String?>()
                                    InitViewFetchCoroutine(resolved, this@SearchReceiverFragment).invoke(this)
                                    ipAddFromHostname = resolved.get()
                                }
                                Logger2.e(CoroutineScope::class.java.simpleName, "Found ipAddFromHostname $ipAddFromHostname for hostName $hostName")

                                // A null result means neither the device list nor resolution
                                // produced an address, so the user sees the same alert as for an
                                // invalid name.
                                if(ipAddFromHostname != null) {
                                    connectToDeviceByIPAddress(ipAddFromHostname!!)
                                }
                                else {
                                    Logger2.i(
                                        CoroutineScope::class.java.simpleName,
                                        "Error Hostname is Invalid $hostName"
                                    )
                                    showEmptyUrlAlert()
                                }
                            }
                        }
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling for
            // the action still runs.
            false
        }
    }

    private fun restoreIpAddressFromPrefs() {
        prefs.putBoolean("BrowserSchemaFlag", false)
        if (browserLaunchFlag) {
            val ip = prefs.getString("IPAddress")
            binding.input.setText(ip.toString())
            hostName = ip.toString()
            // Connects to the restored address at once, with the link's code, without waiting
            // for the Done action.
            if (validateHostName(hostName)) connectToDeviceByIPAddress(hostName, activity?.intent?.getStringExtra("RENVODEX_INFO")?.substringAfter(' ', "") ?: "")
            context?.hideKeyboard(binding.input)
            Logger2.e(SearchReceiverFragment::class.java.simpleName, "browserLunchFlag-> $browserLaunchFlag")
        }
    }

    /**
     * Called for each value emitted by the onConnected flow collected in
     * registerDataSourceHandlers; it stops the progress HUD before acting on the parent fragment
     * manager.
     */
    private fun handleConnected(info: ConnectedReceiverInfo?) {
        progressHud.dismissHud()
        Logger2.e(SearchReceiverFragment::class.java.simpleName, "handleConnected")
        lifecycleScope.launch {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Because touches outside the dialog are ignored, the OK button is the on-screen way to
     * dismiss the alert.
     */
    private fun showAlert(title: String, message: String) {
        val dialog = createDialog(R.layout.dialog_alert)
        val OK = dialog.findViewById<Button>(R.id.okBtn)
        val alertMessageHeader = dialog.findViewById<TextView>(R.id.alertMessage)
        val alertHeader = dialog.findViewById<TextView>(R.id.alertHeader)
        alertMessageHeader.text = message
        alertHeader.text = title
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        OK.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * One alert covers three cases: an empty field, a name the view model rejects, and a name that
     * could not be resolved.
     */
    private fun showEmptyUrlAlert() {
        val alertHeader = resources.getString(R.string.EMPTY_URL_ALERT_TITLE)
        val alertMessageHeader = resources.getString(R.string.EMPTY_URL_ALERT_MESSAGE)
        showAlert(alertHeader, alertMessageHeader)
    }

    /**
     * Returns true only for a non-empty name that viewModel.isValidHostname accepts, and shows the
     * alert on every false result; for example, "" returns false without consulting the view
     * model.
     */
    private fun validateHostName(hostName: String): Boolean {
        if (hostName.isNotEmpty()) {
            Logger2.e(SearchReceiverFragment::class.java.simpleName, "hostName -> $hostName")
            if (viewModel.isValidHostname(hostName)) {
                return true
            }
            else {
                showEmptyUrlAlert()
            }
        } else {
            showEmptyUrlAlert()
        }
        return false
    }

    /**
     * Only request code 555 is passed on to DeviceShare, on the main dispatcher; any other code
     * goes to the superclass and is logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.e(SearchReceiverFragment::class.java.simpleName, "onActivityResult  request= $requestCode  result= $resultCode")
        if (requestCode != 555) {
            super.onActivityResult(requestCode, resultCode, data)
            Logger2.i(SearchReceiverFragment::class.java.simpleName, "Unknown request code -> $requestCode")
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            deviceShare.onScreenCastActivityResult(resultCode, data)
        }
    }

    /**
     * The host must implement ActivityCallbacks or attaching throws. The weak reference avoids
     * holding the activity strongly.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityCallbacks = if (context is ActivityCallbacks) {
            WeakReference(context)
        } else {
            throw RuntimeException("Activity is not of type - IMapActivityCallback")
        }
    }

    private fun createDialog(layoutID: Int): Dialog =
        requireContext().dialog(layoutID)

    /**
     * Handlers are registered before the permission request, so the connected callback is already
     * in place when the request starts.
     */
    private fun connectToDeviceByIPAddress(address: String, code: String = "") {
        lifecycleScope.launch {
            registerDataSourceHandlers()
            deviceShare.linkCode = code
            deviceShare.requestScreenCapturePermission(address)
        }
    }

    /**
     * Of the thirteen callback parameters, only the tenth, the onConnected flow, is used. Each
     * connect attempt calls setConnected again and starts a new collection in lifecycleScope.
     */
    private fun registerDataSourceHandlers() {
        dataSourceHandlers.registerHandlers { _, _, _, _, _, _, _, _, _, onConnected, _, _, _ ->
            onConnected.collectIn(lifecycleScope, ItemSelectionHandler(this))
        }
    }

    private fun receiverAddressWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            /**
             * Keeps the clear button visible exactly while the field holds text, including text
             * set programmatically by the restore path.
             */
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty())
                    binding.clear.visibility = View.VISIBLE
                else
                    binding.clear.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    internal fun onItemSelected(item: ConnectedReceiverInfo?) {
        handleConnected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
