package ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.approval.ApprovalOptionsFragment
import app.canvas.ApprovalPolicy
import app.connection.ConnectionRepository
import app.databinding.ToolbarPlainBinding
import app.prefs.AppLogger
import app.ui.username.UserNameFragment
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.android.ext.android.inject

/**
 * Settings, from the menu and the home screen: the presenter name (pref `userName`, edited in [UserNameFragment])
 * and the policy for presentation requests ([ConnectionRepository], chosen in [ApprovalOptionsFragment]).
 * Each row opens its screen in this screen's container; back returns here.
 */
class SettingsFragment : Fragment(), BaseActivity.BackHandler {

    private val preferences: AppLogger by inject()
    private val connectionRepository: ConnectionRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarPlainBinding.bind(view.findViewById<View>(R.id.settings_toolbar)!!).apply {
            titleText.setText(R.string.menu_settings)
            logo.setOnClickListener { handleBackPress() }
        }
        view.findViewById<View>(R.id.settings_user_name).setOnClickListener { open(UserNameFragment.newInstance()) }
        view.findViewById<View>(R.id.settings_approval).setOnClickListener { open(ApprovalOptionsFragment.newInstance()) }
        showValues()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) showValues()
    }

    private fun showValues() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.settings_user_name_value).text = preferences.getString("userName")
        view.findViewById<TextView>(R.id.settings_approval_value).setText(
            when (connectionRepository.getSelectedOption()) {
                ApprovalPolicy.AutoApprove -> R.string.delegation_auto_approve_title
                ApprovalPolicy.AutoDeny -> R.string.delegation_auto_deny_title
                else -> R.string.delegation_ask_me_title
            }
        )
    }

    private fun open(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .add(id, fragment)
            .hide(this)
            .addToBackStack(null)
            .commit()
    }

    override fun handleBackPress(): Boolean = parentFragmentManager.popBackStackImmediate()

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }
}
