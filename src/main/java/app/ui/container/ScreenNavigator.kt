/*
 * Navigation and title contract for the container screen. showPresentingScreen defaults to a plain
 * call to navigateToPresentationScreen.
 */
package app.ui.container

import android.text.SpannableStringBuilder

interface ScreenNavigator {
    fun navigateToConnectScreen()
    fun showTitle(title: String)
    fun navigateToPresentationScreen()
    fun showStyledTitle(title: SpannableStringBuilder)
    fun navigateToConfigurationScreen()
    /** Brings the presenting screen to the front. */
    fun showPresentingScreen() = navigateToPresentationScreen()
}
