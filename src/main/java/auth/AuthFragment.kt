package auth

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gardatix.airmediaui.R

/** The sign-in screen as far as the start chain needs it: its title. */
class AuthFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.menu_auth)
            gravity = Gravity.CENTER
            setBackgroundResource(R.color.rdx_background)
        }

    companion object {
        @JvmStatic
        fun newInstance() = AuthFragment()
    }
}
