package auth

import android.widget.TextView
import com.gardatix.airmediaui.R
import connectivity.StatusPanelFragment

/** The sign-in screen, a plain stand-in: no sign-in service is part of this build, and sharing needs none. */
class AuthFragment : StatusPanelFragment(R.string.menu_auth) {

    override fun showStatus(title: TextView, detail: TextView) {
        title.setText(R.string.auth_not_needed)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AuthFragment()
    }
}
