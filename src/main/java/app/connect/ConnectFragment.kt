/*
 * Shows a three-tab pager while the app waits for a connection, and reacts to connection events.
 * onAttach keeps weak references to the host activity and the parent navigator. onViewCreated
 * builds the pager, and initObservers wires the click handler, a back-stack listener and the flow
 * collectors. handleConnected, and a registered-and-connected status from the view model, both ask
 * the parent to navigate to the presentation screen. Error events and disconnects open dialogs,
 * and the back-stack listener is swapped on each setup and removed in onDestroyView so only one
 * stays registered.
 */
package app.connect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.databinding.TabbedPageBinding
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import app.sender.events.DataSourceHandlers
import app.ui.container.ScreenNavigator
import colors.ColorResolver
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import com.google.android.material.tabs.TabLayout
import app.util.DialogFactory
import app.mapper.ErrorCodeHelper
import htmltext.HtmlConverter
import kotlinx.coroutines.launch
import receiver.ConnectedReceiverInfo
import receiver.StatusCode
import connection.ConnectionState
import logging.Logger2
import app.util.TAG
import app.util.collectIn
import java.lang.ref.WeakReference

class ConnectFragment : BaseBindingFragment<TabbedPageBinding, ConnectViewModel>(), BaseActivity.BackHandler {

    /**
     * Holds only the latest disconnected dialog and is reassigned on every disconnect; it is unset
     * until the first disconnect, so reads are guarded with isInitialized.
     */
    private lateinit var disconnectedDialog: Dialog

    override fun getLayoutId(): Int = AppResources.LayoutIds.fragment_connect

    /**
     * Read by index 0 to 2 in setupViewPager and paired with tab ids 1 to 3, so the order here
     * fixes which title each tab gets.
     */
    private val tabTitleIds =
        listOf(
            AppResources.Dimens.tab_first,
            AppResources.Dimens.tab_second,
            AppResources.Dimens.tab_third
        )

    companion object {
        @JvmStatic
        fun newInstance(): ConnectFragment = ConnectFragment()
    }

    // View Model
    override val viewModel: ConnectViewModel by lazy(LazyThreadSafetyMode.NONE, MirrorViewModelFactory(this, null, null))
    /**
     * LazyThreadSafetyMode.NONE skips locking, so these dependencies assume first access from one
     * thread, as the lifecycle callbacks here provide.
     */
    private val stateMachine: ConnectionState by lazy(LazyThreadSafetyMode.NONE, CaptureClientProvider(this, null, null))
    internal val errorCodeExtractor: ErrorCodeHelper by lazy(LazyThreadSafetyMode.NONE, SettingsProvider(this, null, null))
    private val connectionEventHandler: DataSourceHandlers by lazy(LazyThreadSafetyMode.NONE, PreferencesProvider(this, null, null))

    /**
     * Stays null when the fragment has no activity during setupViewPager; every use is null-safe,
     * so tabs then get no custom views.
     */
    private var adapter: TabPagerAdapter? = null

    private val tabIdPrimary = TabId.of(1)
    private val tabIdSecondary = TabId.of(2)
    private val tabIdTertiary = TabId.of(3)

    /**
     * Weak references keep this fragment from holding the activity or parent alive; each use goes
     * through get() with a safe call, so a cleared reference silently skips the navigation.
     */
    private var activityCallbacks: WeakReference<ActivityCallbacks>? = null
    private var containerCallbacks: WeakReference<ScreenNavigator>? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Guards observeStates so a repeated initObservers call on the retained instance does not
     * register the handlers and collectors a second time.
     */
    private var statesObserved = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.info(TAG, "onAttach")

        // The host must implement ActivityCallbacks and the parent fragment must be a
        // ScreenNavigator; otherwise attaching fails with a RuntimeException, including when the
        // fragment has no parent at all.
        if (context is ActivityCallbacks) {
            activityCallbacks = WeakReference(context)
        } else {
            throw RuntimeException("Activity is not of type - IMapActivityCallback")
        }

        val parent = parentFragment
        if (parent is ScreenNavigator) {
            containerCallbacks = WeakReference(parent)
        } else {
            throw RuntimeException("Container is not of type - ContainerCallbacks")
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.info(TAG, "onResume")
        // Reading a lateinit property before assignment throws, so the check comes first; a
        // disconnected dialog still open when the screen resumes is closed.
        if (::disconnectedDialog.isInitialized) {
            if (disconnectedDialog.isShowing) {
                Logger2.info(TAG, "Dismiss disconnected dialog")
                disconnectedDialog.dismiss()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun initObservers() {
        Logger2.info(TAG, "init")
        // Keeps this instance across configuration changes, so fields such as statesObserved and
        // the weak callbacks survive with it.
        retainInstance = true
        setupViews()
        observeStates()
    }

    /**
     * Back always closes the whole activity and reports the press as handled, so nothing is popped
     * from the back stack.
     */
    override fun handleBackPress(): Boolean {
        this.requireActivity().finish()
        return true
    }

    internal fun handleConnected(connectedReceiverInfo: ConnectedReceiverInfo) {
        Logger2.info(
            TAG,
            "handleConnected  isCanvasSupport: ${stateMachine.isCanvasSupported()}" +
                ", isRegistered: ${stateMachine.isCanvasUserRegistered()}",
        )
        // All three branches make the same navigateToPresentationScreen call; the canvas flags
        // only change the log line.
        if (stateMachine.isCanvasSupported()) {
            Logger2.info(TAG, "handleConnected canvasSupported")
            if (stateMachine.isCanvasUserRegistered()) {
                Logger2.info(TAG, "handleConnected canvasUserRegistered containerNavigation : $containerCallbacks, containerNavigation.get : ${containerCallbacks?.get()}")
                containerCallbacks?.get()?.navigateToPresentationScreen()
            } else {
                Logger2.info(TAG, "handleConnected stateMachine.isCanvasUserRegistered Failed containerNavigation : $containerCallbacks, containerNavigation.get : ${containerCallbacks?.get()}")
                containerCallbacks?.get()?.navigateToPresentationScreen()
            }
        } else {
            Logger2.info(TAG, "handleConnected canvasNotSupported containerNavigation : $containerCallbacks, containerNavigation.get : ${containerCallbacks?.get()}")
            containerCallbacks?.get()?.navigateToPresentationScreen()
        }
    }

    internal fun handleDisconnected() {
        Logger2.warn(TAG, "handleDisconnected - Show disconnected dialog")
        showDisconnectedDialog()
    }

    /**
     * Resets every tab to its unselected view, then gives the selected view to the tab at
     * position. With three tabs and position 1, tabs 0 and 2 get unselected views and tab 1 ends
     * with the selected one. customView is cleared first so the old view is detached before a new
     * one is set.
     */
    private fun selectTab(position: Int) {
        val tabCount = requireView().findViewById<TabLayout>(AppResources.Ids.tab_layout).tabCount
        for (i in 0 until tabCount) {
            val tab = binding.tabLayout.getTabAt(i)
            tab?.customView = null
            tab?.let {
                val view = adapter?.getUnselectedTabView(i, binding.tabLayout.context)
                tab.customView = view
            }
        }
        val tab = binding.tabLayout.getTabAt(position)
        tab?.customView = null
        tab?.let {
            val view =
                adapter?.getSelectedTabView(position, binding.tabLayout.context)
            tab.customView = view
        }
    }

    private fun setupViews() {
        // The resource boolean can differ by configuration; when true, the tab strip is sized to
        // its content instead of its layout width.
        if (resources.getBoolean(AppResources.Bools.wrap_tab_width)) {
            val tabLayout = requireView().findViewById<TabLayout>(AppResources.Ids.tab_layout)
            val layoutParams = tabLayout.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tabLayout.layoutParams = layoutParams
        }

        binding.container.setOnClickListener {
            activityCallbacks?.get()?.onNavigateRequested()
        }

        val fm = parentFragmentManager
        // Removing the previous listener before adding keeps repeated setup from stacking
        // duplicate listeners on the parent manager.
        backStackListener?.let { fm.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener {
            val currentFragment = fm.findFragmentById(AppResources.Ids.fragment_container)
            // isAdded stops getString from being called on a detached fragment, which would throw;
            // the title is reset only when this fragment is the one in the container.
            if (currentFragment is ConnectFragment && isAdded) {
                containerCallbacks?.get()?.showTitle(getString(AppResources.Strings.CONNECT_TITLE))
            }
        }
        backStackListener = listener
        fm.addOnBackStackChangedListener(listener)
    }

    private fun observeStates() {
        if (statesObserved) return
        statesObserved = true
        // The handler lambda receives thirteen values, and only the third, tenth and eleventh
        // (error, connected and disconnected streams) are used here.
        connectionEventHandler.registerHandlers { _, _, onError, _, _, _, _, _, _, onConnected, onDisconnected, _, _ ->
            onError.collectIn(lifecycleScope) {
                Logger2.info(
                    TAG,
                    "stopPresentationWithErrorMessage -> ${it.first}",
                )
                lifecycleScope.launch {
                    val title = getString(AppResources.Strings.ERROR_MSG)
                    val message =
                        errorCodeExtractor.getUserFriendlyMessage(
                            StatusCode.from(
                                it.second,
                            ),
                        )
                    showErrorDialog(title, message)
                }
            }
            onConnected.collectIn(lifecycleScope, ResultHandlerLambda(this))
            onDisconnected.collectIn(lifecycleScope, CompletionLambda(this))
        }

        viewModel.connectionStateNotifier.collectIn(lifecycleScope) {
            Logger2.info(
                TAG,
                "onCanvasRegistrationStatus registered: ${it.first},  connected: ${stateMachine.isConnected()}",
            )
            // Navigation needs both the registration flag in first and a connected state machine;
            // a status with either one false is logged and ignored.
            if (it.first && stateMachine.isConnected()) {
                Logger2.info(TAG, "onCanvasRegistrationStatus registered and connected containerNavigation : $containerCallbacks, containerNavigation.get : ${containerCallbacks?.get()}")
                containerCallbacks?.get()?.navigateToPresentationScreen()
            }
        }
    }

    private fun setupViewPager() {
        // The adapter is built on the activity's fragment manager, not this fragment's child
        // manager.
        adapter = activity?.supportFragmentManager?.let {
            TabPagerAdapter(
                it,
            )
        }
        adapter?.addTab(tabIdPrimary, tabTitleIds[0])
        adapter?.addTab(tabIdSecondary, tabTitleIds[1])
        adapter?.addTab(tabIdTertiary, tabTitleIds[2])
        val viewPager = requireView().findViewById<ViewPager>(AppResources.Ids.view_pager)
        // A limit of 10 is above the three tabs, so every page stays alive while swiping.
        viewPager.offscreenPageLimit = 10
        viewPager.adapter = adapter
        requireView().findViewById<TabLayout>(AppResources.Ids.tab_layout)
            .setupWithViewPager(viewPager)

        // The page listener fires only on later changes, so the first tab's selected look is
        // applied here directly.
        selectTab(0)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) = selectTab(position)
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun showDisconnectedDialog() {
        // The previous dialog is closed before the field is overwritten, so a repeated disconnect
        // never leaves an unreachable dialog open.
        if (::disconnectedDialog.isInitialized && disconnectedDialog.isShowing) {
            disconnectedDialog.dismiss()
        }
        disconnectedDialog = createDialog(AppResources.LayoutIds.dialog_error)
        val button = disconnectedDialog.findViewById<Button>(AppResources.Ids.dialog_button)
        val errorDescription = disconnectedDialog.findViewById<TextView>(AppResources.Ids.dialog_title)
        val errorName = disconnectedDialog.findViewById<TextView>(AppResources.Ids.dialog_message)

        // The layout's title view shows the heading, and its message view gets the formatted text
        // with the colored device name.
        errorDescription.text = resources.getString(AppResources.Strings.DISCONNECTED_DIALOG_TITLE)
        val disconnectFormatString = resources.getString(AppResources.Strings.DISCONNECTED_DIALOG_MESSAGE)
        val html = buildDisconnectMessage(disconnectFormatString)
        errorName.text = html
        disconnectedDialog.show()
        // Taps outside do not close the dialog; only its button does, by cancelling it.
        disconnectedDialog.setCanceledOnTouchOutside(false)
        button.setOnClickListener {
            disconnectedDialog.cancel()
            Logger2.warn(TAG, "###### showDisconnectedDialog - Dismissing Dialog ########")
        }
    }

    /**
     * A new dialog is built on each call and not stored, so several errors in a row stack several
     * dialogs, each closed by its own button.
     */
    internal fun showErrorDialog(
        error: String?,
        errorDescription: String?,
    ) {
        val customDialog = createDialog(AppResources.LayoutIds.dialog_error)
        val dismissDialogButton = customDialog.findViewById<Button>(AppResources.Ids.dialog_button)
        val errorTitle = customDialog.findViewById<TextView>(AppResources.Ids.dialog_title)
        val errorDetails = customDialog.findViewById<TextView>(AppResources.Ids.dialog_message)
        errorTitle.text = error
        errorDetails.text = errorDescription

        customDialog.setCanceledOnTouchOutside(false)
        dismissDialogButton.setOnClickListener {
            customDialog.dismiss()
        }
        customDialog.show()
    }

    /**
     * Wraps the device name in a font tag colored with whatever ColorResolver returns and inserts
     * it into the format string. For a format of "Lost %s" and the name "Room A", the text becomes
     * "Lost <font color='…'>Room A</font>" before HTML parsing. The !! throws if the format is
     * null, and the final cast throws if the converter returns a Spanned that is not Spannable.
     */
    private fun buildDisconnectMessage(disconnectFormatString: String?): Spannable {
        val color = "<font color='" + ColorResolver.getColor(
            requireContext(),
            AppResources.ColorIds.device_name_color,
        ) + "'>"
        val deviceName = (color + stateMachine.getDeviceName()) + "</font>"
        val disconnectString = String.format(
            disconnectFormatString!!,
            deviceName,
        )
        val html: Spanned = HtmlConverter.fromHtml(disconnectString, 0)
        return html as Spannable
    }

    private fun createDialog(layoutID: Int): Dialog = DialogFactory.create(requireContext(), layoutID)

    override fun onDestroyView() {
        // The listener captures this fragment, so it is removed with the view so that later
        // back-stack changes do not call into a fragment without a view.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }
}
