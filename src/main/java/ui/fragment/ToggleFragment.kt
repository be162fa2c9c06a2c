/*
 * Screen with two mutually exclusive toggles and a toolbar logo that closes it. Listeners are
 * bound from initObservers, so binding must already exist when the base class calls it. Checking
 * either toggle unchecks the other. The logo click and the back key both pop the parent fragment
 * manager's back stack immediately.
 */
package ui.fragment

import android.view.View
import android.widget.CompoundButton
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity.BackHandler
import app.databinding.BaseBinding
import app.presentation.BaseBindingFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ToggleFragment : BaseBindingFragment<BaseBinding, SettingsViewModel>(), BackHandler {

    companion object {
        /**
         * Creates a new instance of [ToggleFragment].
         *
         * @return A new [ToggleFragment] instance.
         */
        @JvmStatic
        fun create(): ToggleFragment {
            return ToggleFragment()
        }
    }

    override fun getLayoutId(): Int {
        return AppResources.LayoutIds.fragment_toggle
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access should come from a single
     * thread.
     */
    override val viewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<SettingsViewModel>()
    }

    override fun initObservers() {
        bindListeners()
    }

    fun bindListeners() {
        binding.toolbar.logo
            .setOnClickListener { view: View -> this.onApplyClick(view) }

        // The two toggles are mutually exclusive: checking one unchecks the other
        binding.firstToggle.setOnCheckedChangeListener { button, isChecked: Boolean ->
            this.onFirstChecked(
                button,
                isChecked
            )
        }

        binding.secondToggle.setOnCheckedChangeListener { button, isChecked: Boolean ->
            this.onSecondChecked(
                button,
                isChecked
            )
        }
    }

    private fun onApplyClick(view: View) {
        popBackStack()
    }

    /**
     * Only a check clears the other toggle. Unchecking the other re-enters onSecondChecked with
     * false, which does nothing, so the pair cannot loop.
     */
    private fun onFirstChecked(view: CompoundButton, attach: Boolean) {
        if (attach) {
            binding.secondToggle.isChecked = false
        }
    }

    private fun onSecondChecked(view: CompoundButton, attach: Boolean) {
        if (attach) {
            binding.firstToggle.isChecked = false
        }
    }

    /**
     * Pops synchronously and returns true only if an entry was actually removed.
     */
    fun popBackStack(): Boolean {
        return parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Reports the back press as handled only when the pop succeeded.
     */
    override fun handleBackPress(): Boolean {
        return popBackStack()
    }
}
