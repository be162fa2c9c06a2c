/*
 * Shows three radio buttons, each mapped to one approval policy, and checks the one matching the
 * stored policy when observers are set up. Each choice is saved through RadioOptionsViewModel as
 * soon as its button becomes checked. The buttons are kept exclusive by hand: each listener
 * unchecks the other two. A toolbar click and a back press both pop the parent fragment manager's
 * back stack.
 */
package app.approval

import app.canvas.ApprovalPolicy
import app.databinding.RadioOptionsBinding
import logging.Logger2
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ApprovalOptionsFragment : BaseBindingFragment<RadioOptionsBinding, RadioOptionsViewModel>(),
        BaseActivity.BackHandler {

    override fun getLayoutId() = AppResources.LayoutIds.fragment_approval_options

    override fun initObservers() {
        setupViews()
    }

    override val viewModel get() = viewModelLazy.value

    companion object {

        @JvmStatic
        @Suppress("unused")
        fun newInstance(): ApprovalOptionsFragment {
            return ApprovalOptionsFragment()
        }
    }

    /**
     * The view model is fetched from Koin the first time viewModel is read. The lazy is
     * unsynchronized.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel<RadioOptionsViewModel>() }

    private fun restoreSelection() {
        val selectedOption = viewModel.getSelectedOption()
        Logger2.e(
            ApprovalOptionsFragment::class.java.simpleName,
            "getSessionDelegationSelectedOption ->" + selectedOption + " "
        )
        // The second button is AutoApprove, the first is AskMe and the third is AutoDeny. Any
        // other policy leaves every button unchecked.
        val radioButton = when (selectedOption) {
            ApprovalPolicy.AutoApprove -> binding.secondRadioButton
            ApprovalPolicy.AskMe -> binding.firstRadioButton
            ApprovalPolicy.AutoDeny -> binding.thirdRadioButton
            else -> null
        }
        radioButton?.isChecked = true
    }

    private fun setupViews() {
        // The stored choice is restored before the listeners are attached, so the initial check
        // neither saves the policy again nor sends it as an event.
        restoreSelection()
        setupToggleListeners()
        binding.toolbar.container.setOnClickListener { popBackStack() }

    }

    private fun setupToggleListeners() {
        binding.secondRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Unchecking the other buttons calls their listeners with isChecked false, and
                // they ignore that, so one tap saves exactly once.
                binding.firstRadioButton.isChecked = false
                binding.thirdRadioButton.isChecked = false
                viewModel.saveSelectedOption(ApprovalPolicy.AutoApprove)
                Logger2.e(
                    ApprovalOptionsFragment::class.java.simpleName,
                    "AUTO_APPROVE Option Saved -> "
                )
            }
        }
        binding.firstRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.secondRadioButton.isChecked = false
                binding.thirdRadioButton.isChecked = false
                viewModel.saveSelectedOption(ApprovalPolicy.AskMe)
                Logger2.e(ApprovalOptionsFragment::class.java.simpleName, "ASK_ME Option Saved -> ")

            }
        }
        binding.thirdRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.secondRadioButton.isChecked = false
                binding.firstRadioButton.isChecked = false
                viewModel.saveSelectedOption(ApprovalPolicy.AutoDeny)
                Logger2.e(ApprovalOptionsFragment::class.java.simpleName, "DENY Option Saved -> ")
            }
        }
    }

    /**
     * popBackStackImmediate returns false when there is nothing to pop, and handleBackPress passes
     * that result on.
     */
    private fun popBackStack(): Boolean {
        return parentFragmentManager.popBackStackImmediate()
    }

    override fun handleBackPress(): Boolean {
        return popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
