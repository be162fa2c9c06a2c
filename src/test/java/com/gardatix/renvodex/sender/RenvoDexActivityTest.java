package com.gardatix.renvodex.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The library's own test screen opens and its Initialize button binds the sender's service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RenvoDexActivityTest {
    private static final String REAL_SERVICES = "robolectric.bindRealServices";
    private ActivityController<RenvoDexActivity> controller;

    @After
    public void close() {
        RenvoDexSender.instance().destroy(com.gardatix.renvodex.utilities.TimeSpan.fromSeconds(30));
        controller.pause().stop().destroy();
        System.clearProperty(REAL_SERVICES);
    }

    @Test
    public void opensAndInitializesTheSender() throws Exception {
        System.setProperty(REAL_SERVICES, "true");
        controller = Robolectric.buildActivity(RenvoDexActivity.class).setup();
        RenvoDexActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.contentStatusText);
        assertEquals("Proxy Uninitialized", status.getText().toString());
        assertTrue(activity.findViewById(R.id.buttonInitialize).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonConnect).isEnabled());

        activity.findViewById(R.id.buttonInitialize).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (!status.getText().toString().equals("Proxy Initialized") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("Proxy Initialized", status.getText().toString());
        assertEquals(RenvoDexInitializationState.Initialized, RenvoDexSender.instance().getInitializationState());
        assertTrue(activity.findViewById(R.id.buttonLoad).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonInitialize).isEnabled());
    }
}
