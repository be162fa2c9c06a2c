/*
 * Backs the settings screen's ListView with a fixed set of rows whose count and order depend on
 * whether FusionManager reports the user as logged on: twelve rows when logged on and nine
 * otherwise, with the first two logged-on rows using a separate two-line layout. getView inflates
 * or recycles a row, hides controls a recycled action row may still show, fills in text and icons
 * by position, then dims the login row while stored credentials are in use. Most row values are
 * read from the PinPoint_Preferences file, and the two switch rows write back to it when toggled.
 * The holders of the two switch rows are kept in static fields when those rows are bound, so the
 * instance accessors only work once the matching row has been drawn.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.SettingsActivity;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.Constants;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.tutorial.SharedPreference;

/**
 * Rows carry no data objects: getItem and getItemId only echo the position, and all content comes
 * from the position switch in getView plus stored preferences.
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * View type values returned by getItemViewType. They must stay within 0 to TYPE_MAX_COUNT - 1
     * because ListView uses them as indexes into its recycle bins.
     */
    private static final int TYPE_ACTION = 0;
    private static final int TYPE_SETTING = 1;
    private static final int TYPE_MAX_COUNT = 2;
    /**
     * Holder of the row showing the help-settings switch. getView sets it at position 5 when
     * logged off or 7 when logged on. It is static, so all adapter instances share it, and it
     * stays null until that row is bound.
     */
    private static ViewHolder mToggleHolder;
    /**
     * Holder of the row showing the hide-meeting-cards switch. getView sets it at position 6 when
     * logged off or 8 when logged on, with the same static sharing and null-until-bound rule as
     * mToggleHolder.
     */
    private static ViewHolder mHideEventCardToggleHolder;
    private static final String TAG = SettingsAdapter.class.getSimpleName();
    LayoutInflater mInflater;
    private static boolean switchLastState = false;
    private static boolean mHideEventCardSwitchLastState = false;
    private static ViewHolder test;
    /**
     * Used for preferences, strings, the inflater and the local broadcast. The constructor also
     * casts it to SettingsActivity.
     */
    private final Context mContext;
    SettingsActivity mSettingsActivity;
    public Boolean hideMeetingCardsSetting = false;
    /**
     * Helper used only by the help-settings switch to read, save and reset the
     * "toggle_button_state" value.
     */
    SharedPreference mSharedPreference;
    /**
     * Reassigned each time a hide-meeting-cards row is bound. The switch listeners read these
     * fields when they fire, so they use the editor from the latest binding; every binding opens
     * the same PinPoint_Preferences file.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;


    public static ViewHolder getHolder() {
        return test;
    }

    public static ViewHolder getToggelHolder() {
        return mToggleHolder;
    }

    public static ViewHolder getHideEventCardToggleHolder() {
        return mHideEventCardToggleHolder;
    }

    /**
     * Reads the live switch, not the stored preference. It throws NullPointerException if the
     * help-settings row has not been bound yet, because the static holder is still null.
     */
    public boolean getToggleStatus() {
        return getToggelHolder().mSwitchCompat.isChecked();
    }

    /**
     * Once the row is bound its listener is attached, so a setChecked that changes the value also
     * saves it under toggle_button_state and calls reset; this is not a view-only change.
     */
    public void setToggleStatus(boolean checked) {
        getToggelHolder().mSwitchCompat.setChecked(checked);
    }

    public boolean getHideEventCardToggleStatus() {
        return getHideEventCardToggleHolder().mHideEventCardSwitchCompact.isChecked();
    }

    /**
     * A change here runs the row's listener, which commits Meeting_Card_Hide_Meeting and
     * broadcasts Refresh_Cards_Notification. It needs the hide-meeting-cards row to have been
     * bound first.
     */
    public void setHideEventCardToggleStatus(boolean checked) {
        getHideEventCardToggleHolder().mHideEventCardSwitchCompact.setChecked(checked);
    }

    /**
     * Returns the live switch view, so callers can read it or attach their own listener in place
     * of the one getView sets.
     */
    public SwitchCompat getHideEventCardSwitch() {
        return getHideEventCardToggleHolder().mHideEventCardSwitchCompact;
    }

    /**
     * toggle always flips the current state, so the row's listener runs on every call.
     */
    public void setHideEventCardToggleStatus1() {
        getHideEventCardToggleHolder().mHideEventCardSwitchCompact.toggle();
    }

    public SwitchCompat getSwitch() {
        return getToggelHolder().mSwitchCompat;
    }

    /**
     * Same as setHideEventCardToggleStatus1 but for the help-settings switch; each call flips it
     * and triggers the save and reset in its listener.
     */
    public void setToggleStatus1() {
        getToggelHolder().mSwitchCompat.toggle();
    }

    /**
     * The context must be a SettingsActivity. The unchecked cast throws ClassCastException
     * otherwise, and the activity is needed later for getCurrentLocation on row 0.
     */
    public SettingsAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSharedPreference = new SharedPreference();
        mSettingsActivity = (SettingsActivity) context;
    }

    /**
     * Only the first two rows of the logged-on list (default location and subject) use the
     * two-line setting layout. For example, position 1 gives TYPE_SETTING when logged on, but
     * TYPE_ACTION when logged off, where row 1 is the reset-card-settings action.
     */
    @Override
    public int getItemViewType(int position) {
        if (FusionManager.getInstance().getmUserIsLoggedOn() && position <= 1) {
            return TYPE_SETTING;
        }

        return TYPE_ACTION;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Logged on, the rows are: 0 default location, 1 subject, 2 calendar, 3 reset card settings, 4
     * login or logout, 5 export logs, 6 about, 7 help-settings switch, 8 hide-meeting-cards
     * switch, 9 help, 10 terms, 11 advanced settings. Logged off, row p shows logged-on row p + 2
     * for p from 0 to 7, and row 8 shows advanced settings, so rows 0, 1 and 10 are dropped.
     */
    @Override
    public int getCount() {
        return FusionManager.getInstance().getmUserIsLoggedOn() ? 12 : 9;
    }

    /**
     * A label only. Row content is chosen by position in getView, not by this value.
     */
    @Override
    public String getItem(int position) {
        return "Row" + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Call this after the login state or stored values change. notifyDataSetChanged makes the
     * ListView read getCount again and rebind the visible rows, which also refreshes the static
     * holders.
     */
    public void updateList() {

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        int type = getItemViewType(position);

        FileLog.i(TAG, "getView " + position + " " + convertView + " type = " + type);

        // A fresh view gets a new holder filled from the layout chosen by type. ListView only
        // passes back a convertView of the same view type, so a tagged holder always matches its
        // layout.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case TYPE_ACTION:
                    convertView = mInflater.inflate(R.layout.settings_row_1, null);
                    holder.textView1 = convertView.findViewById(R.id
                            .settings_row_1_text);
                    holder.imageView = convertView.findViewById(R.id
                            .settings_row_1_icon);
                    holder.mSettingDivider = convertView.findViewById(R.id.setting_row1_divider);
                    holder.textView2 = convertView.findViewById(R.id
                            .settings_row_1_text2);
                    holder.disclosure = convertView.findViewById(R.id
                            .settings_row_1_disclosure);
                    holder.mSwitchCompat = convertView.findViewById(R.id.setting_toggleButton);
                    holder.mHideEventCardSwitchCompact = convertView.findViewById(R.id.hide_event_card_toggleButton);
                    break;
                // The two-line layout has no icon, disclosure or switches, so those holder fields
                // stay null. Logged-on rows 0 and 1 must not touch them, which is why disclosure
                // is null-checked in those cases.
                case TYPE_SETTING:
                    convertView = mInflater.inflate(R.layout.settings_row_2, null);
                    holder.textView1 = convertView.findViewById(R.id
                            .settings_row_2_text1);
                    holder.textView2 = convertView.findViewById(R.id
                            .settings_row_2_text2);
                    holder.imageView = null;
                    break;
            }
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();

            // A recycled action row may have been a switch or disclosure row before. These
            // controls are hidden here and each case shows again only what it needs; fresh views
            // keep the layout's own visibility.
            if (type == TYPE_ACTION) {
                holder.mSwitchCompat.setVisibility(View.GONE);
                holder.mHideEventCardSwitchCompact.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.GONE);
            }
        }


        // Each case checks the login state again to pick its content, following the row order
        // described at getCount.
        switch (position) {
            case 0: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.DEFAULT_LOCATION);
                    holder.textView2.setText("");
                } else {
                    holder.textView1.setText(R.string.CALENDAR);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.upcoming);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.VISIBLE);
                    break;
                }

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                String defaultLocation = sharedPreferences.getString("Default_Location", null);
                FileLog.i(TAG, ":::::::::+++++" + defaultLocation);
                if (holder.disclosure != null)
                    holder.disclosure.setVisibility(View.GONE);

                // A null or empty stored location leaves the subtitle blank. The value
                // "Current_Location" is replaced by the activity's current location text, or by
                // the CURRENT_LOCATION string when that text is empty; any other value is shown as
                // stored.
                if (defaultLocation != null && defaultLocation.length() > 0) {
                    if (defaultLocation.equals("Current_Location")) {
                        if (mSettingsActivity != null) {
                            String location = mSettingsActivity.getCurrentLocation();

                            if (location.length() == 0)
                                location = mContext.getString(R.string.CURRENT_LOCATION);

                            holder.textView2.setText(location);
                        } else {
                            holder.textView2.setText(mContext.getString(R.string.CURRENT_LOCATION));
                        }
                    } else
                        holder.textView2.setText(defaultLocation);
                }
                break;
            }

            case 1: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.BOOK_NOW_SUBJECT);
                    holder.textView2.setText("");

                } else {
                    holder.textView1.setText(R.string.RESET_CARD_SETTINGS);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.more);
                    holder.imageView.setVisibility(View.VISIBLE);
                    break;
                }

                if (holder.disclosure != null)
                    holder.disclosure.setVisibility(View.GONE);

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                String defaultSubject = sharedPreferences.getString("Default_Subject", null);

                // A stored single space is shown as an empty subject. A missing or empty value
                // falls back to Default_Subject_From_Config, and if that is also missing the
                // subtitle stays blank.
                if (defaultSubject != null && defaultSubject.length() > 0) {
                    if (defaultSubject.equals(" "))
                        defaultSubject = "";
                    holder.textView2.setText(defaultSubject);

                } else {
                    SharedPreferences sharedPrefernces = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    String defaultName = sharedPrefernces.getString("Default_Subject_From_Config", null);
                    if (defaultName != null) {
                        holder.textView2.setText(defaultName);
                    }
                }
                break;
            }
            case 2: {
                // Logged on, this is the calendar row with a disclosure arrow. Logged off, it is
                // the login row, the position that isEnabled can disable.
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.CALENDAR);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.upcoming);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.VISIBLE);
                } else {
                    holder.textView1.setText(R.string.LOGIN);
                    holder.textView2.setText("");
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    String exchangeText = sharedPreferences.getString("Exchange_Account",
                            "");
                    holder.imageView.setImageResource(R.drawable.logout);
                    holder.imageView.setVisibility(View.VISIBLE);

                    if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                        holder.textView1.setText(R.string.LOGOUT);
                        holder.textView2.setText(exchangeText);
                    }


                }
                break;
            }
            case 3: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.RESET_CARD_SETTINGS);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.more);
                    holder.imageView.setVisibility(View.VISIBLE);
                } else {
                    holder.textView1.setText(R.string.EXPORT_LOGS);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.mail);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {
                // Logged on, this is the login row, with the Exchange account read first so it can
                // be shown as the subtitle.
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.LOGIN);
                    holder.textView2.setText("");
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    String exchangeText = sharedPreferences.getString("Exchange_Account",
                            "");
                    holder.imageView.setImageResource(R.drawable.logout);
                    holder.imageView.setVisibility(View.VISIBLE);

                    // This repeats the outer check. When the login state is unchanged between the
                    // two calls, the row ends up titled LOGOUT with the stored Exchange account,
                    // not LOGIN.
                    if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                        holder.textView1.setText(R.string.LOGOUT);
                        holder.textView2.setText(exchangeText);
                    }

                } else {
                    holder.textView1.setText(R.string.ABOUT_PINPOINT);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                }
                break;
            }
            case 5: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.EXPORT_LOGS);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.mail);
                    holder.imageView.setVisibility(View.VISIBLE);

                } else {
                    // Records this holder so the static accessors and getSwitch reach this row's
                    // switch.
                    mToggleHolder = holder;
                    holder.textView1.setText(R.string.SETTING_HELP);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                    holder.mSwitchCompat.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);
                    // The saved state is applied before the listener is attached, so restoring it
                    // does not trigger this binding's save and reset.
                    boolean state = mSharedPreference.getValue(mContext, "toggle_button_state");
                    FileLog.i(TAG, " SharedPreference Value sign out ::::" + state);
                    if (state) {
                        holder.mSwitchCompat.setChecked(true);
                    } else {
                        holder.mSwitchCompat.setChecked(false);
                    }
                    // On each change, the new state is saved under toggle_button_state and passed
                    // to reset, and switchLastState is set to match.
                    holder.mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                FileLog.i(TAG, "Toggle On ::::");
                                switchLastState = true;
                                mSharedPreference.save(mContext, "toggle_button_state", true);
                                mSharedPreference.reset(mContext, true);


                            } else {
                                FileLog.i(TAG, "Toggle off::::: ");

                                switchLastState = false;
                                mSharedPreference.save(mContext, "toggle_button_state", false);
                                mSharedPreference.reset(mContext, false);

                            }

                        }
                    });
                }
                break;
            }
            case 6: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    holder.textView1.setText(R.string.ABOUT_PINPOINT);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                } else {
                    // Records this holder so getHideEventCardSwitch and the hide-meeting-cards
                    // accessors reach this row's switch.
                    mHideEventCardToggleHolder = holder;
                    sharedPrefs = mContext.getSharedPreferences(
                            "PinPoint_Preferences", Context.MODE_PRIVATE);
                    // Kept in a field because the listener below commits through it.
                    editor = sharedPrefs.edit();

                    holder.textView1.setText(R.string.HIDE_MEETING_CARDS);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                    // With no stored value the switch starts unchecked. Once a value exists it is
                    // used, so the getBoolean default of true is never reached here.
                    if (!sharedPrefs.contains("Meeting_Card_Hide_Meeting")) {
                        holder.mHideEventCardSwitchCompact.setChecked(false);
                    } else {
                        boolean temp = sharedPrefs.getBoolean("Meeting_Card_Hide_Meeting", true);
                        holder.mHideEventCardSwitchCompact.setChecked(temp);
                    }
                    holder.mHideEventCardSwitchCompact.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);


                    // Both branches store the new state and commit it synchronously before sending
                    // Refresh_Cards_Notification through LocalBroadcastManager, so receivers that
                    // read the preference see the new value. The branches differ only in their log
                    // text.
                    holder.mHideEventCardSwitchCompact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                FileLog.i(TAG, "eventCardToggleState  On ::::");

                                editor.putBoolean("Meeting_Card_Hide_Meeting", (isChecked));
                                editor.commit();
                                Intent intent = new Intent("Refresh_Cards_Notification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else {
                                FileLog.i(TAG, "eventCardToggleState off::::: ");

                                editor.putBoolean("Meeting_Card_Hide_Meeting", (isChecked));
                                editor.commit();
                                Intent intent = new Intent("Refresh_Cards_Notification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            }
                        }
                    });
                }
                break;
            }
            case 7: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    // Same binding as logged-off row 5: the stored state is applied before the
                    // listener is attached, and each change saves and resets toggle_button_state.
                    mToggleHolder = holder;
                    holder.textView1.setText(R.string.SETTING_HELP);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                    holder.mSwitchCompat.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);
                    boolean state = mSharedPreference.getValue(mContext, "toggle_button_state");
                    FileLog.i(TAG, " SharedPreference Value sign in ::::" + state);
                    if (state) {
                        holder.mSwitchCompat.setChecked(true);
                    } else {
                        holder.mSwitchCompat.setChecked(false);
                    }
                    holder.mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                FileLog.i(TAG, "Toggle On ::::");
                                switchLastState = true;
                                mSharedPreference.save(mContext, "toggle_button_state", true);
                                mSharedPreference.reset(mContext, true);


                            } else {
                                FileLog.i(TAG, "Toggle off::::: ");

                                switchLastState = false;
                                mSharedPreference.save(mContext, "toggle_button_state", false);
                                mSharedPreference.reset(mContext, false);

                            }

                        }
                    });
                } else {
                    holder.textView1.setText(R.string.HELP);
                    holder.textView2.setText("");
                    holder.imageView.setImageResource(R.drawable.help_icon);
                    holder.imageView.setVisibility(View.VISIBLE);

                }
                break;
            }
            case 8: {
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                    // Same binding as logged-off row 6, including the editor field the listener
                    // commits through and the refresh broadcast after each commit.
                    mHideEventCardToggleHolder = holder;
                    sharedPrefs = mContext.getSharedPreferences(
                            "PinPoint_Preferences", Context.MODE_PRIVATE);
                    editor = sharedPrefs.edit();

                    holder.textView1.setText(R.string.HIDE_MEETING_CARDS);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                    if (!sharedPrefs.contains("Meeting_Card_Hide_Meeting")) {
                        holder.mHideEventCardSwitchCompact.setChecked(false);
                    } else {
                        boolean temp = sharedPrefs.getBoolean("Meeting_Card_Hide_Meeting", true);
                        holder.mHideEventCardSwitchCompact.setChecked(temp);
                    }
                    holder.mHideEventCardSwitchCompact.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);


                    holder.mHideEventCardSwitchCompact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                FileLog.i(TAG, "eventCardToggleState  On ::::");

                                editor.putBoolean("Meeting_Card_Hide_Meeting", (isChecked));
                                editor.commit();
                                Intent intent = new Intent("Refresh_Cards_Notification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else {
                                FileLog.i(TAG, "eventCardToggleState off::::: ");

                                editor.putBoolean("Meeting_Card_Hide_Meeting", (isChecked));
                                editor.commit();
                                Intent intent = new Intent("Refresh_Cards_Notification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            }
                        }
                    });
                } else {
                    // Logged off, row 8 is advanced settings, the last of the nine rows.
                    holder.textView1.setText(R.string.ADVANCED_SETTINGS);
                    holder.textView2.setText("");
                    holder.imageView.setVisibility(View.GONE);
                    holder.disclosure.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Cases 9 to 11 occur only in the twelve-row logged-on list, so they do not check the
            // login state.
            case 9: {
                holder.textView1.setText(R.string.HELP);
                holder.textView2.setText("");
                holder.imageView.setImageResource(R.drawable.help_icon);
                holder.imageView.setVisibility(View.VISIBLE);
                break;
            }
            case 10: {
                holder.textView1.setText(R.string.TERMS_AND_CONDITIONS_TITLE);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                break;
            }
            case 11: {
                holder.textView1.setText(R.string.ADVANCED_SETTINGS);
                holder.textView2.setText("");
                holder.imageView.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.VISIBLE);
            }
        }

        // This runs for every row after its content is set, so the title comparison below sees the
        // row's final text.
        SharedPreferences preferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        Integer loginStatus = preferences.getInt("LoginStatus", Constants.LOGIN_STATUS_NOT_STARTED);

        // The login row is dimmed while stored credentials are being used
        if (Integer.valueOf(loginStatus).equals(Constants.LOGIN_STATUS_STORED_CREDENTIALS) && holder.textView1.getText().equals(mContext.getString(R.string.LOGIN))) {
            // Alpha is applied to the row and to both texts. The else branch restores full opacity
            // because a recycled view may still carry the 0.5 from an earlier login row. A row
            // titled LOGOUT never matches the LOGIN text, so it is not dimmed.
            convertView.setAlpha(0.5f);
            holder.textView1.setAlpha(0.5f);
            holder.textView2.setAlpha(0.5f);

        } else {
            convertView.setAlpha(1f);
            holder.textView1.setAlpha(1f);
            holder.textView2.setAlpha(1f);
        }


        return convertView;
    }

    /**
     * Caches a row's child views in the view tag so rebinding skips findViewById. Fields absent
     * from the layout in use stay null, as noted for TYPE_SETTING.
     */
    public static class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public ImageView imageView;

        public View mSettingDivider;

        public SwitchCompat mSwitchCompat;
        public SwitchCompat mHideEventCardSwitchCompact;

        public ImageView disclosure;
    }

    /**
     * Returns false only for position 2 while LoginStatus equals LOGIN_STATUS_STORED_CREDENTIALS.
     * In the nine-row list that is the login row getView dims. For example, logged off with that
     * status, isEnabled(2) is false and the row cannot be tapped; any other status or position
     * gives true.
     */
    @Override
    public boolean isEnabled(int i)
    {
        boolean result = true;

        SharedPreferences preferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        Integer loginStatus = preferences.getInt("LoginStatus", Constants.LOGIN_STATUS_NOT_STARTED);

        if(Integer.valueOf(loginStatus).equals(Constants.LOGIN_STATUS_STORED_CREDENTIALS) && i == 2)
            result  = false;

        return result;
    }

    /**
     * Returning false tells ListView that some rows may be disabled, so it asks isEnabled for each
     * position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
