package ui.privacy

import com.gardatix.airmediaui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import web.AssetPageFragment
import webpage.WebPageViewModel

/** The privacy statement, from the menu and from the first-run terms screen. */
class PrivacyFragment : AssetPageFragment<WebPageViewModel>(R.string.privacy_title, "internet-data-collection-privacy-statement.txt") {
    override val viewModel: WebPageViewModel by viewModel()

    companion object {
        @JvmStatic
        fun newInstance() = PrivacyFragment()
    }
}
