package diagnostics

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.databinding.SwitchPanelBinding
import app.presentation.BaseBindingFragment
import app.switchpanel.SwitchPanelViewModel
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity
import com.gardatix.renvodex.utilities.diagnostics.metrics.CpuMetrics
import com.gardatix.renvodex.utilities.diagnostics.metrics.MemoryMetrics
import com.gardatix.renvodex.utilities.diagnostics.views.CpuView
import com.gardatix.renvodex.utilities.diagnostics.views.MemoryView
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Diagnostics: a switch that shows this device's CPU and memory load, sampled each second, while it is on. */
class DiagnosticsFragment : BaseBindingFragment<SwitchPanelBinding, SwitchPanelViewModel>(), BaseActivity.BackHandler {

    override val viewModel: SwitchPanelViewModel by viewModel()

    override fun getLayoutId(): Int = AppResources.LayoutIds.FRAGMENT_DIAGNOSTICS

    private val handler = Handler(Looper.getMainLooper())
    private var cpuView: CpuView? = null
    private var memoryView: MemoryView? = null

    private val sampler = object : Runnable {
        override fun run() {
            cpuView?.add(CpuMetrics.instance().sample())
            memoryView?.add(MemoryMetrics.instance().sample())
            handler.postDelayed(this, 1000)
        }
    }

    override fun initObservers() {
        binding.toolbar.titleText.setText(R.string.diagnostics_title)
        binding.toolbar.logo.setOnClickListener { handleBackPress() }
        binding.label.setText(R.string.diagnostics_monitor)
        binding.subtitle.setText(R.string.diagnostics_monitor_subtitle)
        binding.toggle.setOnCheckedChangeListener { _, on -> showMonitor(on) }
    }

    private fun showMonitor(on: Boolean) {
        val monitor = requireView().findViewById<LinearLayout>(R.id.diagnostics_monitor)
        handler.removeCallbacks(sampler)
        monitor.removeAllViews()
        cpuView = null
        memoryView = null
        if (on) {
            MemoryMetrics.instance().initialize(requireContext().applicationContext)
            val height = (120 * resources.displayMetrics.density).toInt()
            cpuView = CpuView(requireContext()).also { monitor.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, height) }
            memoryView = MemoryView(requireContext()).also { monitor.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, height) }
            handler.post(sampler)
        }
        monitor.visibility = if (on) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        handler.removeCallbacks(sampler)
        super.onDestroyView()
    }

    override fun handleBackPress(): Boolean = parentFragmentManager.popBackStackImmediate()

    companion object {
        @JvmStatic
        fun newInstance() = DiagnosticsFragment()
    }
}
