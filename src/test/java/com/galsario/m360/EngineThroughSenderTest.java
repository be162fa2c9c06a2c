package com.galsario.m360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.components.galsario.M360ReceiverEndpoint;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.receiver.ReceiverStandIn;

/**
 * The engine's jobs as the apps reach them: through RenvoDexSender, whose galsario back end binds
 * AppService, against the receiver stand-in on 127.0.0.1 (on free ports; the query needs the probe on 47000,
 * the port the sender asks). Mirroring runs as far as Robolectric lets it: the projection is the test
 * device's grant, the mirror connection (GET /stream.xml, POST /stream, heartbeats) and the session states
 * are real, but Robolectric lists no H.264 encoder, so the pipeline's recorder fails to start (logged) and
 * no codec or frame packets are sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineThroughSenderTest {
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private final RenvoDexSender sender = RenvoDexSender.instance();
    private ReceiverStandIn receiver;
    private String name;

    /** What an observer was told: "complete" or the error's module and code, and the value. */
    private static final class Outcome<T> {
        volatile String result;
        volatile T value;

        Observer<RenvoDexSender> observer() {
            return new Observer<RenvoDexSender>() {
                @Override public void onComplete(RenvoDexSender source) { result = "complete"; }
                @Override public void onError(RenvoDexSender source, String module, int code, String message) { result = module + " " + code; }
            };
        }

        ObserverResult<RenvoDexSender, T> result() {
            return new ObserverResult<RenvoDexSender, T>() {
                @Override public void onComplete(RenvoDexSender source, T v) { value = v; result = "complete"; }
                @Override public void onError(RenvoDexSender source, String module, int code, String message) { result = module + " " + code; }
            };
        }
    }

    /** Runs the main looper (binds, engine callbacks) while the sender's threads work, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String await(Outcome<?> outcome) throws InterruptedException {
        await(() -> outcome.result != null);
        return outcome.result;
    }

    /** The receiver on free ports, or with its probe on the port the sender queries (waiting while another run holds it). */
    private void startReceiver(boolean usualProbePort) throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room " + Long.toHexString(System.nanoTime()); // other receivers may share the loopback's mDNS
        options.mdns = !usualProbePort;
        options.probePort = usualProbePort ? 47000 : 0;
        for (int attempt = 0; receiver == null; attempt++) {
            try {
                receiver = ReceiverStandIn.start(options);
            } catch (java.net.BindException e) {
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
        name = options.name;
    }

    @Before
    public void setUp() throws Exception {
        // this device's network is the loopback, where the receiver advertises itself
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        System.setProperty(REAL_SERVICES, "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<Void> initialized = new Outcome<>();
        sender.initialize(activity, initialized.observer());
        assertEquals("complete", await(initialized));
        Outcome<Void> loaded = new Outcome<>();
        sender.load(loaded.observer());
        assertEquals("complete", await(loaded));
    }

    @After
    public void tearDown() throws Exception {
        Outcome<Void> unloaded = new Outcome<>();
        sender.unload(unloaded.observer());
        await(unloaded);
        sender.destroy(TimeSpan.fromSeconds(30));
        System.clearProperty(REAL_SERVICES);
        if (receiver != null) {
            receiver.stop();
        }
    }

    private M360ReceiverEndpoint query(String address) throws InterruptedException {
        Outcome<RenvoDexReceiverEndpoint> queried = new Outcome<>();
        sender.queryReceiver(address, queried.result());
        assertEquals("complete", await(queried));
        return (M360ReceiverEndpoint) queried.value;
    }

    /** The receiver as the sender's discovery reports it. */
    private M360ReceiverEndpoint discover() throws InterruptedException {
        Outcome<List<RenvoDexReceiverEndpoint>> discovered = new Outcome<>();
        for (int attempt = 0; attempt < 5; attempt++) {
            discovered.result = null;
            sender.discover(discovered.result());
            assertEquals("complete", await(discovered));
            for (RenvoDexReceiverEndpoint endpoint : discovered.value) {
                if (endpoint instanceof M360ReceiverEndpoint && name.equals(((M360ReceiverEndpoint) endpoint).name())) {
                    return (M360ReceiverEndpoint) endpoint;
                }
            }
        }
        throw new AssertionError(name + " not discovered");
    }

    @Test
    public void discoveryReportsTheReceiver() throws Exception {
        startReceiver(false);
        M360ReceiverEndpoint found = discover();
        assertEquals("127.0.0.1", found.address());
        assertEquals(receiver.deviceId(), found.device());
        assertEquals(receiver.mirrorPort(), found.mirroringPort());
        assertEquals(receiver.secureMessagePort(), found.secureMessagePort());
    }

    @Test
    public void queryReturnsTheReceiverAndFailsWhereNothingListens() throws Exception {
        startReceiver(true);
        M360ReceiverEndpoint endpoint = query("127.0.0.1");
        assertEquals(name, endpoint.name());
        assertEquals(receiver.mirrorPort(), endpoint.mirroringPort());
        assertEquals(receiver.probePort(), endpoint.raopPort());
        assertTrue(endpoint.isQuadViewSupported());
        await(() -> receiver.channel().connections() == 0);
        assertEquals(0, receiver.channel().connections()); // the query's connection is closed

        Outcome<RenvoDexReceiverEndpoint> nothing = new Outcome<>();
        sender.queryReceiver("127.0.0.2", nothing.result());
        assertTrue(await(nothing), nothing.result.endsWith(" -1301")); // the back ends' "Failed to query"
    }

    @Test
    public void connectOpensTheChannelAndTheSession() throws Exception {
        startReceiver(false);
        Outcome<RenvoDexReceiverEndpoint> connected = new Outcome<>();
        sender.connect(discover(), "Ann", "", connected.result());
        assertEquals("complete", await(connected));
        await(() -> sender.getConnectionState() == RenvoDexConnectionState.Connected);
        assertEquals("Ann", receiver.channel().username());
        await(() -> "robolectric".equals(receiver.channel().senderName())); // the engine's hello
    }

    /** The result of the screen-capture request, carrying a projection that the test's device grants. */
    private static Intent grantedCapture() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(EngineThroughSenderTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": return true;
                        case "canProjectAudio": case "canProjectSecureVideo": return false;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        default: return null;
                    }
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void mirroringPlaysPausesAndStops() throws Exception {
        startReceiver(false);
        Outcome<RenvoDexReceiverEndpoint> connected = new Outcome<>();
        sender.connect(discover(), "Ann", "", connected.result());
        assertEquals("complete", await(connected));
        Outcome<Void> permitted = new Outcome<>();
        sender.setScreenCapturePermission(Activity.RESULT_OK, grantedCapture(), permitted.observer());
        assertEquals("complete", await(permitted));

        Outcome<Void> played = new Outcome<>();
        sender.play(RenvoDexScreenPosition.Fullscreen, played.observer());
        assertEquals("complete", await(played));
        await(() -> sender.getStreamingState() == RenvoDexStreamingState.Playing);
        await(() -> receiver.mirror().packets(2) > 0); // the stream's heartbeats
        assertEquals("robolectric", receiver.mirror().clientName());

        Outcome<Void> paused = new Outcome<>();
        sender.pause(paused.observer());
        assertEquals("complete", await(paused));
        await(() -> sender.getStreamingState() == RenvoDexStreamingState.Paused);
        await(() -> receiver.channel().paused()); // the engine's on_pause

        Outcome<Void> stopped = new Outcome<>();
        sender.stop(stopped.observer());
        assertEquals("complete", await(stopped));
        await(() -> sender.getStreamingState() == RenvoDexStreamingState.Stopped);
        await(() -> receiver.mirror().activeStreams() == 0);
    }
}
