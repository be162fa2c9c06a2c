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
}
