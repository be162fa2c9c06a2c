package connectivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.databinding.ToolbarPlainBinding
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity

/** A screen of HomeActivity that shows one state under a titled toolbar (layout fragment_status_panel); the logo goes back. */
abstract class StatusPanelFragment(@StringRes private val titleId: Int) : Fragment(), BaseActivity.BackHandler {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_status_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarPlainBinding.bind(view.findViewById<View>(R.id.status_toolbar)!!).apply {
            titleText.setText(titleId)
            logo.setOnClickListener { handleBackPress() }
        }
        showStatus(view.findViewById<TextView>(R.id.status_title)!!, view.findViewById<TextView>(R.id.status_detail)!!)
    }

    abstract fun showStatus(title: TextView, detail: TextView)

    override fun handleBackPress(): Boolean = parentFragmentManager.popBackStackImmediate()
}
