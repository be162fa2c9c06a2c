/*
 * Shows the splash layout and, after three seconds in the foreground, opens HomeActivity with the
 * extras this screen was started with, then finishes.
 */
package com.gardatix.airmediaui.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import com.gardatix.airmediaui.R
import logging.Logger2 as Logger

class SplashScreen : BaseActivity() {
    override fun getFragmentContainerId(): Int {
        return 0
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so hideRunnable runs on that
     * thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orientation = resources.configuration.orientation
        if (resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        setContentView(R.layout.splash_screen)
    }

    override fun onPause() {
        super.onPause()
        // Leaving before the delay ends cancels the pending jump, and each onResume posts a fresh
        // 3000 ms delay, so the timer restarts.
        handler.removeCallbacks(hideRunnable)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(hideRunnable, 3000)
        Logger.log(SplashScreen::class.java.simpleName, "Launched SplashScreen")
    }

    private val hideRunnable = Runnable {
        // Skips the launch if the activity is already closing.
        if (!isFinishing) {
            val target = HomeActivity::class.java
            // Copies the incoming extras, such as RENVODEX_INFO from RedirectActivity, onto the
            // HomeActivity intent.
            val intent = Intent(applicationContext, target).putExtras(this@SplashScreen.intent)
            startActivity(intent)
            finish()
        }
    }
}
