package com.gardatix.airmediaui

import android.app.Activity
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.renvodex.RenvoDexManager
import android.widget.TextView
import app.prefs.AppLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import stubs.receiver.ReceiverStandIn
import com.gardatix.renvodex.sender.RenvoDexSender
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition

@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AddressEntryTest {
    private var receiver: ReceiverStandIn? = null

    @Before
    fun realSender() = useRealSender()

    @After
    fun stop() = endRealSender(receiver)

    private fun typeAddress(home: Activity, address: String) {
        val input = home.findViewById<EditText>(R.id.input)!!
        input.setText(address)
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** Types the address and grants the screen capture the sender asks for. */
    private fun connectByAddress(address: String): Activity {
        val home = startedHome()
        // the home screen initializes the sender; an address is typed once that is done
        await { RenvoDexSender.instance().initializationState == RenvoDexInitializationState.Initialized }
        home.showPresentationScreen()
        await { home.findViewById<EditText>(R.id.input) != null }
        typeAddress(home, address)
        val sender = RenvoDexSender.instance()
        await { shadowOf(home).peekNextStartedActivityForResult() != null || sender.screenCapturePermissionState == RenvoDexScreenCapturePermission.Acquired }
        if (shadowOf(home).nextStartedActivityForResult != null) { // the screen-capture request, answered as granted
            home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
                .onActivityResult(555, Activity.RESULT_OK, grantedCapture())
        }
        return home
    }

    @Test
    fun anInvalidAddressIsRefusedAndAValidOneConnectsToTheReceiverThroughTheSender() {
        val home = startedHome()
        home.showPresentationScreen()
        await { home.findViewById<EditText>(R.id.input) != null }
        typeAddress(home, "no such receiver!")
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.EMPTY_URL_ALERT_TITLE), alert.findViewById<TextView>(R.id.alertHeader)!!.text.toString())
        assertEquals(null, shadowOf(home).peekNextStartedActivityForResult())

        receiver = startReceiver()
        connectByAddress("127.0.0.1")
        val userName = GlobalContext.get().get<AppLogger>().getString("userName")
        await { receiver!!.channel().username() != null }
        assertEquals(userName, receiver!!.channel().username())
    }

    @Test
    fun aReceiverThatAsksForAPasscodeGetsItFromThePasscodeDialog() {
        receiver = startReceiver(code = "1234")
        connectByAddress("127.0.0.1")
        // the progress HUD may show after the passcode dialog: look through every shown dialog
        val passcodeDialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<EditText>(R.id.etPassCode) != null } }
        await { passcodeDialog() != null }
        val dialog = passcodeDialog()!!
        dialog.findViewById<EditText>(R.id.etPassCode)!!.setText("1234")
        dialog.findViewById<android.view.View>(R.id.btnConfirm)!!.performClick()
        await { receiver!!.channel().username() != null }
    }

    /** Presses the notification's position action; the home screen it reopens shows the choice of positions. */
    private fun pressPositionAction(home: Activity): ListView {
        shadowOf(home).clearNextStartedActivities()
        pressNotificationAction("view")
        await { shadowOf(home).peekNextStartedActivity() != null }
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, shadowOf(home).nextStartedActivity)
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    @Test
    fun theNotificationsPositionActionOffersThePositionsAndMovesTheReceiversScreen() {
        receiver = startReceiver()
        val home = connectByAddress("127.0.0.1")
        val manager = GlobalContext.get().get<RenvoDexManager>()
        val before = receiver!!.channel().screenPosition()
        var positions = pressPositionAction(home)
        assertEquals(0, positions.checkedItemPosition) // full screen
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, receiver!!.channel().screenPosition()) // dismissed: nothing is sent

        positions = pressPositionAction(home)
        positions.performItemClick(null, 4, 4) // lower right
        await { manager.getScreenPosition() == RenvoDexScreenPosition.LowerRight }
        assertEquals(RenvoDexScreenPosition.LowerRight.value, receiver!!.channel().screenPosition())
    }
}
