package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatix.pinpoint.library.pullRequest.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void launcherGoesThroughNavigationToShareMyScreen() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room 1";
        options.mdns = true;
        ReceiverStandIn receiver = ReceiverStandIn.start(options);
        try {
            start();
        } finally {
            receiver.stop();
        }
    }

    private void start() throws Exception {
        assertEquals(ShareMyScreenRenvoDexActivity.class, Application.getInstance().homeActivityClass);
        RenvoDexSplashScreen splash = Robolectric.setupActivity(RenvoDexSplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent navigation = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());

        NavigationActivity navigator = Robolectric.buildActivity(NavigationActivity.class, navigation).setup().get();
        Intent first = shadowOf(navigator).getNextStartedActivity();
        assertEquals(ShareMyScreenRenvoDexActivity.class.getName(), first.getComponent().getClassName());

        ShareMyScreenRenvoDexActivity screen = Robolectric.buildActivity(ShareMyScreenRenvoDexActivity.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TermsAndConditionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        PullListView list = screen.findViewById(R.id.air_media_list);
        for (long end = System.currentTimeMillis() + 10_000; list.getCount() <= 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName() + " shows:\n");
        print(screen.getWindow().getDecorView(), shown);
        System.out.println(shown);
        assertEquals(screen.getString(R.string.PRESENT_RENVODEX), ((TextView) screen.findViewById(R.id.share_with_air_media_btn)).getText().toString());
    }
}
