package web

import androidx.annotation.StringRes
import app.databinding.WebViewPanelBinding
import app.presentation.BaseBindingFragment
import app.presentation.BaseViewModel
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity

/** A menu screen that shows one text asset under a titled toolbar (layout fragment_privacy_statement); the logo goes back. */
abstract class AssetPageFragment<VM : BaseViewModel>(@StringRes private val titleId: Int, private val assetName: String) :
    BaseBindingFragment<WebViewPanelBinding, VM>(), BaseActivity.BackHandler {

    override fun getLayoutId(): Int = AppResources.LayoutIds.FRAGMENT_PRIVACY_STATEMENT

    override fun initObservers() {
        binding.toolbar.titleText.setText(titleId)
        binding.toolbar.logo.setOnClickListener { handleBackPress() }
        binding.webView.loadUrl("file:///android_asset/$assetName")
    }

    override fun handleBackPress(): Boolean = parentFragmentManager.popBackStackImmediate()
}
