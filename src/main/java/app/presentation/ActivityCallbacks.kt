package app.presentation

/** What the screens ask of the activity that hosts them. */
interface ActivityCallbacks {
    fun showAboutScreen()
    fun showDeviceListScreen()
    fun showSettingsScreen()
    fun showPresentationScreen()
    fun showSupportScreen()
    fun showDiagnosticsScreen()
    fun showHomeScreen()
    fun showSessionDelegationScreen()
    fun showSessionScreen()
    fun showWifiScreen()
    fun showAuthenticationScreen()
    fun showNetworkScreen()
    fun openMenu()
    fun showHelp()
    fun showPrivacy()
    fun showLicenses()
    fun showFeedback()
    fun openTermsOfUse()

    // the same screens under the names the first run, the menu and the device lists ask for them
    fun onTermsAccepted() = showSessionDelegationScreen()
    fun onSessionDelegationConfirmed() = showHomeScreen()
    fun onNavigateRequested() = showPresentationScreen()
    fun navigateToSessionControlView() = showSessionScreen()
    fun openPrivacyPolicy() = showPrivacy()
    fun showAbout() = showAboutScreen()
    fun showSettings() = showSettingsScreen()
    fun showSupport() = showSupportScreen()
}
