package com.gardatix.airmediaui

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.canvas.ApprovalPolicy
import app.connection.ConnectionRepository
import app.device.DeviceStateMachine
import app.session.ui.SessionListAdapter
import com.gardatix.airmediacore.utils.WifiListener
import com.gardatix.renvodex.sender.RenvoDexSender
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState
import f6.SocketConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import renvodex.presenting.PresentingFragment
import stubs.receiver.ReceiverStandIn
import java.io.File

/** The canvas session from the screens, against a receiver stand-in that tells of its canvas. */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CanvasSessionTest {
    private var receiver: ReceiverStandIn? = null

    @After
    fun stop() = endRealSender(receiver)

    @Test
    fun anAddressOpensTheCanvasSessionWhoseRequestsAndSessionListReachTheReceiver() {
        useRealSender()
        val receiver = startReceiver(canvas = true).also { receiver = it }
        val canvas = receiver.canvas()
        val context = RuntimeEnvironment.getApplication()
        File(context.filesDir, SocketConfig.RECEIVER_CERTS).apply { mkdirs() }.resolve("stand-in.pem").writeText(receiver.certificatePem())
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        GlobalContext.get().get<ConnectionRepository>().saveSelectedOption(ApprovalPolicy.AskMe)
        val home = startedHome()
        // the connectivity broadcast a device sends on registering for it
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        await { WifiListener.getConnectedState().value && RenvoDexSender.instance().initializationState == RenvoDexInitializationState.Initialized }

        home.showPresentationScreen()
        await { home.findViewById<EditText>(R.id.input) != null }
        home.findViewById<EditText>(R.id.input)!!.apply { setText("127.0.0.1") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        await { shadowOf(home).peekNextStartedActivityForResult() != null }
        home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.onActivityResult(555, Activity.RESULT_OK, grantedCapture())
        val self = GlobalContext.get().get<DeviceStateMachine>().name
        await { canvas.userNames() == listOf(self) }
        val text = { id: Int -> home.findViewById<TextView>(id)?.text.toString() }
        await { text(R.id.present_status_text) == home.getString(R.string.present_started) }
        assertEquals(home.getString(R.string.presenting_title), text(R.id.toolbar_title))

        val request = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.btn_approve) != null } }
        canvas.addPresenter("Ann", "AutoApprove")
        canvas.requestPresentation("Ann")
        await { request() != null }
        request()!!.findViewById<View>(R.id.btn_approve)!!.performClick()
        await { canvas.playerState("Ann") == "Playing" }
        canvas.addPresenter("Ben", "AutoApprove")
        canvas.requestPresentation("Ben")
        await { request() != null }
        request()!!.findViewById<View>(R.id.btn_reject)!!.performClick()
        await { canvas.isDenied("Ben") }

        val container = home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        (container.childFragmentManager.findFragmentById(R.id.content_container) as PresentingFragment).binding.headline.performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        await { list()?.adapter?.itemCount == 3 }
        val row = { name: String -> list()!!.let { l -> (0 until l.childCount).map { (l.getChildViewHolder(l.getChildAt(it)) as SessionListAdapter.SessionViewHolder).viewBinding } }
            .firstOrNull { it.detailView.text.endsWith(name) } }
        await { row("Ann") != null }
        row("Ann")!!.thirdButton.performClick()
        await { canvas.isFullScreen("Ann") }
        row("Ann")!!.fourthButton.performClick()
        await { canvas.isMuted("Ann") }
        row("Ann")!!.secondButton.performClick()
        await { canvas.playerState("Ann") == "Stopped" && row("Ann")!!.secondButton.text == home.getString(R.string.PLAY_LABEL) }
        row("Ann")!!.secondButton.performClick()
        await { canvas.playerState("Ann") == "Playing" }
        row("Ann")!!.firstButton.performClick()
        await { canvas.playerState("Ann") == "Stopped" }
        // the own row stops the sender's stream, and with it the receiver shows the user stopped
        row(self)!!.secondButton.performClick()
        await { canvas.playerState(self) == "Stopped" }
    }
}
