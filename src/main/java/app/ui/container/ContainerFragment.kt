/*
 * Hosts a drawer layout with two child containers: a content container that shows the connect or
 * presenting screen, and a configuration container that shows the map screen inside the drawer.
 * Each navigation call swaps a fragment into one container through the child fragment manager, but
 * only while this fragment is added. A fresh view with no saved state starts on the connect
 * screen. The menu button loads the map screen and opens the drawer, and a back-stack listener
 * closes the drawer once no map fragment is left. Titles reach the toolbar through the view
 * model's live data.
 */
package app.ui.container

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import renvodex.presenting.PresentingFragment
import app.connect.ConnectFragment
import app.databinding.NavDrawerBinding
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity
import logging.Logger2
import map.MapFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

class ContainerFragment : BaseBindingFragment<NavDrawerBinding, TitleViewModel>(), BaseActivity.BackHandler,
    ScreenNavigator {

    /**
     * Set in onAttach. It is used only when the view has no drawer layout, to ask the host
     * activity to open its menu.
     */
    private var callback: WeakReference<ActivityCallbacks>? = null

    /**
     * Kept so that setupDrawer can remove the earlier listener before it adds a new one, so
     * repeated setups never stack listeners.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.nav_drawer
    }

    override val viewModel: TitleViewModel by viewModel()

    fun setupListeners() {
        // Drawer setup is skipped when the layout has no drawer_layout view.
        view?.findViewById<DrawerLayout>(R.id.drawer_layout)?.let { setupDrawer(it) }

        this.let { fragment ->
            val menuBtn = requireView().findViewById<View>(R.id.toolbar)
                .findViewById<AppCompatImageView>(R.id.menu_button)

            // With a drawer, the click first loads the map screen into the configuration container
            // and then opens the drawer from the start edge. Without a drawer, it falls back to
            // the activity's menu, and does nothing if the activity reference has been cleared.
            menuBtn.setOnClickListener {
                fragment.view?.findViewById<DrawerLayout>(R.id.drawer_layout)?.let {
                    fragment.navigateToConfigurationScreen()
                    it.openDrawer(Gravity.START)
                } ?: fragment.callback?.get()?.openMenu()
            }

            // Bound to viewLifecycleOwner, so title updates stop with the view. Each posted title
            // replaces the toolbar title text.
            fragment.viewModel.titleLiveData.observe(viewLifecycleOwner) { title ->
                fragment.requireView().findViewById<View>(R.id.toolbar)
                    .findViewById<AppCompatTextView>(R.id.toolbar_title)
                    .setText(title)
            }
        }

    }

    override fun navigateToConnectScreen() {
        val fragment = ContainerFragment::class.java.simpleName

        Logger2.e(fragment, "navigateToConnectScreen")

        // The childFragmentManager getter throws when the fragment has no host, so the swap runs
        // only while the fragment is added. Otherwise the request is logged and dropped.
        if (isAdded) {
            swapFragment(
                fragment = ConnectFragment.newInstance(),
                containerId = R.id.content_container,
                true,
                false,
                fragmentManager = childFragmentManager,
            )
        } else Logger2.e(fragment, "navigateToConnectScreen ContainerFragment not added")
    }

    override fun navigateToPresentationScreen() {
        val fragment = ContainerFragment::class.java.simpleName

        Logger2.e(fragment, "navigateToPresentationScreen")
        if (isAdded) {
            swapFragment(
                fragment = PresentingFragment.newInstance(),
                containerId = R.id.content_container,
                true,
                false,
                fragmentManager = childFragmentManager,
            )
        } else Logger2.e(fragment, "navigateToPresentationScreen ContainerFragment not added")
    }

    override fun handleBackPress(): Boolean {
        // The configuration container is checked first, so while a map screen is shown it takes
        // the back press ahead of the content screen.
        val currentContent =
            childFragmentManager.findFragmentById(R.id.configuration_container)
                ?: childFragmentManager.findFragmentById(R.id.content_container)
        // Returns false when the front child is missing or is not a BackHandler, which leaves the
        // back press to the caller.
        return if (currentContent is BaseActivity.BackHandler) currentContent.handleBackPress()
        else false // we didn't handle BackPress
    }

    override fun navigateToConfigurationScreen() {
        val fragment = ContainerFragment::class.java.simpleName

        Logger2.e(fragment, "navigateToConfigurationScreen")
        if (isAdded) {
            swapFragment(
                fragment = MapFragment.newInstance(),
                containerId = R.id.configuration_container,
                true,
                false,
                fragmentManager = childFragmentManager,
            )
        } else Logger2.e(fragment, "navigateToConfigurationScreen ContainerFragment not added")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        Logger2.e(ContainerFragment::class.java.simpleName, "onAttach")
        // Any host that does not implement ActivityCallbacks makes the attach fail.
        if (context is ActivityCallbacks) callback = WeakReference(context)
        else throw RuntimeException("Activity is not of type - IMapActivityCallback")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a fresh creation loads the connect screen. After recreation, the child fragment
        // manager restores its own fragments, and swapping again would replace them.
        savedInstanceState ?: navigateToConnectScreen()
    }

    override fun initObservers() {
        Logger2.e(ContainerFragment::class.java.simpleName, "init")

        retainInstance = true
        // setupListeners calls requireView and uses viewLifecycleOwner, so it needs the view to
        // exist when this runs.
        setupListeners()
    }

    fun setupDrawer(drawerLayout: DrawerLayout) {
        // lock the drawer closed; it is only opened from the menu button
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val fragmentManager = childFragmentManager
        // Removes the listener from a previous setup before a new one is registered.
        backStackListener?.let { fragmentManager.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener {
            // Runs on every child back-stack change, not only when the map screen is popped.
            ContainerFragment.closeDrawerIfEmpty(
                fragmentManager,
                drawerLayout
            )
        }
        backStackListener = listener
        fragmentManager.addOnBackStackChangedListener(listener)

    }

    override fun showTitle(title: String) {
        viewModel.setTitle(SpannableStringBuilder(title))
    }

    override fun showStyledTitle(title: SpannableStringBuilder) {
        viewModel.setTitle(title)
    }

    companion object {

        // closes the drawer once no MapFragment is left in the child fragments
        private fun closeDrawerIfEmpty(
            fragmentManager: FragmentManager,
            drawerLayout: DrawerLayout,
        ) {
            // For example, after back removes the last MapFragment, the filtered list is empty and
            // the drawer closes. If any MapFragment remains, the drawer is left as it is.
            fragmentManager.fragments.filterIsInstance<MapFragment>()
                .let { mapFragments ->
                    if (mapFragments.isEmpty()) {
                        drawerLayout.closeDrawer(Gravity.START)
                    }
                }
        }

        @JvmStatic
        fun newInstance(): ContainerFragment {
            return ContainerFragment()
        }
    }
}
