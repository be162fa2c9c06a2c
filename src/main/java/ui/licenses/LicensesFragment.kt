package ui.licenses

import com.gardatix.airmediaui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import web.AssetPageFragment
import webpage.WebPageViewModel

/** The licenses of the libraries the app uses. */
class LicensesFragment : AssetPageFragment<WebPageViewModel>(R.string.menu_licenses, "screen-sharing-licenses.txt") {
    override val viewModel: WebPageViewModel by viewModel()

    companion object {
        @JvmStatic
        fun newInstance() = LicensesFragment()
    }
}
