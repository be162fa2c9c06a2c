package com.galsario.m360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.galsario.m360.service.AirplayBean;
import com.galsario.m360.service.IM360Callback;
import com.galsario.m360.service.IM360ChannelMessageCallback;
import com.galsario.m360.service.IM360DiscoveryCallback;
import com.galsario.m360.service.IM360Service;
import com.galsario.m360.service.IM360ServiceConst.MessageChannelConnState;
import com.galsario.m360.service.IM360ServiceConst.State;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.receiver.ReceiverStandIn;

/**
 * The engine's jobs through its binder, as the sender's galsario back end calls it, against the
 * receiver stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppServiceTest {
    private ReceiverStandIn receiver;
    private ServiceController<AppService> controller;
    private IM360Service service;
    private String name;

    @Before
    public void setUp() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room " + Long.toHexString(System.nanoTime()); // other receivers may share the loopback's mDNS
        options.mdns = true;
        receiver = ReceiverStandIn.start(options);
        name = options.name;
        controller = Robolectric.buildService(AppService.class).create();
        service = IM360Service.Stub.asInterface(controller.get().onBind(new Intent(AppService.ACTION_EXTERNAL_BIND)));
    }

    @After
    public void tearDown() {
        controller.destroy();
        receiver.stop();
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(20, TimeUnit.SECONDS);
        assertNotNull("timed out", item);
        return item;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void discoveryReportsTheReceiver() throws Exception {
        // this device's network is the loopback, where the receiver advertises itself
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        BlockingQueue<AirplayBean> found = new LinkedBlockingQueue<>();
        service.startDiscovery(new IM360DiscoveryCallback.Stub() {
            @Override
            public void onResolved(AirplayBean bean) {
                if (receiver.deviceId().equals(bean.getDeviceId())) {
                    found.add(bean);
                }
            }

            @Override
            public void onRemoved(String name, String type, String deviceId) {
            }
        });
        AirplayBean bean = next(found);
        assertEquals(name, bean.getName());
        assertEquals("127.0.0.1", bean.getAddress());
        assertEquals(receiver.mirrorPort(), bean.getAirplayPort());
        assertEquals(receiver.messagePort(), bean.getMessagePort());
        assertEquals(receiver.secureMessagePort(), bean.getSecureMessagePort());
    }

    @Test
    public void queryEndpointReturnsTheReceiverAndNullWhereNothingListens() throws Exception {
        AirplayBean bean = service.queryEndpoint("127.0.0.1", receiver.probePort(), false, null);
        assertEquals(name, bean.getName());
        assertEquals(receiver.mirrorPort(), bean.getAirplayPort());
        assertEquals(receiver.probePort(), bean.getRaopPort());
        assertEquals(0x40000000, bean.getProductId()); // quad view, no passcode

        int unused;
        try (ServerSocket socket = new ServerSocket(0)) {
            unused = socket.getLocalPort();
        }
        assertNull(service.queryEndpoint("127.0.0.2", unused, false, null));
    }

    @Test
    public void messageChannelCarriesSessionMessages() throws Exception {
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        service.startMessageChannel("127.0.0.1", receiver.secureMessagePort(), true, new IM360ChannelMessageCallback.Stub() {
            @Override
            public void onChannelConnectStatusChanged(int state) {
                events.add(MessageChannelConnState.values()[state]);
            }

            @Override
            public boolean onChannelVerifyCertificate(byte[] cert) {
                return new String(cert).startsWith("-----BEGIN CERTIFICATE-----");
            }

            @Override
            public void onChannelMessage(int type, byte[] body) {
                events.add(type + " " + new String(body));
            }
        });
        assertEquals(MessageChannelConnState.CONNECTING, next(events));
        assertEquals(MessageChannelConnState.CONNECTED, next(events));

        service.sendMessageChannel("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"session.connect\",\"params\":{\"username\":\"Ann\"}}".getBytes());
        String reply = (String) next(events);
        assertTrue(reply, reply.startsWith("100 ") && reply.contains("\"id\":7") && reply.contains("\"name\":\"" + name + "\""));
        waitFor(() -> "robolectric".equals(receiver.channel().senderName())); // the engine's hello

        service.stopMessageChannel(null);
        assertEquals(MessageChannelConnState.DISCONNECTING, next(events));
        assertEquals(MessageChannelConnState.DISCONNECTED, next(events));
    }

    /** The result of the screen-capture request, carrying a projection that the test's device grants. */
    private static Intent grantedCapture() {
        IMediaProjection[] projection = new IMediaProjection[1];
        Binder binder = new Binder();
        projection[0] = (IMediaProjection) Proxy.newProxyInstance(AppServiceTest.class.getClassLoader(),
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
        binder.attachInterface(projection[0], IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void mirrorSessionStartsPausesAndStops() throws Exception {
        BlockingQueue<State> states = new LinkedBlockingQueue<>();
        service.registerSessionCallback(new IM360Callback.Stub() {
            @Override
            public void onState(int state, int error) {
                states.add(State.values()[state]);
            }
        });
        assertEquals(State.STOPPED, next(states));

        AirplayBean bean = service.queryEndpoint("127.0.0.1", receiver.probePort(), false, null);
        service.startMirror(bean, null, Activity.RESULT_OK, grantedCapture());
        assertEquals(State.STARTING, next(states));
        assertEquals(State.STARTED, next(states));
        waitFor(() -> receiver.mirror().packets(2) > 0); // the stream's heartbeats
        assertEquals("robolectric", receiver.mirror().clientName());

        service.pauseMirror();
        assertEquals(State.PAUSED, next(states));

        service.stopMirror(bean.getDeviceId());
        assertEquals(State.STOPPING, next(states));
        assertEquals(State.STOPPED, next(states));
    }
}
