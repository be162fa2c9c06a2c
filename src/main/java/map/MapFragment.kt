/*
 * Menu screen with a close button and seven entries, each leading to a different destination
 * (settings, help, about, privacy, licenses, feedback, support). On tablets, chosen from a boolean
 * resource, an entry puts a new panel fragment into the shared fragment container of the parent
 * fragment manager. On phones it asks the hosting activity, through ActivityCallbacks, to show
 * that destination. onAttach must store the activity callback before any click can reach it.
 * initObservers wires the listeners, and onDestroyView empties the view cache that
 * findCachedViewById fills.
 */
package map

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.databinding.ScreenThreeBinding
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ui.about.AboutFragment
import ui.feedback.FeedbackFragment
import ui.help.HelpFragment
import ui.licenses.LicensesFragment
import ui.privacy.PrivacyFragment
import ui.settings.SettingsFragment
import ui.support.SupportFragment
import java.lang.ref.WeakReference

class MapFragment : BaseBindingFragment<ScreenThreeBinding, MapViewModel>(),
    BaseActivity.BackHandler {

    /**
     * Obtained through Koin on first access; LazyThreadSafetyMode.NONE has no locking, so the
     * first read must come from a single thread.
     */
    override val viewModel: MapViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MapViewModel>()
    }
    override fun getLayoutId(): Int = AppResources.LayoutIds.mapFragment
    /**
     * Held weakly so the fragment does not keep the activity alive; null before onAttach, and
     * get() can return null once the activity is gone.
     */
    private var callback: WeakReference<ActivityCallbacks>? = null
    /**
     * Maps a view id to its found View; cleared in onDestroyView so views from a destroyed
     * hierarchy are not handed out again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        // JvmStatic exposes newInstance as a static method to Java callers.
        @JvmStatic
        fun newInstance(): MapFragment = MapFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ActivityCallbacks, otherwise attaching fails with a
        // RuntimeException and the fragment cannot be used there.
        if (context is ActivityCallbacks) {
            callback = WeakReference(context)
        } else {
            throw RuntimeException("Activity is not of type - IMapActivityCallback")
        }
    }

    private fun closeFragment(view: View) {
        // Pops the parent manager's back stack synchronously; whether anything was popped is
        // ignored here.
        this.parentFragmentManager.popBackStackImmediate()
    }

    private fun dispatchCallbackAbout(view: View) {
        // The safe calls turn the click into a no-op when no callback was stored or the activity
        // has been collected; the other dispatch methods follow the same pattern.
        callback?.get()?.showAbout()
    }

    private fun dispatchCallbackPrivacy(view: View) {
        callback?.get()?.showPrivacy()
    }

    private fun dispatchCallbackLicenses(view: View) {
        callback?.get()?.showLicenses()
    }

    private fun dispatchCallbackFeedback(view: View) {
        callback?.get()?.showFeedback()
    }

    private fun dispatchCallbackSupport(view: View) {
        callback?.get()?.showSupport()
    }

    private fun dispatchCallbackSettings(view: View) {
        callback?.get()?.showSettings()
    }

    private fun dispatchCallbackHelp(view: View) {
        callback?.get()?.showHelp()
    }

    private fun openPanelSettings(view: View) {
        // Each click creates a fresh panel and hands it to swapFragment for the shared container
        // in the parent manager, with animation off; the other openPanel methods differ only in
        // the panel they create.
        swapFragment(
            SettingsFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelHelp(view: View) {
        swapFragment(
            HelpFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelAbout(view: View) {
        swapFragment(
            AboutFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelPrivacy(view: View) {
        swapFragment(
            PrivacyFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelLicenses(view: View) {
        swapFragment(
            LicensesFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelFeedback(view: View) {
        swapFragment(
            FeedbackFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    private fun openPanelSupport(view: View) {
        swapFragment(
            SupportFragment.newInstance(),
            AppResources.Ids.fragmentContainer,
            animate = false,
            fragmentManager = parentFragmentManager
        )
    }

    /**
     * Only click listeners are set up here; nothing from the view model is observed.
     */
    override fun initObservers() {
        setupClickListeners()
    }

    /**
     * Must run after the view exists: findCachedViewById returns null without a view, and the
     * non-null cast of the close button would then throw.
     */
    private fun setupClickListeners() {
        (findCachedViewById(AppResources.Ids.closeButton) as AppCompatImageView).setOnClickListener { view ->
            closeFragment(view)
        }

        // Tablets show the panels in place; phones let the activity handle navigation
        if (resources.getBoolean(AppResources.Bools.isTablet)) {
            // Rows map as three to settings, five to help, two to about, one to privacy, seven to
            // licenses, four to feedback and eight to support.
            binding.layoutThree.setOnClickListener {
                openPanelSettings(it)
            }
            binding.layoutFive.setOnClickListener {
                openPanelHelp(it)
            }
            binding.layoutTwo.setOnClickListener {
                openPanelAbout(it)
            }
            binding.layoutOne.setOnClickListener {
                openPanelPrivacy(it)
            }
            binding.layoutSeven.setOnClickListener {
                openPanelLicenses(it)
            }
            binding.layoutFour.setOnClickListener {
                openPanelFeedback(it)
            }
            binding.layoutEight.setOnClickListener {
                openPanelSupport(it)
            }
        } else {
            // Same row-to-destination mapping as the tablet branch, but navigation goes through
            // the activity callback.
            binding.layoutThree.setOnClickListener {
                dispatchCallbackSettings(it)
            }
            binding.layoutFive.setOnClickListener {
                dispatchCallbackHelp(it)
            }
            binding.layoutTwo.setOnClickListener {
                dispatchCallbackAbout(it)
            }
            binding.layoutOne.setOnClickListener {
                dispatchCallbackPrivacy(it)
            }
            binding.layoutSeven.setOnClickListener {
                dispatchCallbackLicenses(it)
            }
            binding.layoutFour.setOnClickListener {
                dispatchCallbackFeedback(it)
            }
            binding.layoutEight.setOnClickListener {
                dispatchCallbackSupport(it)
            }
        }

    }

    private fun tryPopBack(): Boolean {
        // True only when the parent back stack had an entry to pop.
        return parentFragmentManager.popBackStackImmediate()
    }

    /**
     * The back press is handled by popping the parent back stack.
     */
    override fun handleBackPress(): Boolean {
        return tryPopBack()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass teardown, dropping every cached View of the destroyed
        // hierarchy.
        clearViews()
    }
    override fun findCachedViewById(id: Int): View? {
        // The return null inside the lambda leaves the whole function before anything is stored.
        // For example, while view is null, the lookup returns null, nothing is cached, and the
        // same id is searched again on the next call.
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }
}
