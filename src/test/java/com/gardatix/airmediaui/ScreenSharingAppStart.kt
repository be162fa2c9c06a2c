package com.gardatix.airmediaui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardatix.airmediaui.ui.HomeActivity
import com.gardatix.airmediaui.ui.SplashScreen
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The screen-sharing app's start (README "Start"): its Application, the splash screen, the home screen
 * and its first screen, printing the texts each one shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ScreenSharingAppStart {
    @After
    fun end() = endApp()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        println("SplashScreen shows: " + texts(splash.window.decorView))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = home.supportFragmentManager.findFragmentById(R.id.fragment_container)
        println("HomeActivity shows ${screen?.javaClass?.name}: " + texts(screen!!.requireView()))
    }
}
