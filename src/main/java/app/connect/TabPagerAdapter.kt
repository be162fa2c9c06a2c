package app.connect

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.gardatix.airmediaui.R

/** The connect screen's tabs, one DeviceFragment each, with the tab views that mark the selected one. */
class TabPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val tabs = mutableListOf<Pair<TabId, Int>>()

    fun addTab(tabId: TabId, titleResId: Int) {
        tabs.add(tabId to titleResId)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment = DeviceFragment.newInstance(tabs[position].first.value)

    fun getSelectedTabView(position: Int, context: Context): View = tabView(position, context, true)

    fun getUnselectedTabView(position: Int, context: Context): View = tabView(position, context, false)

    private fun tabView(position: Int, context: Context, selected: Boolean) = TextView(context).apply {
        setText(tabs[position].second)
        gravity = Gravity.CENTER
        setTypeface(typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        setTextColor(ContextCompat.getColor(context, if (selected) R.color.accent else R.color.rdx_text_secondary))
    }
}
