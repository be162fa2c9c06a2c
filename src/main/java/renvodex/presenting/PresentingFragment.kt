/*
 * Drives the screen shown during an active presentation session. It reacts to view-model flows,
 * wifi loss and presentation channel events by updating the title, button states and dialogs, and
 * it pops itself off the parent fragment's back stack when the session ends. initObservers wires
 * every subscription and click listener once, through FlowBinder on lifecycleScope. The host
 * activity and parent fragment must implement callback types; both are held weakly and used for
 * navigation and titles. Canvas sessions wait for view-model end events before leaving, other
 * sessions leave at once, and the resumed flag together with a PendingAction in the view model
 * defers leaving until the fragment resumes.
 */
package renvodex.presenting

import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.util.DialogFactory
import action.PendingAction
import app.databinding.ActionPanelBinding2
import connection.ConnectionState
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import app.ui.container.ScreenNavigator
import app.prefs.AppLogger
import app.util.FlowBinder
import logging.Logger2
import com.gardatix.airmediacore.utils.WifiListener
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import map.events
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

/**
 * Also acts as the activity's back handler, so back presses go through handleBackPress instead of
 * popping the screen directly.
 */
class PresentingFragment : BaseBindingFragment<ActionPanelBinding2, PresentingViewModel>(),
    BaseActivity.BackHandler {
    override fun getLayoutId(): Int {
        return AppResources.LayoutIds.fragment_presenting
    }

    /**
     * True between onResume and onPause; decides whether a disconnect event pops now or is
     * deferred through viewModel.callback.
     */
    private var resumed = false
    /**
     * Weak references keep the fragment from holding its host activity or parent fragment alive.
     * Both are set in onAttach and can read as null later, in which case the calls made through
     * them are skipped.
     */
    private var activityCallbacks: WeakReference<ActivityCallbacks?>? = null
    private var containerCallbacks: WeakReference<ScreenNavigator?>? = null
    /**
     * Last canDock value from selfUserUpdates and false until the first update; feeds
     * updateDockButton and, in canvas sessions, picks the title in updatePresentToggleText.
     */
    private var canDock = false
    /**
     * Source session id from selfUserUpdates, passed to every viewModel.disconnect call; it keeps
     * its initial value until the first update arrives.
     */
    private var sourceUserSessionId = ""

    override val viewModel: PresentingViewModel by viewModel()

    /**
     * Store read for the "UUID" entry, which both disconnect paths send along with the source
     * session id.
     */
    private val preferencesStore: AppLogger by inject()

    /**
     * Most handlers check isCanvasSession at the moment they run, so each branch follows the
     * session type at that time.
     */
    private val deviceSession: ConnectionState by inject()

    /**
     * While true, a disconnect event pops this screen.
     * Cleared once this screen starts a disconnect itself.
     */
    private var disconnectHandled = true

    /**
     * Pops only while resumed, so the deferred action run from onResume can leave the screen.
     * FragmentManager throws IllegalStateException once state has been saved, and that is logged
     * rather than propagated.
     */
    private fun popBackStackIfResumed() {
        val TAG = PresentingFragment::class.java.simpleName
        if (resumed) {
            try {
                parentFragmentManager.popBackStack()
            } catch (e: IllegalStateException) {
                Logger2.error(TAG, e.message)
            }
        }
    }

    /**
     * retainInstance keeps this fragment instance, and with it fields such as canDock and
     * disconnectHandled, across configuration changes.
     */
    override fun initObservers() {
        retainInstance = true
        setupViews()
    }

    /**
     * Order sets the first frame: buttons start dimmed and the title reads presenting until
     * observeSessionControls and the dock updates report otherwise. showMuteSpeakerSnackbar calls
     * requireView, so this must run after the view exists.
     */
    private fun setupViews() {
        setButtonsEnabled(false)
        showStatusText(AppResources.Strings.PRESENTING_TITLE)
        observeSessionDelegation()
        observePresentationEvents()
        observeSessionControls()
        observeCanvasConnected()
        observeSourceUserSession()
        observeWifiState()
        observeErrors()
        observeRequestFailures()
        setupToggleButton()
        setupPresentButton()
        setupNavigateButton()
        showMuteSpeakerSnackbar()
    }

    /**
     * The canvas check runs once, at setup, so wifi loss is never watched for a session that is
     * canvas at that time. Only false emissions of the connected state trigger. The disconnect
     * request is launched and the screen is popped without waiting for that request.
     */
    private fun observeWifiState() {
        if (!deviceSession.isCanvasSession()) {
            /** Ignore wifi session check with canvas **/
            FlowBinder.observe(
                WifiListener.getConnectedState().filter { !it },
                lifecycleScope
            ) {
                val registeredSessionId = preferencesStore.getString("UUID")
                lifecycleScope.launch {
                    viewModel.disconnect(
                        deviceSession.isCanvasSession(),
                        sourceUserSessionId,
                        registeredSessionId
                    )
                }
                popBackStack()
            }
        }
    }

    /**
     * The first element of each emitted pair carries sessionControlAllowed, which turns the
     * navigate headline on or off and sets the content alpha.
     */
    private fun observeSessionControls() {
        FlowBinder.observe(
            viewModel.observeSessionMap(),
            lifecycleScope
        ) { map ->
            Logger2.debug(
                TAG,
                "isSessionControlsAllowed ->" + map.first.sessionControlAllowed
            )
            setButtonsEnabled(map.first.sessionControlAllowed)
        }
    }

    /**
     * Forwards each non-null delegation choice from the shared events channel to the view model.
     * Repeats of the same value in a row are dropped, and the null that disconnect sends is
     * filtered out here.
     */
    private fun observeSessionDelegation() {
        FlowBinder.observe(
            events.receiveAsFlow().filterNotNull().distinctUntilChanged(), lifecycleScope
        ) { sessionHost ->
            Logger2.debug(
                TAG,
                "sessionDelegationSelectedOptionChannel ->$sessionHost"
            )
            viewModel.setDelegationOption(sessionHost)
        }
    }

    /**
     * Any emission from observeCanvasConnected cancels the presentation in the view model.
     */
    private fun observeCanvasConnected() {
        FlowBinder.observe(viewModel.observeCanvasConnected(), lifecycleScope) {
            Logger2.debug(
                TAG,
                "onCanvasConnected"
            )
            viewModel.cancelPresentation()
        }
    }

    /**
     * Subscribed only from the canvas branch of disconnect, so leaveCanvas runs only after a
     * disconnect this screen started.
     */
    private fun observeCanvasDisconnected() {
        FlowBinder.observe(viewModel.observeDisconnected(), lifecycleScope) {
                Logger2.debug(TAG, "onCanvasDisconnected")
                viewModel.leaveCanvas()
        }
    }

    /**
     * Also subscribed only from the canvas branch of disconnect. The screen pops when the view
     * model reports the session ended, not when the disconnect is sent.
     */
    private fun observeDeRegistered(isHostDisconnected: Boolean = false) {
        FlowBinder.observe(viewModel.observeSessionEnded(), lifecycleScope) {
            Logger2.debug(TAG, "onDeRegistered")
            popBackStack()
        }
    }

    /**
     * Channel errors are only logged here; dialogs for status errors come from observeErrors
     * instead.
     */
    private fun onPresentationError(error: Pair<String, Int>) {
        Logger2.debug(TAG, "onError -> " + error.first)
    }

    /**
     * The view model passes one flow per presentation event in a fixed positional order, so the
     * parameter names here must line up with that order; the two underscore positions are not
     * observed. Each flow is bound to lifecycleScope and routed to its handler below.
     */
    private fun observePresentationEvents() {
        viewModel.registerChannelListener { onPresentationStarted, onPresentationStopped, onError,
                                            onFeatureNotSupported, onPresentationStoppedByService,
                                            onNotificationPressed, onScreenPositionPressed, onLoaded,
                                            onUnloaded, _, onDisconnected, onPresentationStarting, _ ->
            FlowBinder.observe(
                onPresentationStarted,
                lifecycleScope
            ) { startPresentation() }
            FlowBinder.observe(
                onPresentationStopped,
                lifecycleScope
            ) { stopPresentation() }
            FlowBinder.observe(
                onError,
                lifecycleScope
            ) { onPresentationError(it) }
            FlowBinder.observe(onFeatureNotSupported, lifecycleScope) { handleNotSupported() }
            FlowBinder.observe(
                onPresentationStoppedByService,
                lifecycleScope
            ) { onPresentationStoppedByService(it) }
            FlowBinder.observe(
                onNotificationPressed,
                lifecycleScope
            ) { handleNotificationPressed() }
            FlowBinder.observe(
                onScreenPositionPressed,
                lifecycleScope
            ) { handleScreenPositionPressed() }
            FlowBinder.observe(onLoaded, lifecycleScope) { handleLoad() }
            // Unloading calls disableButtons, which only refreshes the dock button, the same as a
            // load does.
            FlowBinder.observe(onUnloaded, lifecycleScope) { disableButtons() }
            FlowBinder.observe(onDisconnected, lifecycleScope) { handleDisconnected() }
            FlowBinder.observe(
                onPresentationStarting,
                lifecycleScope
            ) { startingPresentation() }
        }
    }

    /**
     * Each pair carries the status code first and the message second, matching the parameter order
     * of showStatusCodeDialog.
     */
    private fun observeErrors() {
        FlowBinder.observe(viewModel.observeErrors(), lifecycleScope) { info ->
            showStatusCodeDialog(
                info.first,
                info.second
            )
        }
    }

    /**
     * Shows failure.first as a toast. requireContext throws once the fragment is detached; that
     * exception, and any thrown by showToast, is logged instead of ending the collector.
     */
    private fun observeRequestFailures() {
        FlowBinder.observe(
            viewModel.observeUserEntries(),
            lifecycleScope
        ) { failure ->
            Logger2.debug(
                TAG,
                "requestFailedResponse"
            )
            try {
                FlowBinder.showToast(
                    requireContext(),
                    failure.first
                )
            } catch (e: Exception) {
                Logger2.error(
                    TAG,
                    "requestFailedResponse ->" + e.message
                )
            }
        }
    }

    /**
     * Both fields are stored before updateDockButton so that the dock state and the title use the
     * new canDock value.
     */
    private fun observeSourceUserSession() {
        FlowBinder.observe(
            viewModel.selfUserUpdates(),
            lifecycleScope
        ) { sessionUser ->
            sourceUserSessionId = sessionUser.sourceSessionId
            canDock = sessionUser.canDock
            Logger2.debug(
                TAG,
                "sourceUserSessionID -> $sourceUserSessionId, canDock -> $canDock"
            )
            updateDockButton()
        }
    }

    /**
     * Fails fast with RuntimeException unless the host activity implements ActivityCallbacks and
     * the parent fragment, which must exist, implements ScreenNavigator. The navigation and title
     * code relies on both references being set here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityCallbacks) {
            activityCallbacks = WeakReference(context)
        } else {
            throw RuntimeException("Activity is not of type - IMapActivityCallback")
        }
        val fragment: Fragment? = this.parentFragment
        if (fragment is ScreenNavigator) {
            containerCallbacks = WeakReference<ScreenNavigator?>(fragment)
        } else {
            throw java.lang.RuntimeException("Container is not of type - ContainerCallbacks")
        }
    }

    /**
     * Cleared before super, so from here on any disconnect event is deferred instead of popping.
     */
    override fun onPause() {
        Logger2.debug(TAG, "onPause")
        resumed = false
        super.onPause()
    }

    /**
     * resumed is set before the pending action runs. When that action is the one stored by
     * handleDisconnected, finishPresentation then passes its resumed check, pops the screen and
     * clears the callback.
     */
    override fun onResume() {
        super.onResume()
        Logger2.debug(TAG, "onResume")
        resumed = true
        val callback = viewModel.callback
        callback?.execute()
    }

    private fun setupToggleButton() {
        bindingObject.button.setOnClickListener(View.OnClickListener { view: View ->
            handleDisconnectClick(
                view
            )
        })
    }

    /**
     * The disconnect button goes straight to disconnect with reset false and no confirmation; only
     * the back-press dialog passes true.
     */
    private fun handleDisconnectClick(view: View){
            Logger2.debug(
                TAG,
                "initDisconnectButton"
            )
            disconnect()
    }

    /**
     * Both branches keep the content visible. The disabled state shows as 0.2 alpha with a
     * disabled, non-clickable headline, so the navigate click does not fire while disabled.
     */
    private fun setButtonsEnabled(enable: Boolean) {
        if (enable) {
            bindingObject.content.setVisibility(View.VISIBLE)
            bindingObject.headline.setClickable(true)
            bindingObject.headline.setEnabled(true)
            bindingObject.content.setAlpha(1.0f)
        } else {
            bindingObject.content.setVisibility(View.VISIBLE)
            bindingObject.headline.setClickable(false)
            bindingObject.headline.setEnabled(false)
            bindingObject.content.setAlpha(0.2f)
        }
    }

    /**
     * Lets the view model style the footer dock button from canDock, then refreshes the title. An
     * exception from either step is logged and the previous state stays on screen.
     */
    private fun updateDockButton() {
        try {
            viewModel.updateViewState(canDock, bindingObject.footer)
            updatePresentToggleText()
        } catch (e: Exception) {
            Logger2.error(
                TAG,
                e.message
            )
        }
    }

    /**
     * Sets up the dock button.
     */
    private fun setupPresentButton() {
        bindingObject.footer.setOnClickListener(View.OnClickListener { view: View ->
            handleTogglePresentClick(
                view
            )
        })
    }

    /**
     * FlowBinder is notified only while a context is attached, but refreshPresentDock runs either
     * way.
     */
    private fun handleTogglePresentClick(view: View) {
        Logger2.debug(TAG, "initTogglePresentButton")
        context?.let { FlowBinder.notifyDockToggled(it) }
        viewModel.refreshPresentDock()
    }

    private fun setupNavigateButton() {
        bindingObject.headline.setOnClickListener { view: View ->
            handleNavigateClick(
                view
            )
        }
    }

    /**
     * If the activity's weak reference has been cleared, the click is ignored.
     */
    private fun handleNavigateClick(view: View) {
        Logger2.debug(
            TAG,
            "navigateToSessionControlView"
        )
        activityCallbacks?.get()?.navigateToSessionControlView()
    }

    /**
     * Acts only while disconnectHandled is still true, so a disconnect that this screen started
     * does not pop it a second time. When the fragment is not resumed, popping is deferred by
     * storing a PendingAction in the view model, and onResume runs it.
     */
    private fun handleDisconnected() {
        Logger2.debug(
            TAG,
            "handleDisconnected"
        )
        if (disconnectHandled) {
            if (resumed) {
                popBackStack()
            } else {
                // Stored in the view model so it outlives the pause; a second disconnect event
                // while paused overwrites it with an equivalent action.
                viewModel.callback = (object : PendingAction {
                    override fun execute() {
                        finishPresentation()
                    }
                })
            }
        }
    }

    /**
     * Unconditional variant of popBackStackIfResumed; an IllegalStateException from already-saved
     * state is logged in the same way.
     */
    private fun popBackStack() {
        try {
            parentFragmentManager.popBackStack()
        } catch (e: IllegalStateException) {
            Logger2.error(TAG, e.message)
        }
    }

    /**
     * Reached from onResume through the stored PendingAction; the callback is cleared after the
     * pop attempt so it is not run again on the next resume.
     */
    private fun finishPresentation() {
        popBackStackIfResumed()
        viewModel.clearCallback()
    }

    /**
     * Load, unload, start and stop share this shape: in non-canvas sessions they refresh the dock
     * button inside a coroutine on lifecycleScope, and in canvas sessions they leave the dock
     * untouched.
     */
    private fun handleLoad() {
        Logger2.info(
            TAG,
            getString(AppResources.Strings.PRESENTATION_STATUS)
        )
        lifecycleScope.launch {
            if (!deviceSession.isCanvasSession()) {
                updateDockButton()
            }
        }
    }

    private fun disableButtons() {
        Logger2.debug(
            TAG,
            "handleDisableButtons ->"
        )
        lifecycleScope.launch {
            if (!deviceSession.isCanvasSession()) {
                updateDockButton()
            }
        }
    }

    /**
     * showErrorDialog takes the message before the title, so the dialog's description shows the
     * feature-not-supported text and its subtitle shows the stop-presentation text. Dismissing
     * that dialog pops the screen.
     */
    private fun handleNotSupported() {
        Logger2.debug(
            TAG,
            "handleNotSupported"
        )
        lifecycleScope.launch {
            val TAG: String = CoroutineScope::class.java.simpleName
            Logger2.info(
                TAG,
                getString(AppResources.Strings.PRESENTATION_STATUS)
            )
            showErrorDialog(
                getString(AppResources.Strings.STOP_PRESENTATION),
                getString(AppResources.Strings.FEATURE_NOT_SUPPORTED)
            )
        }
    }

    /**
     * Notification and screen-position presses both ask the parent container, on the main
     * dispatcher, to show the presenting screen; nothing happens if the parent reference has been
     * cleared.
     */
    private fun handleNotificationPressed() {
        Logger2.debug(
            TAG,
            "handleNotificationPressed"
        )
        lifecycleScope.launch(Dispatchers.Main) {
            val TAG: String = CoroutineScope::class.java.simpleName
            Logger2.info(
                TAG,
                getString(AppResources.Strings.PRESENTATION_STATUS)
            )
            containerCallbacks?.get()?.showPresentingScreen()
        }
    }

    private fun handleScreenPositionPressed() {
        Logger2.debug(
            TAG,
            "handleScreenPositionPressed"
        )
        lifecycleScope.launch(Dispatchers.Main) {
            containerCallbacks?.get()?.showPresentingScreen()
        }
    }

    /**
     * The starting event is only logged; the dock is refreshed once the started event arrives.
     */
    private fun startingPresentation() {
        Logger2.debug(TAG, "startingPresentation ->")
    }

    private fun startPresentation() {
        Logger2.debug(TAG, "startPresentation ->")
        lifecycleScope.launch {
            if (!deviceSession.isCanvasSession()) {
                updateDockButton()
            }
        }
    }

    private fun stopPresentation() {
        Logger2.debug(TAG, "stopPresentation ->")
        lifecycleScope.launch {
            if (!deviceSession.isCanvasSession()) {
                updateDockButton()
            }
        }
    }

    /**
     * byCall decides whether this screen also disconnects: when it is false, disconnect runs in a
     * coroutine, clears disconnectHandled and may pop the screen. StoppedByServiceJob is launched
     * in both cases with the flag and this fragment. The try covers only the dock refresh and the
     * scheduling, not failures inside the launched coroutines.
     */
    private fun onPresentationStoppedByService(byCall: Boolean) {
        Logger2.debug(
            TAG,
            "presentationStoppedByService -> $byCall"
        )
        try {
            if (!deviceSession.isCanvasSession()) {
                updateDockButton()
            }
            lifecycleScope.launch {
                if (!byCall) {
                    disconnect()
                }
            }
            lifecycleScope.launch(block = StoppedByServiceJob(byCall, this))
        } catch (e: Exception) {
            Logger2.error(
                TAG,
                "presentationStoppedByService -> " + e.message
            )
        }
    }

    /**
     * Canvas sessions pick the title from canDock, and other sessions ask the view model whether a
     * sender is connected. Example: a canvas session with canDock false shows NOT_PRESENTING_TITLE
     * whatever the sender state.
     */
    private fun updatePresentToggleText() {
        if (deviceSession.isCanvasSession()) {
            if (canDock) {
                showStatusText(AppResources.Strings.PRESENTING_TITLE)
            } else {
                showStatusText(AppResources.Strings.NOT_PRESENTING_TITLE)
            }
        } else {
            if (viewModel.isSenderConnected()) {
                showStatusText(AppResources.Strings.PRESENTING_TITLE)
            } else {
                showStatusText(AppResources.Strings.NOT_PRESENTING_TITLE)
            }
        }
    }

    /**
     * Example: a 12-character text whose first space is at index 5 gets the suffix style on
     * indices 5 to 11. If the text has no space, indexOf yields -1, setSpan throws, and the catch
     * only logs it. The dock is also dimmed to 0.2 alpha.
     */
    private fun showConnectedStatus() {
        try {
            val text = resources.getString(AppResources.Strings.CONNECTED)
            val spanned = buildSpannedText(
                text,
                ' ',
                0.4f
            )
            showSpannedStatus(spanned)
            setDockAlpha(false)
        } catch (e: Exception) {
            Logger2.error(TAG, e.message)
        }
    }

    /**
     * Connected restores full dock alpha and leaves the title alone; not connected swaps the title
     * for the styled connected text and dims the dock.
     */
    private fun updateConnectedState(
        connected: Boolean
    ) {
        if (connected) {
            setDockAlpha(true)
        } else {
            showConnectedStatus()
        }
    }

    /**
     * requireView throws if this runs before the view exists; the message is a fixed literal, not
     * a string resource.
     */
    private fun showMuteSpeakerSnackbar() {
        Snackbar.make(
            requireView(),
            "Mute the speaker on your device if you are sharing audio with RenvoDex.",
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * The parameter shadows the canDock field, so only the argument chooses between alpha 1.0 and
     * 0.2.
     */
    private fun setDockAlpha(canDock: Boolean) {
        if (canDock) {
            bindingObject.footer.setAlpha(1.0f)
        } else {
            bindingObject.footer.setAlpha(0.2f)
        }
    }

    /**
     * @param reset true when the disconnect was confirmed in the back-press dialog.
     */
    private fun disconnect(reset: Boolean = false) {
        Logger2.debug(TAG, "disconnect")
        // Cleared first, so the disconnect event that follows this request no longer pops the
        // screen or defers a pop; leaving is handled by the branches below.
        disconnectHandled = false
        val registeredSessionId = preferencesStore.getString("UUID")
        lifecycleScope.launch {
            viewModel.disconnect(
                deviceSession.isCanvasSession(),
                sourceUserSessionId,
                registeredSessionId
            )
        }
        // In a canvas session the screen stays: the delegation channel receives null, and the pop
        // waits for the view model to report the session ended. In other sessions the screen pops
        // at once while the request runs.
        if (deviceSession.isCanvasSession()) {
            Logger2.debug(TAG, "canvas disconnect & deregister")
            events.trySend(null)
            observeCanvasDisconnected()
            observeDeRegistered(reset)
        } else {
            Logger2.debug(
                TAG,
                "disconnect : nothing : go back!!"
            )
            popBackStack()
        }
    }

    private fun showSpannedStatus(spanned: SpannableStringBuilder) {
        containerCallbacks?.get()?.showStyledTitle(spanned)
    }

    /**
     * Both title helpers do nothing if the parent container reference has been cleared.
     */
    private fun showStatusText(@StringRes textId: Int) {
        containerCallbacks?.get()?.showTitle(getString(textId))
    }

    /**
     * Create a custom dialog.
     */
    private fun createDialog(layoutID: Int): Dialog {
        // requireContext throws when the fragment is detached, so dialogs can only be built while
        // it is attached.
        return DialogFactory.create(requireContext(), layoutID)
    }

    /**
     * Asks the user to confirm the disconnect.
     */
    private fun showDisconnectDialog() {
        val disconnectDialog: Dialog = createDialog(AppResources.LayoutIds.dialog_disconnect)
        val okBtn: Button = disconnectDialog.findViewById(AppResources.Ids.confirm_button)
        val cancelBtn: Button = disconnectDialog.findViewById(AppResources.Ids.cancel_button)

        // Shown before its listeners are set; outside touches are ignored, so the user closes it
        // with one of its two buttons.
        disconnectDialog.show()
        disconnectDialog.setCanceledOnTouchOutside(false)

        // Confirming disconnects with reset true and then dismisses the dialog; cancelling only
        // dismisses it, and the screen stays.
        okBtn.setOnClickListener({ v ->
            disconnect(true)
            disconnectDialog.dismiss()
        })
        cancelBtn.setOnClickListener({ v -> disconnectDialog.dismiss() })
    }

    /**
     * message and statusCode go to the label format in that order, so the label's placeholders
     * must take the message first and the code second. The dismiss button only closes the dialog
     * and keeps the screen.
     */
    private fun showStatusCodeDialog(statusCode: Int, message: String?) {
        val errorDialog: Dialog = createDialog(AppResources.LayoutIds.dialog_error)
        val dismissButton: Button = errorDialog.findViewById(AppResources.Ids.dismiss_button)
        val description: TextView = errorDialog.findViewById(AppResources.Ids.description)
        val subTitle: TextView = errorDialog.findViewById(AppResources.Ids.subtitle)

        val format = java.lang.String.format(
            getString(AppResources.Strings.STATUS_CODE_LABEL), message, statusCode
        )
        description.text = format
        subTitle.text = getString(AppResources.Strings.ERROR_SUBTITLE)

        dismissButton.setOnClickListener({ v -> onStatusDialogDismiss(errorDialog, v) })
        errorDialog.show()
        errorDialog.setCanceledOnTouchOutside(false)
    }

    private fun onStatusDialogDismiss(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /**
     * title goes to the description view and message to the subtitle. Unlike the status-code
     * dialog, dismissing this one also leaves the screen through popBackStack.
     */
    internal fun showErrorDialog(
        message: String,
        title: String
    ) {
        val errorDialog: Dialog = createDialog(AppResources.LayoutIds.dialog_error)
        val dismissButton: Button = errorDialog.findViewById(AppResources.Ids.dismiss_button)
        val description: TextView = errorDialog.findViewById(AppResources.Ids.description)
        val subTitle: TextView = errorDialog.findViewById(AppResources.Ids.subtitle)

        description.text = title
        subTitle.text = message
        dismissButton.setOnClickListener({ v -> onErrorDialogRetry(errorDialog, v) })
        errorDialog.show()
        errorDialog.setCanceledOnTouchOutside(false)
    }

    private fun onErrorDialogRetry(dialog: Dialog, view: View) {
        popBackStack()
        dialog.dismiss()
    }

    /**
     * Always consumes the back press, so leaving by back needs the confirmation dialog.
     */
    override fun handleBackPress(): Boolean {
        showDisconnectDialog()
        return true
    }

    /*
    * Applies a separate text appearance from the first occurrence of [after] to the end of the text.
    * */
    private fun buildSpannedText(
        text: String,
        after: Char,
        percentSize: Float
    ): SpannableStringBuilder {
        // indexOf gives -1 when after is absent, and setSpan rejects that start. The span ends at
        // the text length, and SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the
        // style as well.
        val spanStart = text.indexOf(after)
        val spanEnd = text.length

        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(
            TextAppearanceSpan(context, AppResources.Styles.StatusSuffixText),
            spanStart,
            spanEnd,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    companion object {
        /**
         * Shared log tag. popBackStackIfResumed and the coroutines in handleNotSupported and
         * handleNotificationPressed use their own local TAG values instead.
         */
        private val TAG = PresentingFragment::class.java.simpleName

        /**
         * Takes no arguments; all state arrives through injection and flows after attach.
         */
        @JvmStatic
        fun newInstance(): PresentingFragment {
            return PresentingFragment()
        }
    }
}
