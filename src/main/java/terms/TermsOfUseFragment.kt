package terms

import app.databinding.WebPageBinding
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import webpage.WebPageViewModel

/** Shows the terms of use (the asset TermsFragment names) from the first-run terms screen. */
class TermsOfUseFragment : BaseBindingFragment<WebPageBinding, WebPageViewModel>(), BaseActivity.BackHandler {
    override val viewModel: WebPageViewModel by viewModel()

    override fun getLayoutId(): Int = AppResources.LayoutIds.FRAGMENT_TERMS_OF_USE

    override fun initObservers() {
        binding.toolbar.logo.setOnClickListener { handleBackPress() }
        binding.webView.loadUrl(TermsFragment.TOU_ASSET_PATH)
    }

    override fun handleBackPress(): Boolean = parentFragmentManager.popBackStackImmediate()

    companion object {
        @JvmStatic
        fun newInstance() = TermsOfUseFragment()
    }
}
