package com.gardatix.pinpoint;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CalendarContract;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.gardatix.airmediaui.ScreenSharingTestSupportKt;
import com.gardatix.pinpoint.cards.CardsManager;
import com.android.providers.calendar.TestCalendarProvider;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.securepreferences.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the workplace home tests share: a device calendar with one calendar of the user's, stored
 * sign-in credentials, the header and detected room of an earlier test forgotten, screens that are
 * closed at the end (their local broadcast receivers outlive the test otherwise), and waiting with
 * the main looper (and its clock) running.
 */
public final class HomeTestSupport {
    public static final long MINUTE = 60_000L;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private HomeTestSupport() { }

    public static void setUp(Context context, String userName, String password) throws Exception {
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, userName);
        context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        new SecurePreferences(context, "", "configuration.xml").edit()
                .putString("Username", userName).putString("Password", password).commit();
        Field header = HeaderView.class.getDeclaredField("instance");
        header.setAccessible(true);
        header.set(null, null);
        Field cards = CardsManager.class.getDeclaredField("instance");
        cards.setAccessible(true);
        if (cards.get(null) != null) {
            ((CardsManager) cards.get(null)).detectedRoom = null;
        }
    }

    /** Starts a screen (resumed and visible), closed again by closeScreens. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes the screens, then releases the sender and the workplace singletons they started. */
    public static void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // the home screen initializes the sender singleton that later test classes use
        com.gardatix.renvodex.sender.RenvoDexSender.instance().destroy(com.gardatix.renvodex.utilities.TimeSpan.fromSeconds(30.0));
        shadowOf(Looper.getMainLooper()).idle(); // the sender's service, and the engine it bound, end there
        try {
            releaseSingletons();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void releaseSingletons() throws ReflectiveOperationException {
        Field fusion = FusionManager.class.getDeclaredField("instance");
        fusion.setAccessible(true);
        if (fusion.get(null) != null) {
            Field queue = FusionManager.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(fusion.get(null))).stop();
            fusion.set(null, null);
        }
        Field cards = CardsManager.class.getDeclaredField("instance");
        cards.setAccessible(true);
        cards.set(null, null);
    }

    /** A meeting of the calendar, with its groupware id, location and description. */
    public static void addMeeting(Context context, String id, String title, String location, String description, long start, long end) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        event.put(CalendarContract.Events.UID_2445, id);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /** Grants the screen capture that the screen asks for, until the condition holds. */
    public static void awaitGranting(Activity screen, BooleanSupplier condition) throws Exception {
        waitFor(() -> {
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            if (request != null && request.requestCode == RenvoDexManager.SCREEN_CAST_REQUEST_CODE) {
                shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, ScreenSharingTestSupportKt.grantedCapture());
            }
            return condition.getAsBoolean();
        });
    }

    /** The next screen started (implicit intents, such as permission requests, are passed over). */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * The framework's own tab host and tab spec, in place of Robolectric's stand-ins, which keep
     * the tab indicators out of the tab widget and no current tab view.
     */
    @Implements(android.widget.TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
