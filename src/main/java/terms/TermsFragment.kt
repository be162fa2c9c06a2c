package terms

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.BaseActivity
import app.prefs.AppLogger
import logging.Logger2
import app.databinding.ScreenTwoBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.presentation.ActivityCallbacks
import app.presentation.BaseBindingFragment
import java.lang.ref.WeakReference

/** Fragment to display terms and conditions */
class TermsFragment : BaseBindingFragment<ScreenTwoBinding, TermsViewModel>(), BaseActivity.BackHandler {
  override val viewModel: TermsViewModel by viewModel()
  override fun getLayoutId(): Int = R.layout.screen_two
  private val viewCache: MutableMap<Int, View?> = mutableMapOf()

  /** App logger instance */
  private val preferences: AppLogger by inject()

  private val touKey = "examplecorp-apps-tou"
  private var activityCallback: WeakReference<ActivityCallbacks>? = null
  private val termsState = TermsAndConditions(false, false)

  companion object {
    /** Terms file name */
    const val TOU_NAME = "examplecorp-apps-tou"

    /** Asset file path */
    const val TOU_ASSET_PATH = "file:///android_asset/$TOU_NAME.txt"

    /** Creates a new fragment instance */
    @JvmStatic fun newInstance() = TermsFragment()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is ActivityCallbacks) {
      activityCallback = WeakReference(context)
    } else {
      throw RuntimeException("Activity is not of type - IMapActivityCallback")
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun initObservers() {
    setupViews()
  }

  override fun handleBackPress(): Boolean {
    // Close the activity when back is pressed
    requireActivity().finish()
    return true
  }

  override fun clearViews() {
    viewCache.clear()
  }

  override fun findCachedViewById(id: Int): View? {
    return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
  }

  private fun setupViews() {
    bindingObject.apply {
      /** Underline the Privacy and Terms texts */
      underlineText(textThree)
      underlineText(textTwo)

      /** Setup clicks */
      textThree.setOnClickListener { onTermsClicked(it) }
      textTwo.setOnClickListener { onPrivacyClicked(it) }
      button.setOnClickListener { onAgreeClicked(it) }
    }
  }

  /** Callback onclick for terms and conditions */
  private fun onTermsClicked(view: View) {
    activityCallback?.get()?.openTermsOfUse()
    termsState.terms = true
  }

  /** Callback onclick for privacy policy */
  private fun onPrivacyClicked(view: View) {
    activityCallback?.get()?.openPrivacyPolicy()
    termsState.conditions = true
  }

  /** Called when user accepts the terms and conditions */
  private fun onAgreeClicked(view: View) {
    Logger2.e(TermsFragment::class.java.simpleName, "AgreeButton clicked -> ")
    preferences.putBoolean("TermsAndConditions", true)
    activityCallback?.get()?.onTermsAccepted()
  }

  /** Sets the underline flag on the text */
  fun underlineText(view: TextView) {
    view.paintFlags = (view.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
  }
}
