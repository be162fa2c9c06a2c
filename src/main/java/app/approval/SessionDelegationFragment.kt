/*
 * Asks the user to enable session delegation and pick an approval policy. The screen starts with
 * AskMe checked, and the listeners only keep the three buttons exclusive. Nothing is stored until
 * the action button is pressed. Then the SessionDelegation flag is set in AppLogger, the checked
 * policy is saved through OptionsViewModel, and the host activity is notified. A back press
 * finishes the whole activity instead of popping a fragment.
 */
package app.approval

import android.content.Context
import app.canvas.ApprovalPolicy
import app.databinding.OptionsBinding
import app.prefs.AppLogger
import logging.Logger2
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import java.lang.ref.WeakReference
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SessionDelegationFragment : BaseBindingFragment<OptionsBinding, OptionsViewModel>(),
        BaseActivity.BackHandler {
    /**
     * Set in onAttach. It is null before attach, and get() can return null once the activity is
     * gone, so every use goes through safe calls.
     */
    private var activityCallback: WeakReference<ActivityCallbacks?>? = null

    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel<OptionsViewModel>() }

    /**
     * AppLogger is resolved from Koin on first access through sessionManager.
     */
    private val sessionManagerLazy = lazy(LazyThreadSafetyMode.NONE) { get<AppLogger>() }

    override fun getLayoutId() = AppResources.LayoutIds.fragment_session_delegation

    override fun initObservers() {
        initViews()
    }

    private fun initViews() {
        // Any stored policy is ignored: the screen always opens with AskMe checked.
        selectAskMeOption()
        setupOkButton()
        setupToggleListeners()
    }

    private fun saveSelectedOption() {
        // The buttons are tested in the order second, first, third, and the first checked one
        // wins. For example, only the third checked saves AutoDeny. If none is checked, nothing is
        // saved.
        when {
            binding.secondRadioButton.isChecked -> {
                viewModel.saveSelectedOption(ApprovalPolicy.AutoApprove)
                Logger2.e(
                    SessionDelegationFragment::class.java.simpleName,
                    "AUTO_APPROVE Option Saved -> "
                )
            }

            binding.firstRadioButton.isChecked -> {
                viewModel.saveSelectedOption(ApprovalPolicy.AskMe)
                Logger2.e(
                    SessionDelegationFragment::class.java.simpleName,
                    "ASK_ME Option Saved -> "
                )
            }

            binding.thirdRadioButton.isChecked -> {
                viewModel.saveSelectedOption(ApprovalPolicy.AutoDeny)
                Logger2.e(SessionDelegationFragment::class.java.simpleName, "DENY Option Saved -> ")
            }
        }
    }

    private fun setupToggleListeners() {
        // Unlike in ApprovalOptionsFragment, these listeners do not save anything; saving waits
        // for the action button.
        binding.secondRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.firstRadioButton.isChecked = false
                binding.thirdRadioButton.isChecked = false
            }
        }
        binding.firstRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.secondRadioButton.isChecked = false
                binding.thirdRadioButton.isChecked = false
            }
        }
        binding.thirdRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.secondRadioButton.isChecked = false
                binding.firstRadioButton.isChecked = false
            }
        }
    }

    companion object {
        @JvmStatic
        @Suppress("unused")
        fun newInstance(): SessionDelegationFragment {
            return SessionDelegationFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ActivityCallbacks fails here at attach time, not later
        // when the button is pressed.
        if (context !is ActivityCallbacks) throw RuntimeException("Activity is not of type - IMapActivityCallback")
        activityCallback = WeakReference(context)
    }

    override val viewModel get() = viewModelLazy.value

    private val sessionManager: AppLogger
        get() {
            return sessionManagerLazy.value
        }

    private fun setupOkButton() {
        binding.actionButton.setOnClickListener {
            Logger2.e(
                SessionDelegationFragment::class.java.simpleName,
                "SessionDelegation Ok button Clicked -> "
            )

            // The flag and the policy are both stored before the callback runs, so the activity
            // sees them when it is notified.
            enableSessionDelegation()
            saveSelectedOption()

            activityCallback?.get()?.onSessionDelegationConfirmed()
        }
    }

    private fun enableSessionDelegation() {
        // Nothing in this fragment ever writes false to this key.
        sessionManager.putBoolean("SessionDelegation", true)
    }

    private fun selectAskMeOption() {
        binding.firstRadioButton.isChecked = true

    }

    override fun handleBackPress(): Boolean {
        // Returning true reports the back press as handled.
        requireActivity().finish()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
