package com.gardatix.airmediaui

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import app.prefs.AppLogger
import com.gardatix.airmediaui.ui.HomeActivity
import com.gardatix.renvodex.sender.RenvoDexService
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.ReflectionHelpers
import stubs.receiver.ReceiverStandIn
import java.lang.reflect.Proxy

/** Runs the main looper while other threads work, until the condition holds. */
fun await(seconds: Long = 60, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", condition())
}

/** The home screen after a first run that is done (terms accepted, delegation chosen). */
fun startedHome(): HomeActivity {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    GlobalContext.get().get<AppLogger>().apply {
        putBoolean("TermsAndConditions", true)
        putBoolean("SessionDelegation", true)
    }
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return home
}

/**
 * The receiver stand-in where a sender that has only an address looks: its probe and message channel on
 * their usual ports, and its canvas service with [canvas] (waiting while another run holds them).
 */
@JvmOverloads
fun startReceiver(code: String = "", canvas: Boolean = false): ReceiverStandIn {
    val options = ReceiverStandIn.Options.freePorts()
    options.name = "Room " + java.lang.Long.toHexString(System.nanoTime())
    options.probePort = 47000
    options.messagePort = 7200
    options.secureMessagePort = 7201
    options.code = code
    options.canvas = canvas
    if (canvas) options.canvasPort = 58887
    var attempt = 0
    while (true) {
        try {
            return ReceiverStandIn.start(options)
        } catch (e: java.net.BindException) {
            if (++attempt == 60) throw e
            Thread.sleep(1000)
        }
    }
}

/** The result of the screen-capture request, carrying a projection the test's device grants. */
fun grantedCapture(): Intent {
    val binder = Binder()
    val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, args ->
        when (method.name) {
            "asBinder" -> binder
            "isValid", "canProjectVideo" -> true
            "canProjectAudio", "canProjectSecureVideo" -> false
            "applyVirtualDisplayFlags" -> args[0]
            "getTaskId" -> -1
            else -> null
        }
    } as IMediaProjection
    binder.attachInterface(projection, IMediaProjection::class.java.name)
    return Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder) })
}

/** Runs work on another thread (Room refuses the main one) and hands back its result. */
fun <T> offMain(work: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get()

/** Ends the koin graph and the sender (a process-wide singleton the next test initializes again). */
fun endApp() {
    com.gardatix.renvodex.sender.RenvoDexSender.instance().destroy(com.gardatix.renvodex.utilities.TimeSpan.fromSeconds(30.0))
    org.koin.core.context.stopKoin()
}

/**
 * Presses the sender notification's action [title] as the system would: its intent reaches the running sender
 * service. Robolectric records the intents that start a service without handing them on, so the service is
 * first given the start that the sender asked for.
 */
fun pressNotificationAction(title: String) {
    val app = RuntimeEnvironment.getApplication()
    val bound = ReflectionHelpers.getField<Any>(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices")
    val service = ReflectionHelpers.getField<Map<*, *>>(bound, "records").values
        .firstNotNullOf { ReflectionHelpers.getField<Any?>(it, "service") as? RenvoDexService }
    generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component?.className == RenvoDexService::class.java.name }.forEach { service.onStartCommand(it, 0, 1) }
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    val actions = { notifications.allNotifications.flatMap { it.actions?.toList().orEmpty() }.filter { it.title?.toString() == title } }
    await { actions().isNotEmpty() }
    service.onStartCommand(shadowOf(actions().last().actionIntent).savedIntent, 0, 2)
}

/** Has the sender bind its real service (and the engine), with no sender left initialized by an earlier test. */
fun useRealSender() {
    System.setProperty("robolectric.bindRealServices", "true")
    com.gardatix.renvodex.sender.RenvoDexSender.instance().destroy(com.gardatix.renvodex.utilities.TimeSpan.fromSeconds(30.0))
}

/** Ends the app and its real sender (the service, and the engine it bound, end on the main looper), then the receiver. */
fun endRealSender(receiver: ReceiverStandIn?) {
    endApp()
    shadowOf(Looper.getMainLooper()).idle()
    System.clearProperty("robolectric.bindRealServices")
    receiver?.stop()
}
