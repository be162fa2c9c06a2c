/*
 * Turns a Unit callback into a call to launchWithScreenPosition on the held HomeActivity.
 */
package com.gardatix.airmediaui.ui

class SecondEventHandler(private val activity: HomeActivity) : (Unit) -> Unit {
    override fun invoke(p1 : Unit) {
        activity.launchWithScreenPosition()
    }
}
