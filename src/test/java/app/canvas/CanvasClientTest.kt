package app.canvas

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import app.canvas.session.CanvasUseCase
import com.gardatix.renvodex.RenvoDexApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import f6.SocketConfig
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.receiver.ReceiverStandIn

/** The canvas client's error path against the receiver stand-in's canvas service (WebSocket over TLS); CanvasSessionTest runs the session from the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RenvoDexApplication::class)
class CanvasClientTest {
    private lateinit var receiver: ReceiverStandIn
    private lateinit var useCase: CanvasUseCase

    @Before
    fun setUp() {
        receiver = ReceiverStandIn.start(ReceiverStandIn.Options.freePorts().apply { canvasPort = 58887 })
        val context = RuntimeEnvironment.getApplication()
        File(context.filesDir, SocketConfig.RECEIVER_CERTS).apply { mkdirs() }.resolve("stand-in.pem").writeText(receiver.certificatePem())
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        useCase = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        stopKoin()
        if (::useCase.isInitialized) useCase.clear()
        receiver.stop()
    }

    private fun connect() = runBlocking {
        val registered = async(start = CoroutineStart.UNDISPATCHED) { useCase.observeConnectionState().first() }
        useCase.selectDelegation("127.0.0.1", "")
        assertEquals(true to ResponseCode.Success, withTimeout(20_000) { registered.await() })
    }

    @Test
    fun anErrorStatusFromTheReceiverBecomesItsUserFacingText() = runBlocking {
        connect()
        val deregistered = async(start = CoroutineStart.UNDISPATCHED) { useCase.observeSessionClosed().first() }
        useCase.stop()
        withTimeout(10_000) { deregistered.await() }
        val failure = async(start = CoroutineStart.UNDISPATCHED) { useCase.observeUserList().first() }
        useCase.stop()
        assertEquals("User doesn’t exist." to RequestType.DeRegisterCanvasUser, withTimeout(10_000) { failure.await() })
    }
}
