package com.gardatix.renvodex.sender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.receiver.ReceiverStandIn;

/**
 * The sender's jobs through RenvoDexSender, as the apps call it: the library's service, the engine's
 * AppService (both bound for real) and the receiver stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RenvoDexSenderTest {
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private final RenvoDexSender sender = RenvoDexSender.instance();
    private ReceiverStandIn receiver;

    /** What an observer was told: "complete" or the error's module and code. */
    private static final class Outcome<T> implements BooleanSupplier {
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

        @Override public boolean getAsBoolean() { return result != null; }
    }

    /**
     * Runs the main looper (service binds, their callbacks) while the sender's threads work, until done;
     * the device's clock follows, so that the sender's timed waits end as they would.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static String await(Outcome<?> outcome) throws InterruptedException {
        await((BooleanSupplier) outcome);
        return outcome.result;
    }

    @Before
    public void initializeAndLoad() throws Exception {
        System.setProperty(REAL_SERVICES, "true");
        onLoopbackNetwork();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<Void> initialized = new Outcome<>();
        sender.initialize(activity, initialized.observer());
        assertEquals("complete", await(initialized));
        Outcome<Void> loaded = new Outcome<>();
        sender.load(loaded.observer());
        assertEquals("complete", await(loaded));
    }

    @After
    public void unloadAndDestroy() throws Exception {
        Outcome<Void> unloaded = new Outcome<>();
        sender.unload(unloaded.observer());
        await(unloaded);
        sender.destroy(TimeSpan.fromSeconds(30));
        if (receiver != null) receiver.stop();
        System.clearProperty(REAL_SERVICES);
    }

    /** The device's network, as the engine's discovery reads it: this machine's loopback address. */
    private static void onLoopbackNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);
    }

    /** The receiver stand-in on the ports the sender asks first: the probe (47000) and the secure message channel (7201). */
    private ReceiverStandIn startReceiver(String name, boolean mdns) throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = name;
        options.code = "1234";
        options.mdns = mdns;
        options.probePort = 47000;
        options.secureMessagePort = 7201;
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                if (free(options.probePort) && free(options.secureMessagePort)) return receiver = ReceiverStandIn.start(options);
            } catch (BindException busy) { // another run on this machine took the ports meanwhile
                if (System.currentTimeMillis() > end) throw busy;
            }
            if (System.currentTimeMillis() > end) throw new BindException("ports 47000 and 7201 stay busy");
            Thread.sleep(500); // another run on this machine holds the ports for a while
        }
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true); // as the receiver binds
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    /** The screen-capture request's result as the device grants it: an intent carrying a media projection. */
    private static Intent grantedCapture() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(RenvoDexSenderTest.class.getClassLoader(),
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

    private void connect() throws Exception {
        startReceiver("Room " + System.nanoTime(), false);
        Outcome<RenvoDexReceiverEndpoint> connected = new Outcome<>();
        sender.connect("127.0.0.1", "Tester", "1234", connected.result());
        assertEquals("complete", await(connected));
        await(() -> sender.getConnectionState() == RenvoDexConnectionState.Connected);
        Outcome<Void> permitted = new Outcome<>();
        sender.setScreenCapturePermission(Activity.RESULT_OK, grantedCapture(), permitted.observer());
        assertEquals("complete", await(permitted));
    }

    @Test
    public void disconnectWhilePlayingEndsTheMirroringStream() throws Exception {
        connect();
        Outcome<Void> played = new Outcome<>();
        sender.play(RenvoDexScreenPosition.Fullscreen, played.observer());
        assertEquals("complete", await(played));
        await(() -> receiver.mirror().activeStreams() == 1);
        Outcome<Void> disconnected = new Outcome<>();
        sender.disconnect(disconnected.observer());
        assertEquals("complete", await(disconnected));
        await(() -> receiver.mirror().activeStreams() == 0);
        assertEquals(0, receiver.mirror().activeStreams());
    }

    @Test
    public void connectWithAWrongCodeFailsAndTheRightCodeConnects() throws Exception {
        startReceiver("Room " + System.nanoTime(), false);
        Outcome<RenvoDexReceiverEndpoint> refused = new Outcome<>();
        sender.connect("127.0.0.1", "Tester", "9999", refused.result());
        assertEquals("Galsario -802", await(refused));
        await(() -> receiver.channel().connections() == 0);
        assertEquals(0, receiver.channel().connections()); // the refused channel is closed
        await(() -> sender.getConnectionState() == RenvoDexConnectionState.Disconnected);
        assertEquals(RenvoDexConnectionState.Disconnected, sender.getConnectionState());

        Outcome<RenvoDexReceiverEndpoint> connected = new Outcome<>();
        sender.connect("127.0.0.1", "Tester", "1234", connected.result());
        assertEquals("complete", await(connected));
        assertEquals("127.0.0.1", connected.value.address());
        await(() -> sender.getConnectionState() == RenvoDexConnectionState.Connected);
        assertEquals(RenvoDexConnectionState.Connected, sender.getConnectionState());
    }

    @Test
    public void screenPositionChangeIsRaisedToObservers() throws Exception {
        connect();
        RenvoDexScreenPosition from = sender.getScreenPosition();
        RenvoDexScreenPosition to = from == RenvoDexScreenPosition.UpperLeft ? RenvoDexScreenPosition.LowerRight : RenvoDexScreenPosition.UpperLeft;
        List<String> changes = new CopyOnWriteArrayList<>();
        MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition> observer =
                (source, oldValue, newValue) -> changes.add(oldValue + " -> " + newValue);
        sender.screenPositionChangedEvent().register(observer);
        Outcome<Void> set = new Outcome<>();
        sender.setScreenPosition(to, set.observer());
        assertEquals("complete", await(set));
        await(() -> !changes.isEmpty());
        sender.screenPositionChangedEvent().unregister(observer);
        assertEquals(to.value, receiver.channel().screenPosition());
        assertEquals(List.of(from + " -> " + to), changes);
        assertEquals(to, sender.getScreenPosition());
    }
}
