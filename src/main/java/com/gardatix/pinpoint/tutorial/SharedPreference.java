/*
 * Persists tutorial "seen or remind me" flags as booleans in a private preferences file named
 * TUTORIAL_PREFS, keyed by string constants. The Tutorial enum repeats those keys and adds an
 * in-memory remind flag per tutorial; reset walks the enum to rewrite every tutorial key at once.
 * Callers create an instance and pass a Context to every call, since no Context is kept.
 */
package com.gardatix.pinpoint.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatix.pinpoint.library.utils.FileLog;

public class SharedPreference {
    private static final String TAG = "SharedPreference";
    public static final String PREFS_NAME = "TUTORIAL_PREFS";
    public static final String PREFS_KEY = "TUTORIAL_PREFS_String";

    /**
     * These key strings are the same values the matching Tutorial constants return from getName,
     * so a key written by a button handler and one written by reset land on the same entry.
     */
    public static final String HOME_ACTIVITY = "home_activity";
    public static final String SEARCH_ACTIVITY = "search_activity";
    public static final String EVENT_ACTIVITY = "event_activity";
    public static final String BOOK_SPACE_ACTIVITY = "book_activity";
    /**
     * Returned by getValue for a key that was never saved.
     */
    boolean defaultVal = false;

    public static final String MY_DAY_CARD = "my_day_card";
    public static final String UPCOMING_EVENT_CARD = "upcoming_event_card";
    public static final String USE_THIS_SPACE_CARD = "use_this_space_card";
    public static final String BOOK_A_SPACE_CARD = "book_a_space_card";
    public static final String TOGGLE_BUTTON_STATE = "toggle_button_state";
    public static final String EVENT_CARD_HIDE_TOGGLE_BUTTON_STATE = "event_card_hide_toggle_button_state";
    public static final String MEETING_CARD = "meeting_card";
    public static final String BACK_TO_BACK_CARD = "back_to_back_card";
    public static final String CONFLICT_CARD = "conflict_card";
    public static final String FUTURE_MEETING_CARD = "future_meeting_card";
    public static final String DIAL_MEETING_CARD = " dial_meeting_card";

    public SharedPreference() {
        super();
    }

    /**
     * Each constant carries a mutable mRemindMe that starts false and is shared across the whole
     * process. It is not written to storage by the enum; only save persists anything.
     */
    public enum Tutorial {
        HOME_ACTIVITY("home_activity", false),
        SEARCH_ACTIVITY("search_activity", false),
        EVENT_ACTIVITY("event_activity", false),
        BOOK_SPACE_ACTIVITY("book_activity", false),
        MY_DAY_CARD("my_day_card",false),
        UPCOMING_EVENT_CARD("upcoming_event_card",false),
        USE_THIS_SPACE_CARD("use_this_space_card",false),
        BOOK_A_SPACE_CARD("book_a_space_card",false),
        MEETING_CARD("meeting_card", false),
        BACK_TO_BACK_CARD("back_to_back_card", false),
        CONFLICT_CARD("conflict_card",false),
        FUTURE_MEETING_CARD("future_meeting_card",false),
        DIAL_MEETING_CARD(" dial_meeting_card",false);

        public String name;
        public boolean mRemindMe;

        Tutorial(String name, boolean remindMe) {
            this.name = name;
            this.mRemindMe = remindMe;
        }

        public String getName() {
            return name;
        }

        public boolean isRemindMe() {
            return mRemindMe;
        }

        public void setRemind(boolean remind) {
            this.mRemindMe = remind;
        }
    }

    /**
     * Writes a single boolean with commit, which blocks until the write finishes. Repeated calls
     * with the same key overwrite the earlier value.
     */
    public void save(Context context, String mKey, boolean mValue) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        if (editor != null) {
            editor.putBoolean(mKey, mValue);
        }

        editor.commit();
    }

    /**
     * Reads from the same file save writes to; for example, before any save, getValue(ctx,
     * SEARCH_ACTIVITY) returns false.
     */
    public boolean getValue(Context context, String mKey) {
        SharedPreferences settings;
        boolean text;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        text = settings.getBoolean(mKey, defaultVal);
        return text;
    }

    /**
     * Removes every key in the file, including the card keys and both toggle-state keys, not just
     * the tutorial flags.
     */
    public void clearSharedPreference(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Touches only the PREFS_KEY entry; all boolean flags stay as they are.
     */
    public void removeValue(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.remove(PREFS_KEY);
        editor.commit();
    }

    /**
     * Example: reset(ctx, true) clears all thirteen in-memory remind flags and stores true under
     * each tutorial name, one commit per key. TOGGLE_BUTTON_STATE and
     * EVENT_CARD_HIDE_TOGGLE_BUTTON_STATE have no enum constant and are left unchanged.
     */
    public void reset(Context context, boolean value)  {
        int i = 0;
            for(i = 0; i < Tutorial.values().length; i++) {
                FileLog.i(TAG,"NAME = " + Tutorial.values()[i].getName());
                Tutorial.values()[i].setRemind(false);
                save(context, (Tutorial.values()[i].getName()), value);
            }
    }
}
