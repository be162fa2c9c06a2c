/*
 * Removes titles and turns activity and dialog windows fullscreen through one shared Window
 * helper.
 */
package com.gardatix.renvodex.utilities.extensions

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Hides both bars, lays content out beneath them, and keeps them hidden until the user swipes.
 */
@Suppress("DEPRECATION")
private fun Window.makeFullscreen() {
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE
}

fun Activity.requestNoTitle() {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
}

fun Dialog.requestNoTitle() {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
}

fun Activity.makeFullscreen() {
    window.makeFullscreen()
}

fun Dialog.makeFullscreen() {
    // A dialog whose window is null is left unchanged.
    window?.makeFullscreen()
}
