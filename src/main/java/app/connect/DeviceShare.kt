/*
 * Drives a screen-share session from a fragment: it waits for the sender to be loaded, asks the
 * user for screen-capture permission through the system intent, and connects to a receiver by IP
 * address, optionally with a passcode. requestScreenCapturePermission stores the address and hands
 * off to checkScreenCapturePermission. That either starts the capture intent, whose result comes
 * back through onScreenCastActivityResult, or connects at once through connectToReceiver.
 * Connecting runs on the IO dispatcher and passes its result to ConnectStateObserver on the main
 * thread. The mutable ipAddress field is shared across these steps, and HUD calls are posted to
 * the main thread so any thread may call them.
 */
package app.connect

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import app.util.DialogFactory
import app.res.ResultCallback
import device.info.CanvasSupport as ReceiverState
import connection.ConnectionState
import app.util.FlowBinder
import logging.Logger2
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * DeviceShare encapsulates the receiver connection and screen-capture
 * permission/connect logic.
 */
class DeviceShare(
    internal val fragment: Fragment,
    internal val progressHUD: GardatixProgressHUD?,
    internal val viewModel: DeviceShareViewModel,
    internal val stateMachine: ConnectionState
) {

    /**
     * requireContext throws if the fragment is not attached, so a DeviceShare must be built while
     * its fragment is attached.
     */
    internal val context: Context = fragment.requireContext()

    /**
     * Set by both permission methods and read later by connectToReceiver and the blank-passcode
     * retry; when null, connectToReceiver sends no connect request and the observer receives a
     * null result.
     */
    internal var ipAddress: String? = null

    /** The code a deep link gave, used in place of asking for it */
    internal var linkCode = ""

    /**
     * Runs once per instance; the progress HUD is hidden on every registration-status update,
     * whatever its value.
     */
    init {

        // Observe registration status
        FlowBinder.observe(viewModel.getConnectionStatus()) { canvasRegistrationStatus ->
            hideProgress()
            Logger2.debug(
                DeviceShare::class.java.simpleName,
                "canvasUserRegistrationStatus->${canvasRegistrationStatus.first} (==) StateMachine isCanvasUserRegistered-> ${stateMachine.isCanvasUserRegistered()}"
            )
            // Only a false first element of the status pair acts: the view model is disconnected,
            // and discovery is stopped as well if the state machine still reports a connection.
            if (!canvasRegistrationStatus.first) {
                Logger2.debug(
                    DeviceShare::class.java.simpleName,
                    "Begin canvas webSocket disconnection as user not registered"
                )
                viewModel.disconnect()
                if (stateMachine.isConnected()) {
                    Logger2.debug(
                        DeviceShare::class.java.simpleName,
                        "Begin RenvoDex Sender Connection if connected"
                    )
                    viewModel.stopDiscovery()
                }
            }
        }
        // Only the error stream and the connected stream from the listener's arguments are used;
        // every invocation of the listener binds new observers to them.
        viewModel.setChannelListener { _, _, onError, _, _, _, _, _, _, onConnected, _, _, _ ->

            FlowBinder.observe(onError, action = ErrorResultHandler(this))

            FlowBinder.observe(onConnected, action = DeviceSelectHandler(this))
        }
    }

    /**
     * Connect and notify
     */
    internal fun connectAndNotify(ipAddress: String, passCode: String = "") {
        showProgress()
        // The code is always sent with the connect request, and it defaults to empty when no
        // passcode was entered.
        viewModel.connectWithCode(ipAddress, passCode)
        // The PIN is submitted as a second step only when the state machine asks for it.
        if (stateMachine.shouldSubmitPin()) {
            viewModel.submitPin(ipAddress, passCode)
        }
    }

    /**
     * Connect to receiver
     */
    internal fun connectToReceiver() {
        Logger2.debug(DeviceShare::class.java.simpleName, "connectToReceiver begin ...")
        try {
            // The network check and the connect request run on the IO dispatcher; all results are
            // handed back through separate launches on the main dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                // Result of the connect request, handed to the state observer on the main thread
                val isPassCodeRequired = AtomicReference<LiveData<ReceiverState>?>()

                if (!FlowBinder.isNetworkAvailable(context)) {
                    // The offline path still falls through to the observer launch below, which
                    // then sees a null reference.
                    GlobalScope.launch(Dispatchers.Main, block = NetworkUnreachableLogger(this@DeviceShare))
                } else {
                    val ip = ipAddress

                    isPassCodeRequired.set(
                        if (ip == null) {
                            null
                        } else {
                            // showProgress is safe to call from this IO coroutine because it posts
                            // itself to the main dispatcher.
                            showProgress()
                            viewModel
                                .connectReceiverWithAddress(ip)
                        }
                    )
                }

                // Launched in every branch, so the observer always runs, even with a null result.
                GlobalScope.launch(
                    Dispatchers.Main,
                    block = ConnectStateObserver(isPassCodeRequired, this@DeviceShare)
                )
            }
        } catch (e: Exception) {
            hideProgress()
            Logger2.debug(
                DeviceShare::class.java.simpleName,
                "connectToReceiver Error ->" + e.message
            )
        }
    }

    internal fun showNetworkAlert() {
        val title = context.resources.getString(R.string.NETWORK_ALERT_TITLE)
        val message = context.resources.getString(R.string.NETWORK_ALERT_MESSAGE)
        showAlertDialog(title, message)
    }

    /**
     * Handle the result of the screen capture request.
     */
    fun onScreenCastActivityResult(resultCode: Int, data: Intent?) {
        // Clears the HUD that requestScreenCapture showed before launching the intent.
        hideProgress()

        try {
            // User canceled screen cast settings dialog
            if (resultCode != Activity.RESULT_OK) {
                Logger2.info(DeviceShare::class.java.simpleName,
                    "onScreenCastActivityResult screen capture request DENIED")
                return
            }

            Logger2.debug(DeviceShare::class.java.simpleName,
                "onScreenCastActivityResult RESULT_OK")

            // The view model takes over the granted capture data; success connects straight away,
            // while failure falls back to watching the sending state with LoadErrorLogger.
            viewModel.handleActivityResult(resultCode, data,
                object : ResultCallback<Boolean> {
                    override fun onError(module: String, errorID: Int, message: String) {
                        Logger2.info(javaClass.simpleName,
                            "setRenvoDexCaptureScreenPermission ERROR module= $module  code= $errorID  message= $message")
                    }

                    override fun onComplete(isSuccess: Boolean) {
                        if (isSuccess) {
                            connectToReceiver()
                        } else {
                            Logger2.debug(javaClass.simpleName,
                                "onScreenCastActivityResult Load RenvoDexSender ...")
                            viewModel.observeSendingState(LoadErrorLogger(this@DeviceShare))
                        }
                    }
                })

        } catch (ex: Exception) {
            Log.e(DeviceShare::class.java.simpleName,
                "onScreenCastActivityResult EXCEPTION  $ex")
        }
    }

    private fun requestScreenCapture() {
        showProgress()
        // ask for screen capture permission
        val manager =
            context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The resultCode and data from this request are what onScreenCastActivityResult expects to
        // receive.
        fragment.startActivityForResult(manager.createScreenCaptureIntent(), 555)
    }

    /**
     * Request screen capture permission
     */
    fun requestScreenCapturePermission(ipAddress: String) {
        // Stored before branching so that the asynchronous callback below can read the address
        // later.
        this.ipAddress = ipAddress
        Logger2.debug(DeviceShare::class.java.simpleName, "Request screen capture Permission")

        try {
            // When the sender is already sending, the permission check happens at once; otherwise
            // it waits for the sending state, with the HUD shown during the wait.
            if (viewModel.isSending()) {
                checkScreenCapturePermission(this.ipAddress)
            } else {
                Logger2.debug(DeviceShare::class.java.simpleName, "requestPermission - Load RenvoDexSender first before requesting permission")
                showProgress()
                viewModel.observeSendingState(object : ResultCallback<Boolean> {
                    override fun onError(module: String, errorID: Int, message: String) {
                        hideProgress()
                        Logger2.info(javaClass.simpleName,
                            "requestPermission - Loading RenvoDex  ERROR  module= $module code= $errorID  message= $message")
                    }

                    override fun onComplete(isSuccess: Boolean) {
                        hideProgress()
                        if (!isSuccess) {
                            Logger2.info(javaClass.simpleName,
                                "requestPermission - RenvoDexSender loading failed")
                            return
                        }
                        Logger2.debug(javaClass.simpleName,
                            "requestPermission - RenvoDexSender loading success - Now request permission")
                        // This reads the field rather than a captured parameter, so it picks up
                        // any newer address set before the callback fires.
                        checkScreenCapturePermission(this@DeviceShare.ipAddress)
                    }
                })
            }
        } catch (ex: Exception) {
            Logger2.info(DeviceShare::class.java.simpleName, "loadRenvoDexService  EXCEPTION  $ex")
            hideProgress()
        }
    }

    /**
     * Overwrites the stored address, even with null. While the view model is not connecting it
     * asks for capture permission; otherwise it connects directly.
     */
    fun checkScreenCapturePermission(ipAddress: String?) {
        this.ipAddress = ipAddress
        if (!viewModel.isConnecting()) {
            Logger2.debug(DeviceShare::class.java.simpleName, "Screen capture Permissions not acquired")
            requestScreenCapture()
        } else {
            connectToReceiver()
        }
    }

    /**
     * Alert with a single button that dismisses it; touching outside the dialog does not close it.
     */
    private fun showAlertDialog(title: String, message: String) {
        val layout = R.layout.alert_dialog
        val dialog = createDialog(layout)
        val btn = dialog.findViewById<android.widget.Button>(R.id.btnNegative)
        val tvMessage = dialog.findViewById<TextView>(R.id.cancel_message)
        val tvTitle = dialog.findViewById<TextView>(R.id.alert_title)
        tvMessage.text = message
        tvTitle.text = title
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        btn.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Prompts for a receiver passcode and connects with the typed value; the keyboard is opened on
     * show and hidden after either confirm path.
     */
    internal fun showPassCodeDialog(ipAddress: String) {
        val layout = R.layout.passcode_dialog
        val dialog = DialogFactory.create(context, layout)

        val confirmPasscode = dialog.findViewById<android.widget.Button>(R.id.btnConfirm)
        val cancelPasscode = dialog.findViewById<android.widget.Button>(R.id.btnCancel)
        val etPassCode = dialog.findViewById<AppCompatEditText>(R.id.etPassCode)

        dialog.show()
        etPassCode.requestFocus()
        FlowBinder.showKeyboard(dialog)
        dialog.setCanceledOnTouchOutside(false)

        confirmPasscode?.setOnClickListener {
            // A blank entry opens a fresh dialog for the stored address and closes this one. A
            // non-blank entry connects to this method's ipAddress argument with the typed code.
            if (etPassCode.text.isNullOrBlank()) {
                fragment.lifecycleScope.launch {
                    Logger2.info(CoroutineScope::class.java.simpleName, "PassCode is Blank ")
                    this@DeviceShare.ipAddress?.let { showPassCodeDialog(it) }
                    dialog.dismiss()
                    FlowBinder.hideKeyboard(context, etPassCode)
                }
            } else {
                fragment.lifecycleScope.launch {
                    connectAndNotify(ipAddress, etPassCode.text.toString())
                    dialog.dismiss()
                    FlowBinder.hideKeyboard(context, etPassCode)
                }
            }
        }

        cancelPasscode?.setOnClickListener { dialog.dismiss() }
    }

    // Shows the progress HUD on the main thread
    internal fun showProgress() {
        // attempt to call progressHUD.show(...) if available; otherwise no-op
        GlobalScope.launch(Dispatchers.Main) {
            progressHUD?.show(context.getString(R.string.progress_message),
                -1, context, null, false)
        }

    }

    /**
     * All dialogs are created through DialogFactory with the fragment's context.
     */
    private fun createDialog(layoutID: Int): Dialog {
        return DialogFactory.create(context, layoutID)
    }

    internal fun hideProgress() {
        // attempt to call progressHUD.dismiss() if available; otherwise no-op
        GlobalScope.launch(Dispatchers.Main) {
            progressHUD?.dismissHud()
        }
    }
}
