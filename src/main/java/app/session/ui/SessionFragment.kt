package app.session.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.databinding.ListLayoutBinding
import app.prefs.AppLogger
import app.presentation.BaseBindingFragment
import app.util.FlowBinder
import com.gardatix.airmediaui.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import session.SessionControl

/** The canvas session's participants, each with play/stop, full screen, mute and disconnect. */
class SessionFragment : BaseBindingFragment<ListLayoutBinding, SessionViewModel>(), SessionEventListener {

    override val viewModel: SessionViewModel by viewModel()

    private val preferences: AppLogger by inject()

    private val selfUuid: String get() = preferences.getString("UUID") ?: ""

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { SessionListAdapter(sessionListButtonHandler = this) }

    override fun getLayoutId() = R.layout.fragment_session

    override fun initObservers() {
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.isEnabled = false
        FlowBinder.observe(viewModel.observeSessionList(selfUuid), viewLifecycleOwner.lifecycleScope) {
            adapter.updateData(it, selfUuid)
        }
        FlowBinder.observe(viewModel.observeDisconnectedEvent(), viewLifecycleOwner.lifecycleScope) {
            parentFragmentManager.popBackStack()
        }
        FlowBinder.observe(viewModel.observeRejectedRequests(), viewLifecycleOwner.lifecycleScope) {
            showText(getString(R.string.session_request_rejected))
        }
        FlowBinder.observe(viewModel.observeUserStatuses(), viewLifecycleOwner.lifecycleScope) { showText(it.first) }
    }

    private fun showText(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

    override fun onSessionFailed(sessionControl: SessionControl) {
        viewModel.onPresentDockButtonClick(selfUuid, sessionControl)
    }

    override fun onSessionOpened(sessionControl: SessionControl) {
        viewModel.canPresentDock(selfUuid, sessionControl)
    }

    override fun onSessionUpdated(sessionControl: SessionControl) {
        viewModel.onMuteButtonClick(sessionControl)
    }

    override fun onSessionClosed(sessionControl: SessionControl) {
        viewModel.disconnectSession(sessionControl)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SessionFragment()
    }
}
