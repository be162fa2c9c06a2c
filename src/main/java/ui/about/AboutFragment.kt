/*
 * Shows an about screen with the app's version name, and returns to the previous screen from the
 * toolbar icon or the back key. The view model comes from Koin and is asked for library sessions
 * when the views are set up.
 */
package ui.about

import android.content.pm.PackageManager
import app.databinding.ScreenOneBinding
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import device.info.RenvoDexServiceVersion as LibraryVersion

class AboutFragment : BaseBindingFragment<ScreenOneBinding, AboutViewModel>(), BaseActivity.BackHandler {

    companion object {
        @JvmStatic
        fun newInstance(): AboutFragment = AboutFragment()
    }

    override val viewModel: AboutViewModel by viewModel()

    /**
     * Returns true only when a back-stack entry was popped, so the activity handles back
     * otherwise.
     */
    override fun handleBackPress(): Boolean = popBack()

    override fun getLayoutId() = R.layout.screen_one
    override fun initObservers() {
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupViews() {
        getItems()

        binding.toolbar.iconView.setOnClickListener { popBack() }

        binding.textOne.text = getVersionName()
        binding.textTwo.text = getReleaseDate()
    }

    fun popBack(): Boolean {
        return parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Falls back to an empty string when the package is not found or has no version name.
     */
    fun getVersionName(): String {
        val version = try {
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        return version
    }

    fun getReleaseDate(): String {
        return "Monday, February 12, 2024"
    }

    fun getItems(): List<LibraryVersion> {
        return viewModel.getSessions()
    }
}
