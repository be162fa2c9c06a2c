/*
 * Turns a Unit callback into a call to restartActivity on the held HomeActivity.
 */
package com.gardatix.airmediaui.ui

class FirstEventHandler(private val activity: HomeActivity) : (Unit) -> Unit {
    override fun invoke(p1 : Unit) {
        activity.restartActivity()
    }
}
