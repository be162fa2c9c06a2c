/*
 * Adds nothing to BaseViewModel; ToggleFragment obtains it through Koin's getViewModel.
 */
package ui.fragment

import app.presentation.BaseViewModel

class SettingsViewModel : BaseViewModel()
