package com.gardatix.airmediaui

import android.os.Looper
import app.approval.SessionDelegationFragment
import app.canvas.ApprovalPolicy
import app.connect.ConnectFragment
import app.connection.ConnectionRepository
import app.ui.container.ContainerFragment
import com.gardatix.airmediaui.ui.HomeActivity
import com.gardatix.airmediaui.ui.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import terms.TermsFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FirstRunTest {
    @After
    fun end() = endApp()

    private fun HomeActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun firstRunGoesFromTermsThroughDelegationToTheDeviceListsAndIsSkippedOnceDone() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.screen() is TermsFragment)

        home.findViewById<android.view.View>(R.id.button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.screen() is SessionDelegationFragment)

        home.findViewById<android.widget.RadioButton>(R.id.option_two_radio)!!.isChecked = true
        home.findViewById<android.view.View>(R.id.action_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val container = home.screen()
        assertTrue(container is ContainerFragment)
        assertTrue(container!!.childFragmentManager.findFragmentById(R.id.content_container) is ConnectFragment)
        assertEquals(ApprovalPolicy.AutoApprove, GlobalContext.get().get<ConnectionRepository>().getSelectedOption())

        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.screen() is ContainerFragment)
    }
}
