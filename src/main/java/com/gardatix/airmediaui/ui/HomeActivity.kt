/*
 * Hosts the app's screens in one activity and routes incoming presentation requests to the user.
 * onCreate chains the microphone and notification permission prompts, builds the shared
 * PresentationViewModel, shows the first screen on a fresh start, and starts the Wi-Fi, request
 * and callback observers. Each request from the view model's sessionState becomes a dialog while
 * the view model is marked active, or a notification after onStop, with a 450000 ms timeout on the
 * shared handler. Relaunch intents carrying extras come back through onNewIntent to open the
 * session screen or the screen-position picker. The ActivityCallbacks overrides map each
 * navigation call to a fragment passed to showFragment.
 */
package com.gardatix.airmediaui.ui

import android.Manifest
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import ui.about.AboutFragment
import auth.AuthFragment
import app.canvas.ApprovalDecision
import app.canvas.CanvasRequest
import com.gardatix.airmediacore.utils.WifiListener
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import com.google.android.material.snackbar.Snackbar
import app.prefs.AppLogger
import logging.Logger2 as Logger
import app.util.bind
import app.renvodex.RenvoDexManager
import app.connect.ConnectFragment
import diagnostics.DiagnosticsFragment
import app.util.DialogFactory
import app.canvas.session.CanvasUseCase
import app.sender.events.DataSourceHandlers
import app.ui.container.ContainerFragment
import java.util.Calendar
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.flow.distinctUntilChanged
import map.MapFragment
import network.NetworkFragment
import org.koin.android.ext.android.inject
import app.presentation.ActivityCallbacks
import app.presentation.PresentationViewModel
import app.presentation.PresentationViewModelFactory
import app.searchreceiver.SearchReceiverFragment
import app.display.RenvoDexSenderUseCase as AirMediaSenderUseCase
import app.session.ui.SessionFragment
import ui.settings.SettingsFragment
import app.approval.SessionDelegationFragment
import ui.support.SupportFragment
import ui.help.HelpFragment
import ui.privacy.PrivacyFragment
import ui.licenses.LicensesFragment
import ui.feedback.FeedbackFragment
import terms.TermsOfUseFragment
import terms.TermsFragment
import wifi.WifiFragment

/**
 * HomeActivity:
 *
 * Main entry point for the RenvoDex user interface.
 * This activity is responsible for:
 * - Managing navigation between different UI fragments (Home, Session, etc.).
 * - Observing Wi-Fi state and incoming presentation requests.
 * - Showing presentation requests as a dialog, or as a notification while in the background.
 * - Handling runtime permissions (audio, notifications).
 */
class HomeActivity : BaseActivity(), ActivityCallbacks {

    /** ViewModel handling presentation requests */
    private var requestViewModel: PresentationViewModel?= null

    /** Handler for the presentation request timeout */
    private val handler = Handler()

    /** Request codes for microphone and notification permissions */
    private val audioPermissionRequestCode = 1000
    /**
     * This must differ from audioPermissionRequestCode, because onRequestPermissionsResult tells
     * the two prompts apart only by this code.
     */
    private val notificationPermissionRequestCode = 1110


    /** Notification handling */
    lateinit var notificationChannel: NotificationChannel
    /**
     * Assigned only in showPresentationNotification, so timeoutRunnable's else branch and
     * cancelPresentationNotification rely on a notification having been shown first.
     */
    lateinit var notificationManager: NotificationManager
    /**
     * Rebuilt for every notification, and holds the most recent request's notification.
     */
    lateinit var builder: NotificationCompat.Builder

    /**
     * Injected through Koin and read only in bindSessionCallbacks, where its notification-press
     * streams are bound to this activity's lifecycleScope.
     */
    private val requestManager: DataSourceHandlers by inject()

    /** Simple preferences utility */
    private val preferences : AppLogger by inject()

    /** Custom HUD for loading/progress indication */
    private val progressHud : GardatixProgressHUD by inject()

    /**
     * Static state shared by every HomeActivity instance in the process.
     */
    companion object {
        // Set to true in onCreate and back to false in onDestroy, so it reports a created,
        // not-yet-destroyed instance, whether or not that instance is in the foreground.
        var isRunning: Boolean = false

        /** Whether the home screen is already running, so a deep link goes to it straight away. */
        @JvmStatic
        fun isHomeActOnTop(): Boolean = isRunning
    }

    /** Rejects a request whose dialog is still showing, otherwise clears the request notification */
    private val timeoutRunnable = Runnable {
        // A showing dialog means the request arrived while the activity was active and was never
        // answered. Otherwise the request went out as a notification, or the dialog is already
        // gone.
        if ((requestViewModel?.dialog?.isShowing == true)) {
            Logger.e(
                HomeActivity::class.java.simpleName,
                "runnable"
            )
            // Rejects the request and dismisses the dialog. The dismissal fires onDialogDismissed,
            // which removes this runnable from the handler.
            handleRequestTimeout()
        } else {
            // 12345 is the same id that showPresentationNotification passes to notify, so this
            // removes that notification.
            notificationManager.cancel(12345)
            requestViewModel?.releaseResources()
        }
    }

    /**
     * Order matters here: the view model must exist before init(), because
     * observePresentationRequests reads requestViewModel, and init() runs on every creation so the
     * observers bind to this instance's lifecycleScope.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force portrait orientation
        if (resources.configuration.orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Inflate UI
        setContentView(R.layout.activity_home)

        // Request microphone permission if not already granted
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Only the microphone prompt is requested here. The notification prompt follows in
            // onRequestPermissionsResult, so the two system dialogs never overlap.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), audioPermissionRequestCode)
        } else {
            // With the microphone already granted, the notification check runs straight away
            // instead of waiting for a permission result.
            requestNotificationPermission()
        }

        // Initialize the ViewModel
        val canvasUseCase: CanvasUseCase by inject()
        val mirrorUseCase: AirMediaSenderUseCase by inject()
        // The factory passes the injected use cases into the view model. ViewModelProvider keyed
        // on this activity returns the same instance after a configuration change.
        val viewModelFactory = PresentationViewModelFactory(canvasUseCase, mirrorUseCase)
        requestViewModel = ViewModelProvider(this, viewModelFactory)[PresentationViewModel::class.java]

        Logger.e(
            HomeActivity::class.java.simpleName,
            "Launch HomeActivity"
        )

        // On recreation, savedInstanceState is non-null and the surviving view model and restored
        // fragments are kept, so RenvoDex is not started twice and the first screen is not pushed
        // again.
        if (savedInstanceState == null) {
            requestViewModel?.startRenvoDex(this)
            // Picks terms, delegation or home according to stored flags; see showInitialScreen.
            showInitialScreen()  // Show onboarding or main UI
        }

        // Register for Wi-Fi connectivity changes
        WifiListener.registerWifiReceiver(this)

        // Mark activity as active
        isRunning = true
        // init() runs after isRunning is set, so a deep link that checks isHomeActOnTop during the
        // callback setup already sees true.
        init()
        // Handles a launch intent that carries RENVODEX_SCREEN_POSITION. onNewIntent repeats this
        // for intents that reach an existing instance.
        showScreenPositionChoice()

        // Registers the progress HUD as a lifecycle observer so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(progressHud)
    }

    private fun init() {
        observeWifiState()
        observePresentationRequests()
        bindSessionCallbacks()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending request timeout so the runnable cannot run against a destroyed
        // activity.
        handler.removeCallbacks(timeoutRunnable)
        // Pairs with registerWifiReceiver in onCreate.
        WifiListener.unregisterWifiReceiver(this)
        isRunning = false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the original launch intent, and
        // showScreenPositionChoice would read the wrong extras.
        setIntent(intent) // the address screen reads the link's code from it
        showScreenPositionChoice()
        // A fresh AppLogger built from this context is used here, not the injected preferences
        // field.
        val preferences = AppLogger(this)
        val browserFlag = preferences.getBoolean("BrowserSchemaFlag",false)
        Logger.e(
            HomeActivity::class.java.simpleName,
            "onNewIntent"
        )
        // A set BrowserSchemaFlag means a deep link is being handled, so the receiver search
        // screen opens on top of whatever is showing.
        if (browserFlag){
            showPresentationScreen()
        }
        // The nullable equals extension returns false when there are no extras or no such key.
        // Only navigateToSessionScreen's "Session" value opens the session screen.
        if (intent?.extras?.getString("Notification Event Key").equals("Session")) {
            Logger.e(
                HomeActivity::class.java.simpleName,
                "onNewIntent Activity started for notification event session click"
            )
            showSessionScreen()
        }
    }

    // ----------------------------------------------------
    // Runtime Permission Handling
    // ----------------------------------------------------
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults (the prompt was interrupted) matches neither branch. In that case
        // nothing happens, and the notification prompt is not chained.
        when {
            // The audio branch chains to the notification prompt whether microphone access was
            // granted or denied.
            requestCode == audioPermissionRequestCode && grantResults.isNotEmpty() -> {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.e(
                        HomeActivity::class.java.simpleName,
                        "Permission Granted"
                    )

                } else {
                    // A denied microphone permission only shows a toast; no recording feature is
                    // blocked here.
                    Toast.makeText(this, R.string.audio_permission_denied, Toast.LENGTH_LONG).show()
                }
                requestNotificationPermission()
            }

            requestCode == notificationPermissionRequestCode && grantResults.isNotEmpty() -> {
                when {
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        Logger.e(
                            "POST_NOTIFICATION_REQUEST_CODE",
                            "Notification Permission Granted"
                        )
                    }
                    else -> {
                        // After a denial, the user is pointed to the app's system settings, since
                        // the prompt may not be shown again.
                        showNotificationSettingsSnackbar()
                        Logger.e(
                            "POST_NOTIFICATION_REQUEST_CODE",
                            "Notification Permission Denied"
                        )
                    }
                }
            }
        }
    }

    private fun requestNotificationPermission() {
        when {
            // Checks the three cases in order: already granted, rationale warranted (shown a
            // settings snackbar), or otherwise the system prompt.
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> {
                Log.d(
                    HomeActivity::class.java.simpleName,
                    "POST_NOTIFICATION_REQUEST_CODE: POST_NOTIFICATIONS Permission is granted."
                )
            }

            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                Log.d(
                    HomeActivity::class.java.simpleName,
                    "POST_NOTIFICATION_REQUEST_CODE: shouldShowRequestPermissionRationale() - Denied"
                )
                // When a rationale is warranted, the user is sent to settings through the snackbar
                // instead of being prompted again.
                showNotificationSettingsSnackbar()
            }
            else -> {
                Log.d(
                    HomeActivity::class.java.simpleName,
                    "POST_NOTIFICATION_REQUEST_CODE: Requesting Notification Permission"
                )
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    notificationPermissionRequestCode
                )
            }
        }
    }

    /**
     * Builds the Approve action for the notification, delivered as a broadcast to
     * NotificationActionReceiver with the decision's name in the "Action" extra.
     */
    private fun createApprovePendingIntent(): PendingIntent {
        val intent = Intent(this, NotificationActionReceiver::class.java).apply {
            putExtra("Action", ApprovalDecision.Approve.name)
        }
        // nextInt(150) * 37 yields a multiple of 37 from 0 to 5513, for example 4 * 37 = 148.
        val requestCode = Random().nextInt(150) * 37
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code and intent.
        return PendingIntent.getBroadcast(
            this, requestCode, intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createRejectPendingIntent(): PendingIntent {
        val intent = Intent(this, NotificationActionReceiver::class.java).apply {
            putExtra("Action", ApprovalDecision.Reject.name)
        }
        // Adding 1 gives a value one past a multiple of 37 (for example 148 + 1 = 149), so a
        // reject code never equals an approve code and one action's PendingIntent cannot overwrite
        // the other's.
        val requestCode = Random().nextInt(150) * 37 + 1
        return PendingIntent.getBroadcast(
            this, requestCode, intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Relaunches this activity with a "Session" marker. When the launch reaches the existing
     * instance, onNewIntent reads the marker and shows SessionFragment.
     */
    private fun navigateToSessionScreen() {
        Logger.e(
            HomeActivity::class.java.simpleName,
            "RenvoDex.event. navigate to session screen on notification click"
        )
        val intent = Intent(this, HomeActivity::class.java).apply {
            putExtra("Notification Event Key", "Session")
        }
        startActivity(intent)
        // Below Android 12 this broadcast collapses the notification shade so the session screen
        // is visible. From Android 12 on, apps are not allowed to send it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            this.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }
    }

    private fun openAppNotificationSettings() {
        Log.d(
            HomeActivity::class.java.simpleName,
            "POST_NOTIFICATION_REQUEST_CODE: Setting: ACTION_APPLICATION_DETAILS_SETTINGS "
        )
        // Opens this app's system details page as a new task, where notification access can be
        // turned on.
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A "package:" URI naming this app selects which app's details page opens.
            val uri = Uri.fromParts("package", packageName, null)
            data = uri
        }
        startActivity(intent)
    }

    /**
     * An inactive view model makes observePresentationRequests show a notification instead of a
     * dialog.
     */
    override fun onStop() {
        // Mark activity as inactive
        requestViewModel?.setActive(false)
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // This is set back to active before the pending request runs, so a request replayed by
        // execute() takes the dialog path.
        requestViewModel?.setActive(true)

        // Runs whatever pending request the view model holds, if any, now that the activity is
        // visible again.
        requestViewModel?.pendingRequest?.execute()
    }

    // ----------------------------------------------------
    // Building & Managing Notification Channel
    // ----------------------------------------------------
    private fun ensureNotificationChannel(): NotificationChannel {
        // Channels exist only from Android O on. Below that, no channel is created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(
                "12345",
                "Presentation Request",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel whose id already exists does not add a second channel, so
            // rebuilding this one on every notification is harmless.
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(this, R.color.accent)
            notificationChannel.enableVibration(false)
        }
        // The channel id "12345" must match the id passed to NotificationCompat.Builder in
        // showPresentationNotification.
        return notificationChannel
    }

    // ----------------------------------------------------
    // Observing Device Events (Wi-Fi)
    // ----------------------------------------------------
    private fun observeWifiState() {
        // Each connected-state value from WifiListener shows a short snackbar, and the binding
        // ends with lifecycleScope.
        WifiListener.getConnectedState().bind(lifecycleScope) {
            val text = if (it) R.string.wifi_connected else R.string.wifi_disconnected
            Snackbar.make(
                findViewById<View>(R.id.fragment_container),
                text, Snackbar.LENGTH_SHORT
            ).setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE).show()
        }
    }

    // ----------------------------------------------------
    // Observing Presentation Requests
    // ----------------------------------------------------
    private fun observePresentationRequests() {
       // distinctUntilChanged drops a repeat of the same request value, so one request does not
       // produce two dialogs or notifications.
       requestViewModel?.sessionState?.distinctUntilChanged()?.bind(lifecycleScope) {
           Logger.e(HomeActivity::class.java.simpleName, "handlePresentationRequest session Fragment -> $it")
           // The active flag comes from onStop and onRestart, so this chooses the dialog in the
           // foreground and the notification in the background.
           if (requestViewModel?.isActive()!!)
               showPresentationRequestDialog(it)
           else {
               Logger.e(HomeActivity::class.java.simpleName, "App in background.. show presentation request notification")
               showPresentationNotification(it)
           }
           // 450000 ms is 7.5 minutes, the same value as the notification's setTimeoutAfter, so
           // both paths expire together.
           handler.postDelayed(timeoutRunnable, 450000L)
       }
    }

    /**
     * Shows a dialog that lets the user approve or reject an incoming
     * presentation request.
     *
     * The dialog includes:
     * - A title
     * - A message naming the requester
     * - Approve and Reject action buttons
     *
     * Touching outside does not dismiss the dialog. Dismissing it cancels the pending request timeout.
     *
     * @param request The incoming CanvasRequest payload containing `requestBy` info
     */
    private fun HomeActivity.showPresentationRequestDialog(request: CanvasRequest) {
        // The dialog is stored on the view model so that timeoutRunnable, the buttons and
        // handleRequestTimeout all reach this same instance.
        requestViewModel?.dialog = createDialog(R.layout.dialog_presentation_request)

        // The views are looked up on the dialog, so these ids must exist in
        // dialog_presentation_request.
        val rejectBtn : Button? = requestViewModel?.dialog?.findViewById(R.id.btn_reject)
        val approveBtn: Button? = requestViewModel?.dialog?.findViewById(R.id.btn_approve)
        val message   : TextView? = requestViewModel?.dialog?.findViewById(R.id.tv_request_message)
        val title     : TextView? = requestViewModel?.dialog?.findViewById(R.id.tv_request_title)

        val msg = getString(R.string.presentation_request_title)

        // The body text comes from buildRequestMessage, so the dialog and the notification show
        // the same message.
        message?.text = buildRequestMessage(request)
        title?.text = msg

        requestViewModel?.dialog?.show()
        // Outside touches are blocked, so the dialog closes only through a button, the timeout, or
        // any other dismissal that still fires the dismiss listener.
        requestViewModel?.dialog?.setCanceledOnTouchOutside(false)

        // Each button records a decision and then dismisses the dialog, which in turn removes the
        // timeout.
        rejectBtn?.setOnClickListener {
            onRejectClicked(this, it)
        }

        approveBtn?.setOnClickListener {
            onApproveClicked(this, it)
        }

        // Every dismissal path, whether a button or the timeout, ends here, so the pending timeout
        // is always removed once the dialog closes.
        requestViewModel?.dialog?.setOnDismissListener {
            onDialogDismissed(this,it)
        }
        requestViewModel?.releaseResources()
    }

    /**
     * Reports the rejection to the view model before dismissing, so the decision is recorded even
     * though the dismiss listener only clears the timer.
     */
    private fun onRejectClicked(activity: HomeActivity, it: View?) {
        activity.requestViewModel?.updateStatus(ApprovalDecision.Reject)
        activity.requestViewModel?.dialog?.dismiss()
    }

    private fun onApproveClicked(activity: HomeActivity, it: View?) {
        activity.requestViewModel?.updateStatus(ApprovalDecision.Approve)
        activity.requestViewModel?.dialog?.dismiss()
    }

    /**
     * Removing timeoutRunnable keeps it from firing later against a request that was already
     * answered.
     */
    private fun onDialogDismissed(activity: HomeActivity, it: DialogInterface) {
        activity.handler.removeCallbacks(activity.timeoutRunnable)
    }

    private fun HomeActivity.showPresentationNotification(request: CanvasRequest) {
        // The manager is fetched before cancelPresentationNotification, which needs this lateinit
        // field to be set.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The action labels are uppercased with the device locale before being passed to
        // addAction.
        val deny = getString(R.string.presentation_request_deny).uppercase(Locale.getDefault())
        val approve = getString(R.string.presentation_request_approve).uppercase(Locale.getDefault())
        // Clears the previous request's notification and timeout, so only the latest request is
        // visible and timed.
        cancelPresentationNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(ensureNotificationChannel())
        }

        // The id "12345" is the channel created just above. The title is bold through HtmlCompat,
        // and the approve label is wrapped in a font tag using the accent color.
        builder = NotificationCompat.Builder(this, "12345")
            .setContentTitle(HtmlCompat.fromHtml("<b>" + getString(R.string.presentation_request_title) + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setContentText(buildRequestMessage(request))
            .setStyle(NotificationCompat.BigTextStyle().bigText(buildRequestMessage(request)))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setSmallIcon(R.mipmap.ic_notification)
            .addAction(R.drawable.ic_deny, deny, createRejectPendingIntent())
            .addAction(R.drawable.ic_approve, HtmlCompat.fromHtml("<font color=\"" + ContextCompat.getColor(this, R.color.accent) + "\">" + approve + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY), createApprovePendingIntent())
            .setTimeoutAfter(450000)
            .setWhen(Calendar.getInstance().timeInMillis)

        // The notification id 12345 matches the cancel calls in timeoutRunnable and
        // cancelPresentationNotification.
        notificationManager.notify(12345, builder.build())

    }

    /**
     * An indefinite snackbar stays on screen until the user acts on it or it is replaced, and its
     * Settings action opens the app details page.
     */
    private fun HomeActivity.showNotificationSettingsSnackbar() {
        Snackbar.make(
            findViewById<View>(R.id.fragment_container),
            "Enable RenvoDex app notifications for full functionality.",
            Snackbar.LENGTH_INDEFINITE
        ).setAction("Settings") {
            onNotificationSettingsClicked(this, it)
        }.show()
    }

    private fun onNotificationSettingsClicked(activity: HomeActivity, it: View?) {
        Log.d(
            HomeActivity::class.java.simpleName,
            "POST_NOTIFICATION_REQUEST_CODE: Setting: ACTION_APPLICATION_DETAILS_SETTINGS "
        )
        activity.openAppNotificationSettings()
    }

    /**
     * Relaunches this activity with the screen-position extra. showScreenPositionChoice then opens
     * the picker in onCreate or onNewIntent.
     */
    private fun HomeActivity.launchWithScreenPosition() {
        val intent = Intent(this, HomeActivity::class.java)
        // The extra's key must match the one read and removed in showScreenPositionChoice.
        intent.putExtra("RENVODEX_SCREEN_POSITION", true)
        startActivity(intent)
    }

    /** Offers the screen positions when the notification's position action opened the screen. */
    private fun showScreenPositionChoice() {
        // Returns early unless the current intent carries the extra, so an ordinary launch shows
        // no picker.
        if (!intent.getBooleanExtra("RENVODEX_SCREEN_POSITION", false)) return
        // Removing the extra keeps a later call on the same intent from opening the picker again.
        intent.removeExtra("RENVODEX_SCREEN_POSITION")
        val manager: RenvoDexManager by inject()
        // The checked item is ordinal - 1, so an ordinal of 2 checks list item 1. An ordinal of 0
        // gives -1, which AlertDialog treats as no item checked.
        AlertDialog.Builder(this)
            .setSingleChoiceItems(R.array.screen_positions, manager.getScreenPosition().ordinal - 1) { dialog, which ->
                manager.setScreenPosition(which)
                // The tapped item's index goes to setScreenPosition unchanged, and the dialog
                // closes right away.
                dialog.dismiss()
            }
            .setOnDismissListener { manager.screenPositionBusy = false }
            .show()
    }

    /**
     * Shows a long snackbar asking for notification permission, with no settings action.
     */
    private fun HomeActivity.showNotificationPermissionSnackbar() {
        Snackbar.make(
            findViewById<View>(R.id.fragment_container),
            "Enable notification permissions for the RenvoDex app in your device settings to enable full application functionality.",
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Handles the timeout scenario for an incoming presentation request dialog.
     *
     * Called when the user does not explicitly approve or reject the request within a specific time window.
     * It automatically rejects the request and dismisses the dialog.
     *
     * Business Logic:
     * - Logs the timeout event for diagnostics.
     * - Marks the request as rejected via `requestViewModel?.updateStatus(ApprovalDecision.Reject)`.
     * - Dismisses the currently shown dialog via `dialog.dismiss()`.
     */
    private fun HomeActivity.handleRequestTimeout() {
        // Runs from timeoutRunnable only while the request dialog is still showing.
        Logger.e(
            HomeActivity::class.java.simpleName,
            "handleCanvasRequestTimeOut -> "
        )
        // The rejection is recorded before dismissal, just as when the user taps Reject.
        requestViewModel?.updateStatus(status = ApprovalDecision.Reject)
        requestViewModel?.dialog?.dismiss()
    }

    /**
     * Builds a user-facing request message for the presentation request dialog or notification.
     *
     * Business Logic:
     * - Combines the quoted requester's name with a predefined message string.
     * - Used by both the dialog and the notification.
     *
     * @param request The CanvasRequest object containing information about the requester.
     * @return The quoted request.requestBy followed by the request message string
     */
    private fun buildRequestMessage(request: CanvasRequest): String {
        // For example, a requestBy of Room A gives the requester's name in double quotes, a space,
        // then the presentation_request_message string.
        val requestedBy = request.requestBy
        val requestedByMessage = getString(R.string.presentation_request_message)
        return "\"$requestedBy\" $requestedByMessage"
    }

    /**
     * Cancels the presentation request notification and the pending request timeout.
     *
     * Called before a new presentation request notification is shown.
     */
    private fun HomeActivity.cancelPresentationNotification() {
        // Callers must have set notificationManager first, as showPresentationNotification does on
        // the line before it calls this.
        notificationManager.cancel(12345)
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Starts a new intent with no extras, so onNewIntent opens neither the session screen nor the
     * picker, and only a set BrowserSchemaFlag changes the screen.
     */
    private fun HomeActivity.restartActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    /**
     * The layout passed in must contain the ids that showPresentationRequestDialog looks up.
     */
    private fun createDialog(layoutID: Int): Dialog {
        return DialogFactory.create(this, layoutID)
    }

    /**
     * The checks run in order: terms acceptance, then session delegation, then home. Each gate
     * stays in front until its preference flag is stored as true.
     */
    private fun HomeActivity.showInitialScreen() {
        if (!preferences.getBoolean("TermsAndConditions", false))
            showFragment(TermsFragment.newInstance(), noAnim = false)
        else if (!preferences.getBoolean("SessionDelegation", false))
            showFragment(SessionDelegationFragment.newInstance(), noAnim = false)
        else {
            showFragment(ContainerFragment.newInstance(), addToBackStack = false)
            // A deep link is handled only after home is shown, so the search screen sits above
            // ContainerFragment.
            if (preferences.getBoolean("BrowserSchemaFlag", false)) showPresentationScreen() // a deep link
        }
    }

    private fun HomeActivity.bindSessionCallbacks() {
        // The handlers are positional: the 6th, 7th and 13th parameters are bound, and the rest
        // are ignored. Reordering registerHandlers' parameters would attach these actions to
        // different events.
        requestManager.registerHandlers { _, _, _, _, _, onNotificationPressed, onScreenPositionPressed, _, _, _, _, _, onSessionNotificationPressed ->
            onNotificationPressed.bind(lifecycleScope) { restartActivity() }
            // Each binding runs inside lifecycleScope, so these relaunch actions stop when this
            // activity is destroyed.
            onScreenPositionPressed.bind(lifecycleScope) { launchWithScreenPosition() }
            // A session notification press relaunches the activity with the "Session" marker
            // handled in onNewIntent.
            onSessionNotificationPressed.bind(lifecycleScope) { navigateToSessionScreen() }
        }
    }

    /**
     * Opens the "About" screen.
     */
    override fun showAboutScreen() {
        showFragment(AboutFragment.newInstance())
    }


    /**
     * Opens the device list screen.
     */
    override fun showDeviceListScreen() {
        showFragment(ConnectFragment.newInstance())
    }

    override fun showSettingsScreen() {
        showFragment(SettingsFragment.newInstance())
    }

    /**
     * Also called from showInitialScreen and onNewIntent when BrowserSchemaFlag is set.
     */
    override fun showPresentationScreen() {
        showFragment(SearchReceiverFragment.newInstance(), noAnim = true)
    }

    override fun showSupportScreen() {
        showFragment(SupportFragment.newInstance())
    }

    override fun showDiagnosticsScreen() {
        showFragment(DiagnosticsFragment.newInstance())
    }

    /**
     * Passes addToBackStack = false, the same way showInitialScreen shows ContainerFragment.
     */
    override fun showHomeScreen() {
        showFragment(ContainerFragment.newInstance(), addToBackStack = false)
    }

    override fun showSessionDelegationScreen() {
        showFragment(SessionDelegationFragment.newInstance())
    }

    /**
     * Passes addToBackStack = true explicitly. This is the screen opened from a session
     * notification through onNewIntent.
     */
    override fun showSessionScreen() {
        showFragment(SessionFragment.newInstance(), addToBackStack = true)
    }

    override fun showWifiScreen() {
        showFragment(WifiFragment.newInstance())
    }

    override fun showAuthenticationScreen() {
        showFragment(AuthFragment.newInstance())
    }

    override fun showNetworkScreen() {
        showFragment(NetworkFragment.newInstance())
    }

    /**
     * The menu opens MapFragment through the same showFragment path as the other screens.
     */
    override fun openMenu() {
        showFragment(MapFragment.newInstance())
    }

    override fun showHelp() {
        showFragment(HelpFragment.newInstance())
    }

    override fun showPrivacy() {
        showFragment(PrivacyFragment.newInstance())
    }

    override fun showLicenses() {
        showFragment(LicensesFragment.newInstance())
    }

    override fun showFeedback() {
        showFragment(FeedbackFragment.newInstance())
    }

    override fun openTermsOfUse() {
        showFragment(TermsOfUseFragment.newInstance())
    }

    /**
     * The same container view also anchors every snackbar this activity shows.
     */
    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container
    }

}
