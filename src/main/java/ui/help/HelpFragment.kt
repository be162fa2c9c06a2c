package ui.help

import com.gardatix.airmediaui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import web.AssetPageFragment
import help.HelpViewModel

/** The help screen of the menu: the help text. */
class HelpFragment : AssetPageFragment<HelpViewModel>(R.string.menu_help, "screen-sharing-help.txt") {
    override val viewModel: HelpViewModel by viewModel()

    companion object {
        @JvmStatic
        fun newInstance() = HelpFragment()
    }
}
