package ui.support

import com.gardatix.airmediaui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import web.AssetPageFragment
import webpage.WebPageViewModel

/** Where to get support, from the menu and the home screen. */
class SupportFragment : AssetPageFragment<WebPageViewModel>(R.string.menu_support, "screen-sharing-support.txt") {
    override val viewModel: WebPageViewModel by viewModel()

    companion object {
        @JvmStatic
        fun newInstance() = SupportFragment()
    }
}
