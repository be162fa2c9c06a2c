package com.gardatix.airmediaui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.approval.ApprovalOptionsFragment
import app.canvas.ApprovalPolicy
import app.connect.ConnectFragment
import app.connection.ConnectionRepository
import app.device.DeviceStateMachine
import app.prefs.AppLogger
import app.ui.container.ContainerFragment
import app.ui.username.UserNameFragment
import auth.AuthFragment
import com.gardatix.airmediaui.ui.HomeActivity
import diagnostics.DiagnosticsFragment
import map.MapFragment
import network.NetworkFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import ui.about.AboutFragment
import ui.feedback.FeedbackFragment
import ui.help.HelpFragment
import ui.licenses.LicensesFragment
import ui.privacy.PrivacyFragment
import ui.settings.SettingsFragment
import ui.support.SupportFragment
import wifi.WifiFragment
import java.time.Duration
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MenuTest {
    @After
    fun end() = endApp()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById<T>(id)!!

    private fun HomeActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** The menu's rows (ids of the menu layout) and the screen each opens. */
    private val menuRows = listOf<Pair<Int, KClass<out Fragment>>>(
        R.id.firstItemLayout to SettingsFragment::class,
        R.id.secondItemLayout to HelpFragment::class,
        R.id.thirdItemLayout to AboutFragment::class,
        R.id.fourthItemLayout to PrivacyFragment::class,
        R.id.fifthItemLayout to LicensesFragment::class,
        R.id.sixthItemLayout to FeedbackFragment::class,
        R.id.headerLayout to SupportFragment::class,
    )

    /** A text screen loads its asset, and the asset is there. */
    private fun assertShowsItsText(screen: Fragment) {
        val web = screen.view?.findViewById<WebView>(R.id.webView) ?: return
        val url = shadowOf(web).lastLoadedUrl!!
        assertTrue(url, url.startsWith("file:///android_asset/"))
        screen.requireContext().assets.open(url.removePrefix("file:///android_asset/")).close()
    }

    @Test
    fun onPhonesEachMenuButtonAndHomeCallbackOpensItsScreenAndBackReturns() {
        val home = startedHome()
        val container = home.screen() as ContainerFragment
        container.find<View>(R.id.menu_button).performClick()
        idle()
        val menu = home.screen() as MapFragment

        for ((row, screen) in menuRows) {
            menu.find<View>(row).performClick()
            idle()
            val shown = home.screen()
            assertTrue("$screen: $shown", screen.isInstance(shown))
            assertShowsItsText(shown!!)
            home.onBackPressed()
            idle()
            assertSame(menu, home.screen())
        }

        val callbacks = listOf<Pair<() -> Unit, KClass<out Fragment>>>(
            home::showSettingsScreen to SettingsFragment::class,
            home::showSupportScreen to SupportFragment::class,
            home::showDiagnosticsScreen to DiagnosticsFragment::class,
            home::showWifiScreen to WifiFragment::class,
            home::showAuthenticationScreen to AuthFragment::class,
            home::showNetworkScreen to NetworkFragment::class,
            home::showAboutScreen to AboutFragment::class,
        )
        for ((show, screen) in callbacks) {
            show()
            idle()
            assertTrue("$screen: ${home.screen()}", screen.isInstance(home.screen()))
            home.onBackPressed()
            idle()
            assertSame(menu, home.screen())
        }

        // the about screen shows the version and release date under their labels
        home.showAboutScreen()
        idle()
        val about = home.screen() as AboutFragment
        assertEquals(about.getVersionName(), about.find<TextView>(R.id.text_one).text.toString())
        assertEquals(about.getReleaseDate(), about.find<TextView>(R.id.text_two).text.toString())
        home.onBackPressed()
        idle()

        // the diagnostics switch shows the CPU and memory monitor, sampled while it is on
        home.showDiagnosticsScreen()
        idle()
        val diagnostics = home.screen() as DiagnosticsFragment
        val monitor = diagnostics.find<ViewGroup>(R.id.diagnostics_monitor)
        diagnostics.find<CompoundButton>(R.id.switch_toggle).isChecked = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, monitor.visibility)
        assertEquals(2, monitor.childCount)
        diagnostics.find<CompoundButton>(R.id.switch_toggle).isChecked = false
        assertEquals(View.GONE, monitor.visibility)
        home.onBackPressed()
        idle()

        home.onBackPressed()
        idle()
        assertSame(container, home.screen())
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun onTabletsTheMenuInTheDrawerOpensEachScreenBesideItAndBackReturns() {
        val home = startedHome()
        val container = home.screen() as ContainerFragment
        container.find<View>(R.id.menu_button).performClick()
        idle()
        val children = container.childFragmentManager
        val menu = children.findFragmentById(R.id.configuration_container) as MapFragment

        for ((row, screen) in menuRows) {
            menu.find<View>(row).performClick()
            idle()
            val shown = children.findFragmentById(R.id.content_container)
            assertTrue("$screen: $shown", screen.isInstance(shown))
            assertShowsItsText(shown!!)
            assertSame(menu, children.findFragmentById(R.id.configuration_container))
            home.onBackPressed()
            idle()
            assertTrue(children.findFragmentById(R.id.content_container) is ConnectFragment)
            assertSame(menu, children.findFragmentById(R.id.configuration_container))
        }
    }

    @Test
    fun settingsKeepThePresenterNameAndTheApprovalPolicy() {
        val home = startedHome()
        val preferences = GlobalContext.get().get<AppLogger>()
        val policy = GlobalContext.get().get<ConnectionRepository>()
        home.showSettingsScreen()
        idle()
        val settings = home.screen() as SettingsFragment
        val userNameValue = settings.find<TextView>(R.id.settings_user_name_value)
        val approvalValue = settings.find<TextView>(R.id.settings_approval_value)

        fun enterName(name: String) {
            settings.find<View>(R.id.settings_user_name).performClick()
            idle()
            val user = home.screen() as UserNameFragment
            user.find<EditText>(R.id.inputField).setText(name)
            user.find<View>(R.id.submitButton).performClick()
            idle()
            assertSame(settings, home.screen())
        }
        enterName("Alice's phone")
        assertEquals("Alice's phone", preferences.getString("userName"))
        assertEquals("Alice's phone", userNameValue.text.toString())
        // a blank name falls back to the device's own name
        enterName(" ")
        val deviceName = GlobalContext.get().get<DeviceStateMachine>().getUserName()
        assertEquals(deviceName, preferences.getString("userName"))
        assertEquals(deviceName, userNameValue.text.toString())

        settings.find<View>(R.id.settings_approval).performClick()
        idle()
        val options = home.screen() as ApprovalOptionsFragment
        options.find<RadioButton>(R.id.option_three_radio).isChecked = true
        assertEquals(ApprovalPolicy.AutoDeny, policy.getSelectedOption())
        home.onBackPressed()
        idle()
        assertSame(settings, home.screen())
        assertEquals(home.getString(R.string.delegation_auto_deny_title), approvalValue.text.toString())

        // opened again, the screen shows the saved choice
        settings.find<View>(R.id.settings_approval).performClick()
        idle()
        val again = home.screen() as ApprovalOptionsFragment
        assertTrue(again.find<RadioButton>(R.id.option_three_radio).isChecked)
        again.find<RadioButton>(R.id.option_one_radio).isChecked = true
        assertEquals(ApprovalPolicy.AskMe, policy.getSelectedOption())
        assertTrue(!again.find<RadioButton>(R.id.option_three_radio).isChecked)
    }
}
