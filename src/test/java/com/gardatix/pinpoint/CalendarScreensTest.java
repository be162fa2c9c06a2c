package com.gardatix.pinpoint;

import static com.gardatix.pinpoint.HomeTestSupport.MINUTE;
import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatix.pinpoint.library.calendar.Attendee;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        HomeTestSupport.setUp(context, "alice@pinpoint.test", "alice-pass");
    }

    @After
    public void tearDown() throws Exception {
        HomeTestSupport.closeScreens();
    }

    @Test
    public void anEventSavedInTheNewEventScreenIsListedByTheCalendarForItsDay() throws Exception {
        CalendarActivity calendar = HomeTestSupport.start(CalendarActivity.class, null);
        calendar.findViewById(R.id.evnt_add_img_btn).performClick();
        Intent newEventIntent = HomeTestSupport.nextScreen(calendar);
        assertEquals(NewEventActivity.class.getName(), newEventIntent.getComponent().getClassName());

        // the times the user picks: from now on, for an hour
        long now = System.currentTimeMillis();
        Event picked = new Event();
        picked.startDate = DateUtils.getUTCDatetimeAsString(new Date(now + MINUTE));
        picked.endDate = DateUtils.getUTCDatetimeAsString(new Date(now + 61 * MINUTE));
        newEventIntent.putExtra("event", new Gson().toJson(picked));
        NewEventActivity newEvent = HomeTestSupport.start(NewEventActivity.class, newEventIntent);
        ((EditText) newEvent.findViewById(R.id.new_events_titles_txt)).setText("Budget review");
        newEvent.findViewById(R.id.new_evets_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(newEvent).getResultCode());

        shadowOf(calendar).receiveResult(newEventIntent, Activity.RESULT_OK, shadowOf(newEvent).getResultIntent());
        ListView events = calendar.findViewById(R.id.listview);
        waitFor(() -> shownRows(events).contains("Budget review"));
    }

    @Test
    public void theDetailsOfAnEventShowItsAttendees() throws Exception {
        shadowOf(Application.getInstance()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        long now = System.currentTimeMillis();
        Event saved = new Event();
        saved.title = "Design review";
        saved.startDate = DateUtils.getUTCDatetimeAsString(new Date(now + 60 * MINUTE));
        saved.endDate = DateUtils.getUTCDatetimeAsString(new Date(now + 90 * MINUTE));
        Attendee bob = new Attendee();
        bob.name = "Bob Okafor";
        bob.email = "bob@pinpoint.test";
        bob.type = CalendarContract.Attendees.TYPE_REQUIRED;
        saved.attendees = new ArrayList<>();
        saved.attendees.add(bob);
        saved.create(context.getContentResolver(), 1);

        CalendarActivity calendar = HomeTestSupport.start(CalendarActivity.class, null);
        ListView events = calendar.findViewById(R.id.listview);
        waitFor(() -> shownRows(events).contains("Design review"));
        events.performItemClick(null, 0, 0);
        Intent detailsIntent = HomeTestSupport.nextScreen(calendar);
        assertEquals(CalendarEventsDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        CalendarEventsDetailsActivity details = HomeTestSupport.start(CalendarEventsDetailsActivity.class, detailsIntent);
        TextView attendees = details.findViewById(R.id.attendees_button);
        assertEquals("1 " + context.getString(R.string.ATTENDEES), attendees.getText().toString());
        attendees.performClick();
        waitFor(() -> allText(details.getWindow().getDecorView()).contains("Bob Okafor"));
    }

    /** The text of the rows the list shows. */
    private static String shownRows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(allText(adapter.getView(i, null, list)));
        }
        return text.toString();
    }

    private static String allText(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(allText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
