package ui.feedback

import com.gardatix.airmediaui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import web.AssetPageFragment
import webpage.WebPageViewModel

/** How to send feedback on the app. */
class FeedbackFragment : AssetPageFragment<WebPageViewModel>(R.string.menu_feedback, "screen-sharing-feedback.txt") {
    override val viewModel: WebPageViewModel by viewModel()

    companion object {
        @JvmStatic
        fun newInstance() = FeedbackFragment()
    }
}
