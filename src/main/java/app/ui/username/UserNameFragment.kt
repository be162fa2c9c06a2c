/*
 * Screen for editing a stored user name. Setup runs through initObservers into initViews, which
 * fills the input from the "userName" preference and wires the submit, clear, toolbar-title and
 * text-change handlers. Submitting saves the text and then pops the fragment. Back press and the
 * toolbar title only pop, without saving.
 */
package app.ui.username

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.databinding.EditFieldBinding
import app.prefs.AppLogger
import app.device.DeviceStateMachine as DeviceInfo
import app.util.FlowBinder
import logging.Logger2
import app.presentation.BaseBindingFragment
import com.gardatix.airmediaui.AppResources
import com.gardatix.airmediaui.ui.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserNameFragment :
    BaseBindingFragment<EditFieldBinding, EditFieldViewModel>(), BaseActivity.BackHandler {
    override fun getLayoutId(): Int = AppResources.LayoutIds.editField
    override val viewModel: EditFieldViewModel by viewModel()

    private val preferences: AppLogger by inject()
    private val defaultValues: DeviceInfo by inject()

    /**
     * All view setup happens here, whenever the base class invokes this hook.
     */
    override fun initObservers() {
        initViews()
    }

    fun initViews() {
        showUserName()
        setupNextButton()
        setupTextWatcher()
        setupBackButton()
    }

    private fun setupTextWatcher() {
        bindingObject.inputField.addTextChangedListener(createTextWatcher())
        bindingObject.iconView.setOnClickListener { onClearClick(it) }
    }

    private fun setupBackButton() {
        bindingObject.toolbar.titleText.setOnClickListener { onBackClick(it) }
    }

    private fun setupNextButton() {
        bindingObject.submitButton.setOnClickListener { onNextClick(it) }
    }

    private fun saveUserName() {
        var userName = bindingObject.inputField.text.toString()
        // Blank input, such as "   ", is never stored; the name from defaultValues is saved
        // instead.
        if (userName.isBlank()) userName = defaultValues.getUserName()
        preferences.putString("userName", userName)
        Logger2.log(UserNameFragment::class.java.simpleName, "UserName ->${userName}")
    }

    private fun showUserName() {
        val savedUserName = getSavedUserName()
        // A null or empty saved name displays "Presenter_Device", which differs from the fallback
        // that saveUserName stores.
        val currentUserName = if (savedUserName.isNullOrEmpty()) "Presenter_Device" else savedUserName
        bindingObject.inputField.setText(currentUserName)
    }

    private fun getSavedUserName(): String? = preferences.getString("userName")

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            /**
             * The clear icon shows only while the field has text: typing "a" shows it, and
             * deleting that last character hides it.
             */
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    bindingObject.iconView.visibility = View.VISIBLE
                } else {
                    bindingObject.iconView.visibility = View.GONE
                }
            }
        }
    }

    private fun onBackClick(v: View) {
        popBackStack()
    }

    private fun onClearClick(v: View) {
        bindingObject.inputField.setText("")
        bindingObject.iconView.visibility = View.GONE
    }

    private fun onNextClick(v: View) {
        saveUserName()
        popBackStack()
    }

    /**
     * The keyboard is hidden only while a context is attached. The return value reports whether
     * popBackStackImmediate actually popped an entry.
     */
    fun popBackStack(): Boolean {
        context?.let { FlowBinder.hideKeyboard(it, bindingObject.inputField) }
        return parentFragmentManager.popBackStackImmediate()
    }

    companion object {
        @JvmStatic
        fun newInstance() = UserNameFragment()
    }

    /**
     * Reports the back press as handled only when an entry was popped; the edited name is not
     * saved.
     */
    override fun handleBackPress(): Boolean {
        return popBackStack()
    }
}
