package com.gardatix.airmediaui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.gardatix.airmediaui.ui.HomeActivity
import com.gardatix.airmediaui.ui.RedirectActivity
import com.gardatix.airmediaui.ui.SplashScreen
import com.gardatix.renvodex.sender.RenvoDexSender
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import app.prefs.AppLogger
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import stubs.receiver.ReceiverStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ScreenSharingDeepLinkTest {
    private var receiver: ReceiverStandIn? = null
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun realSender() = useRealSender()

    @After
    fun stop() {
        home?.pause()?.stop()?.destroy()
        endRealSender(receiver)
    }

    /** Opens the link from a cold start (the home screen closed): the redirect, the splash, the home screen. */
    private fun openLink(link: String): HomeActivity {
        home?.pause()?.stop()?.destroy()
        home = null
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities() // the screen capture asked for before
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val toSplash = shadowOf(redirect).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, toSplash.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreen::class.java, toSplash).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        return home!!.get()
    }

    /** Grants the screen capture the link's connection asks for (once per sender). */
    private fun grantCapture(home: HomeActivity) {
        await { shadowOf(home).peekNextStartedActivityForResult() != null || RenvoDexSender.instance().screenCapturePermissionState == RenvoDexScreenCapturePermission.Acquired }
        if (shadowOf(home).nextStartedActivityForResult != null) {
            home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.onActivityResult(555, Activity.RESULT_OK, grantedCapture())
        }
    }

    private fun shown(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(id) != null }?.findViewById<TextView>(id)

    @Test
    fun aLinkConnectsWithItsCodeAWrongCodeIsRefusedAndALinkWithoutAnAddressIsNot() {
        receiver = startReceiver(code = "1357")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        GlobalContext.get().get<AppLogger>().apply { putBoolean("TermsAndConditions", true); putBoolean("SessionDelegation", true) }
        HomeActivity.isRunning = false // a home screen that an earlier test left open

        var screen = openLink("renvodex://?code=1357")
        await { shown(R.id.alertHeader) != null }
        assertEquals(screen.getString(R.string.EMPTY_URL_ALERT_TITLE), shown(R.id.alertHeader)!!.text.toString())

        screen = openLink("renvodex://127.0.0.1?code=2468")
        grantCapture(screen)
        await { shown(R.id.dialog_title) != null }
        assertEquals(screen.getString(R.string.error_title), shown(R.id.dialog_title)!!.text.toString())
        assertNull(receiver!!.channel().username())

        screen = openLink("renvodex://127.0.0.1?code=1357")
        grantCapture(screen)
        await { receiver!!.channel().username() != null }
        await { screen.findViewById<EditText>(R.id.input) == null } // the address screen closed
        assertNull(shown(R.id.etPassCode))
    }
}
