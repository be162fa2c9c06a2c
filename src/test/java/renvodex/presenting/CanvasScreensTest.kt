package renvodex.presenting

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.canvas.ApprovalPolicy
import app.canvas.session.CanvasUseCase
import app.connection.ConnectionRepository
import app.device.DeviceStateMachine
import app.prefs.AppLogger
import app.ui.container.ContainerFragment
import com.gardatix.airmediaui.R
import com.gardatix.airmediaui.ui.HomeActivity
import com.gardatix.renvodex.RenvoDexApplication
import com.gardatix.renvodex.sender.RenvoDexSender
import com.gardatix.renvodex.utilities.TimeSpan
import connection.ConnectionState
import f6.SocketConfig
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.receiver.ReceiverStandIn

/** The canvas session's disconnect and moderation branches (notification, timeout) with the receiver stand-in; `CanvasSessionTest` runs the session from the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CanvasScreensTest {
    private lateinit var receiver: ReceiverStandIn
    private lateinit var controller: ActivityController<HomeActivity>
    private val koin get() = GlobalContext.get()

    @Before
    fun setUp() {
        receiver = ReceiverStandIn.start(ReceiverStandIn.Options.freePorts().apply { canvasPort = 58887 })
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, SocketConfig.RECEIVER_CERTS).apply { mkdirs() }.resolve("stand-in.pem").writeText(receiver.certificatePem())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        koin.get<AppLogger>().apply {
            putBoolean("TermsAndConditions", true)
            putBoolean("SessionDelegation", true)
        }
    }

    @After
    fun tearDown() {
        val useCase = koin.get<CanvasUseCase>()
        stopKoin()
        useCase.clear()
        receiver.stop()
        RenvoDexSender.instance().destroy(TimeSpan.fromSeconds(30.0))
    }

    /** The home screen, connected to the stand-in's canvas as the device list does after its passcode. */
    private fun connect(policy: ApprovalPolicy): HomeActivity {
        koin.get<ConnectionRepository>().saveSelectedOption(policy)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        koin.get<ConnectionState>().setCanvasSupport(true)
        koin.get<CanvasUseCase>().selectDelegation("127.0.0.1", "")
        waitFor { receiver.canvas().userNames() == listOf(me) }
        return controller.get()
    }

    private val me get() = koin.get<DeviceStateMachine>().name

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    /** The presentation request dialog, while it shows. */
    private fun requestDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.btn_approve) != null }

    @Test
    fun disconnectingAfterConfirmationLeavesTheCanvasAndTheScreen() {
        val home = connect(ApprovalPolicy.AutoApprove)
        val container = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ContainerFragment
        container.navigateToPresentationScreen()
        waitFor { container.childFragmentManager.findFragmentById(R.id.content_container) is PresentingFragment }
        waitFor { koin.get<ConnectionState>().isCanvasSession() }

        home.onBackPressed()
        idle()
        val confirm = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.confirm_button) != null }
        confirm.findViewById<View>(R.id.confirm_button)!!.performClick()
        waitFor { receiver.canvas().userNames().isEmpty() }
        waitFor { container.childFragmentManager.findFragmentById(R.id.content_container) !is PresentingFragment }
    }

    @Test
    fun aPresentationRequestWhileTheAppIsInTheBackgroundAsksInANotification() {
        val home = connect(ApprovalPolicy.AskMe)
        controller.pause().stop()
        receiver.canvas().addPresenter("Dave", "AskMe")
        receiver.canvas().requestPresentation("Dave")
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java)!!)
        waitFor { notifications.allNotifications.isNotEmpty() }
        val deny = notifications.allNotifications.single().actions
            .single { it.title.toString().equals(home.getString(R.string.presentation_request_deny), ignoreCase = true) }
        deny.actionIntent.send()
        waitFor { receiver.canvas().isDenied("Dave") }
    }

    @Test
    fun anUnansweredRequestIsRejectedAfterItsTimeout() {
        connect(ApprovalPolicy.AskMe)
        receiver.canvas().addPresenter("Eve", "AskMe")
        receiver.canvas().requestPresentation("Eve")
        waitFor { requestDialog()?.isShowing == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(450))
        waitFor { receiver.canvas().isDenied("Eve") }
        assertEquals(false, requestDialog()!!.isShowing)
    }
}
