/*
 * Shows one device list (discovered, recent or favorite), chosen by the int argument that onCreate
 * reads into fragmentType. initObservers wires the connection listener, title, RecyclerView and
 * Wi-Fi observer, then runs a first refresh. refreshDevices binds the matching view-model flow to
 * a fresh child scope, cancelling the previous one, and feeds each emission to the adapter. The
 * Wi-Fi state kept in wifiEnabled decides which empty placeholder shows. On the discovered tab, a
 * reconnect runs reloadSender, which chains two view-model callbacks before refreshing.
 */
package app.connect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.databinding.RefreshListBinding
import app.presentation.BaseBindingFragment
import connection.ConnectionState
import app.util.FlowBinder
import logging.Logger2
import app.res.ResultCallback as ReloadSenderCallback
import receiver.DeviceInfo2
import com.gardatix.airmediacore.utils.WifiListener
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

// Log tag: simple class name of the receiver's static type
private inline val <reified T : Any> T.TAG: String
    get() = T::class.java.simpleName

class DeviceFragment : BaseBindingFragment<RefreshListBinding, DeviceViewModel>() {

    // Fragment state
    private val deviceViewModel: DeviceViewModel by lazy(LazyThreadSafetyMode.NONE, ViewModelProvider(this, null, null))
    /**
     * Starts as the discovered type; createTypeConfig, updateTitle, refreshDevices and observeWifi
     * all branch on it.
     */
    internal var fragmentType = TYPE_DISCOVERED
    /**
     * Resolved through ClientProvider on first read; LazyThreadSafetyMode.NONE does no locking, so
     * first access is expected from a single thread.
     */
    internal val popupHelper: ConnectionState by lazy(LazyThreadSafetyMode.NONE, ClientProvider(this, null, null))
    internal val progressHud: GardatixProgressHUD by lazy(LazyThreadSafetyMode.NONE, ProgressHudProvider(this, null, null))

    /**
     * Built on first use, and building it also resolves progressHud, viewModel and popupHelper.
     */
    internal val presenter by lazy { DeviceShare(this, progressHud, viewModel, popupHelper) }

    /**
     * Starts true, so the "search for devices" placeholder is used until the first Wi-Fi emission
     * arrives.
     */
    internal val wifiEnabled = AtomicBoolean(true)

    /**
     * Job behind the latest refresh scope, kept so the next refresh can cancel the flows the
     * previous one bound.
     */
    private var refreshJob: Job? = null

    /**
     * Made once per fragment instance on first read, then stays fixed.
     */
    val currentDisplayedUuid: String by lazy {
        UUID.randomUUID().toString()
    }

    // Adapter
    internal val deviceListAdapter by lazy {
        // Its placeholder config comes from fragmentType at first access (setupRecyclerView), so
        // onCreate must have set the type before then.
        DeviceListAdapter(
            ArrayList(),
            createTypeConfig(),
            object : DeviceActionCallbacks {
                override fun onFavoriteClick(device: DeviceInfo2) {
                    favoriteDevice(device)
                }

                override fun onConnectClick(device: DeviceInfo2) {
                    // Destructuring takes the first two components as host name and IP; only the
                    // IP goes to the presenter.
                    val (hostName, ipAddress) = device
                    presenter.requestScreenCapturePermission(ipAddress)
                    Logger2.e(TAG, "Connect Clicked for HostName -> $hostName, IpAddress -> $ipAddress ")
                }

                // Both favorite and unfavorite clicks call favoriteDevice, which toggles, so the
                // same call adds or removes the device.
                override fun onUnfavoriteClick(device: DeviceInfo2) {
                    favoriteDevice(device)
                }
            }
        )
    }

    /**
     * Maps the type to an empty-state icon, title and description; any value other than recent or
     * favorite gets the scan set.
     */
    internal fun createTypeConfig(): TypeConfig {
        return when (fragmentType) {
            TYPE_RECENT -> TypeConfig(
                R.drawable.ic_empty_recent,
                R.string.empty_recent,
                R.string.empty_recent_des
            )

            TYPE_FAVORITE -> TypeConfig(
                R.drawable.ic_empty_fav,
                R.string.empty_fav,
                R.string.empty_fav_des
            )

            else -> TypeConfig(
                R.drawable.ic_empty_scan,
                R.string.empty_scan,
                R.string.empty_scan_des
            )
        }
    }

    private fun setupViews() {
        observeConnectionEvents()
        updateTitle()
        setupRecyclerView()
    }

    /**
     * The first callback is logged as unload and the second as load; the load starts only after
     * unload completes. An error at either stage refreshes immediately.
     */
    internal fun reloadSender() {
        Logger2.e(TAG, "Reloading Sender... Unload Started.")
        viewModel.observeConnection(object : ReloadSenderCallback<Boolean> {
            override fun onError(module: String, error: Int, message: String) {
                Logger2.e(TAG, "Error in unload $message.")
                refreshDevices()
            }

            override fun onComplete(success: Boolean) {
                Logger2.e(TAG, "Reloading Sender... Unload completed... Load Started.")
                viewModel.observeSendingState(object : ReloadSenderCallback<Boolean> {
                    override fun onError(module: String, error: Int, message: String) {
                        Logger2.e(TAG, "Error in load $message.")
                        refreshDevices()
                    }

                    override fun onComplete(success: Boolean) {
                        // refreshDevices touches binding and the adapter, so this final refresh is
                        // moved onto the main dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            Logger2.e(TAG, "Reloading Sender... Load completed.")
                            refreshDevices()
                        }
                    }
                })
            }
        })
    }

    private fun setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = deviceListAdapter
        binding.refreshLayout.setOnRefreshListener { refreshDevices(true) }
    }

    /**
     * With refresh true (pull-to-refresh), the discovered tab shows the placeholder first, and the
     * spinner is hidden right away rather than when data arrives.
     */
    private fun refreshDevices(refresh: Boolean = false) {
        Log.d(TAG, "Discovering device list for fragmentType ... $fragmentType")
        if (refresh) {
            if (fragmentType == TYPE_DISCOVERED) showEmptyState()
            binding.refreshLayout.isRefreshing = false
        }
        refreshJob?.cancel()
        // The new Job is a child of the lifecycle job: destroying the lifecycle cancels it, while
        // cancelling it leaves lifecycleScope running. Two quick pulls cancel the first job, so
        // only the second binding updates the adapter.
        val job = Job(lifecycleScope.coroutineContext[Job])
        refreshJob = job
        val refreshScope = CoroutineScope(lifecycleScope.coroutineContext + job)
        when (fragmentType) {
            TYPE_RECENT -> FlowBinder.bind(viewModel.getRecentList(), refreshScope) { recentList ->
                Logger2.e(TAG, "Recent connection is -> $recentList")
                deviceListAdapter.submit(recentList)
                binding.emptyText.visibility = if (recentList.isEmpty()) View.GONE else View.VISIBLE
            }
            TYPE_FAVORITE -> FlowBinder.bind(
                viewModel.getFavoritesList(),
                refreshScope
            ) { favoritesList ->
                Logger2.e(TAG, "Favorite connection is -> $favoritesList")
                deviceListAdapter.submit(favoritesList)
                binding.emptyText.visibility =
                    if (favoritesList.isEmpty()) View.GONE else View.VISIBLE
            }

            TYPE_DISCOVERED -> {
                val discoveryList = viewModel.getDiscoveryList()
                // Discovered devices pass through ListFlowCollector, which routes each emission
                // via a ListFilterCollector tied to this fragment before this block sees it.
                FlowBinder.bind(ListFlowCollector(discoveryList, this), refreshScope) { deviceList ->
                    Logger2.e(TAG, "Device discovery completed, Discovered DeviceList size -> $deviceList")
                    // An empty result shows the scan placeholder instead of an empty list.
                    if (deviceList.isNullOrEmpty())
                        deviceListAdapter.submitPlaceholder(createTypeConfig())
                    else
                        deviceListAdapter.submit(deviceList)
                    binding.emptyText.visibility =
                        if (deviceList.isEmpty()) View.GONE else View.VISIBLE
                }
                // Called once after bind returns, not per emission.
                viewModel.stopConnecting()
            }

       }
    }

    /**
     * Wi-Fi on gives the search_for_devices description; Wi-Fi off gives empty_scan_des with the
     * same icon and title.
     */
    internal fun showEmptyState() {
        deviceListAdapter.submitPlaceholder(
            if (wifiEnabled.get()) TypeConfig(
                R.drawable.ic_empty_scan,
                R.string.empty_scan,
                R.string.search_for_devices
            )
            else TypeConfig(
                R.drawable.ic_empty_scan,
                R.string.empty_scan,
                R.string.empty_scan_des
            )
        )
    }

    /**
     * An unknown type returns early and leaves emptyText unchanged.
     */
    private fun updateTitle() {
        val titleResId = when (fragmentType) {
            TYPE_DISCOVERED -> R.string.discovered_devices
            TYPE_RECENT -> R.string.recent_devices
            TYPE_FAVORITE -> R.string.favorite_devices
            else -> return
        }
        binding.emptyText.text = resources.getString(titleResId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.e(TAG, "onActivityResult for ScreenCastActivityResult > request= $requestCode  result= $resultCode")
        // Code 555 goes to the presenter; any other code goes to super and is logged.
        return when (requestCode) {
            // Screen cast request code
            555 -> presenter.onScreenCastActivityResult(
                resultCode,
                data
            )

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                Logger2.i(TAG, "Unknown request code -> $requestCode")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.e(TAG, "onAttach")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, and 0 matches no constant: the scan
            // placeholder is used, no title is set and nothing is bound.
            fragmentType = it.getInt(ARG_TYPE)
        }
    }
    /**
     * setupViews attaches the adapter and refresh listener before observeWifi and refreshDevices
     * start submitting data.
     */
    override fun initObservers() {
        Logger2.e(TAG,"init")
        setupViews()
        observeWifi()
        refreshDevices()
    }

    internal fun favoriteDevice(device: DeviceInfo2) {
        // Runs on GlobalScope, outside the fragment lifecycle, so a toggle still completes if the
        // view goes away.
        GlobalScope.launch {
            viewModel.toggleFavorite(device)
        }
    }

    /**
     * Hands the base class the lazily created deviceViewModel.
     */
    override val viewModel: DeviceViewModel
        get() = deviceViewModel

    private fun observeConnectionEvents() {
        // Only the tenth listener argument, onConnected, is used; each device it emits is added to
        // the recent list. It is bound to lifecycleScope, not refreshJob, so refreshes do not
        // cancel it.
        viewModel.setChannelListener { _, _, _, _, _, _, _, _, _, onConnected, _, _, _ ->
            FlowBinder.bind(onConnected, lifecycleScope) {
                viewModel.addRecentDevice(it)
            }
        }
    }

    private fun observeWifi() {
        FlowBinder.bind(
            WifiListener.getConnectedState(),
            lifecycleScope
        ) { connected ->
            wifiEnabled.set(connected)
            // wifiEnabled is set first so showEmptyState reads the new value. Example: Wi-Fi drops
            // on the discovered tab, so the placeholder uses empty_scan_des, the list is cleared
            // and emptyText is hidden.
            if (fragmentType == TYPE_DISCOVERED) {
                showEmptyState()
                if (connected) reloadSender() else {
                    deviceListAdapter.submit(emptyList())
                    binding.emptyText.visibility = View.GONE
                }

            } else refreshDevices()
        }
    }

    override fun getLayoutId(): Int = R.layout.refresh_list

    companion object {
        /**
         * Types run from 1 to 3; 0 is unused, so a missing argument falls through every branch.
         */
        const val TYPE_DISCOVERED = 0x01
        const val TYPE_RECENT = 0x02
        const val TYPE_FAVORITE = 0x03
        const val ARG_TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): DeviceFragment {
            val fragment = DeviceFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }

    }

}
