package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.utilities.TimeSpan;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.time.Duration;

import stubs.receiver.ReceiverStandIn;

/**
 * The workplace app's start: its Application, the launcher (splash), the navigation screen, on to
 * the first screen, whose texts it prints (README, "Start"), with the receiver stand-in advertising
 * itself on this machine for the screen's discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceAppStartTest {

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private ReceiverStandIn receiver;

    /** Whether a row of the discovered receivers shows the name (other receivers on this machine may show too). */
    private static boolean lists(PullListView list, String name) {
        for (int row = 0; row < list.getCount(); row++) {
            TextView shown = list.getAdapter().getView(row, null, list).findViewById(R.id.air_media_row_text);
            if (shown != null && name.contentEquals(shown.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The sender binds its service for real, on a device on Wi-Fi whose network is this machine's loopback. */
    @Before
    public void realSenderOnLoopback() {
        System.setProperty("robolectric.bindRealServices", "true");
        RenvoDexSender.instance().destroy(TimeSpan.fromSeconds(30.0));
        ConnectivityManager connectivity = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        LinkProperties loopback = new LinkProperties();
        loopback.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), loopback);
    }

    @After
    public void stop() throws Exception {
        HomeTestSupport.closeScreens();
        System.clearProperty("robolectric.bindRealServices");
        if (receiver != null) receiver.stop();
    }

    @Test
    public void launcherGoesThroughNavigationToShareMyScreen() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room 1";
        options.mdns = true;
        receiver = ReceiverStandIn.start(options);
        assertEquals(ShareMyScreenRenvoDexActivity.class, Application.getInstance().homeActivityClass);
        RenvoDexSplashScreen splash = HomeTestSupport.start(RenvoDexSplashScreen.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent navigation = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());

        NavigationActivity navigator = HomeTestSupport.start(NavigationActivity.class, navigation);
        Intent first = shadowOf(navigator).getNextStartedActivity();
        assertEquals(ShareMyScreenRenvoDexActivity.class.getName(), first.getComponent().getClassName());

        ShareMyScreenRenvoDexActivity screen = HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TermsAndConditionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the screen discovers once as it opens, giving the engine's mDNS 3.5 s; as a user would, pull to refresh until it lists the receiver
        PullListView list = screen.findViewById(R.id.air_media_list);
        for (long end = System.currentTimeMillis() + 60_000, refresh = end - 55_000; !lists(list, "Room 1") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > refresh) {
                screen.onRefresh();
                refresh += 5_000;
            }
        }
        StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName() + " shows:\n");
        print(screen.getWindow().getDecorView(), shown);
        System.out.println(shown);
        assertTrue("the discovered receivers list Room 1", lists(list, "Room 1"));
        assertEquals(screen.getString(R.string.PRESENT_RENVODEX), ((TextView) screen.findViewById(R.id.share_with_air_media_btn)).getText().toString());
    }
}
