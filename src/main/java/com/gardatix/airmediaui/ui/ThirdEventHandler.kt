/*
 * Turns a Unit callback into a call to navigateToSessionScreen on the held HomeActivity.
 */
package com.gardatix.airmediaui.ui

class ThirdEventHandler(private val activity: HomeActivity) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        activity.navigateToSessionScreen()
    }
}
