/*
 * Shows a dial-in card for one calendar meeting and decides, from the user's timing preferences,
 * when it should be rendered or dismissed. The constructor sets defaults, registers the card as
 * its own listener for expansion, swipe and order changes, subscribes to a local refresh
 * broadcast, and starts a Fusion appointment lookup. Once that lookup answers, successfully or
 * not, refreshDialMeetingCard compares the minutes left before the event's start with the chosen
 * lead time and asks the CardsManager to render or dismiss the card. Order, flip state and manual
 * dismissals are kept per event externalIdentifier, in SharedPreferences JSON maps and the
 * application's flipped-card map.
 */
package com.gardatix.pinpoint.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIAppointment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialMeetingCard extends Card implements Card.VariableChangeListener {
    public static final String TAG = DialMeetingCard.class.getSimpleName();
    public String meetingDialingInformation;
    /**
     * Starts as an empty APIAppointment and is replaced by the lookup result on success; on
     * failure it keeps that empty value.
     */
    public APIAppointment fusionCalendarEvent;
    /**
     * Gate for refreshDialMeetingCard: it stays false until the Fusion lookup calls back, whatever
     * the outcome.
     */
    public Boolean finishedAskingFusion;
    public Boolean showPhoneNumberSetting;
    /**
     * The lead-time flags below are loaded from preferences; when several are true,
     * refreshDialMeetingCard uses the largest.
     */
    public Boolean whenEventInProgressSetting;
    public Boolean fiveMinutesBeforeTheMeetingSetting;
    public Boolean tenMinutesBeforeTheMeetingSetting;
    public Boolean fifteenMinutesBeforeTheMeetingSetting;

    /**
     * Re-runs the visibility check whenever a "Refresh_Cards_Notification" local broadcast
     * arrives; the message extra is only logged.
     */
    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            FileLog.d("receiver", "Got message: " + message);
            refreshDialMeetingCard(message);
        }
    };

    /**
     * Requires a non-null cardsManager, whose context registers the receiver, and a calendarEvent
     * with a non-null id. Fields are written directly before the listeners are added, so none of
     * these defaults trigger notifications or preference writes.
     */
    public DialMeetingCard(CardsManager cardsManager, String meetingDialingInformation, Event calendarEvent) {
        super(cardsManager);
        dismissable = true;
        priority = 4;
        finishedAskingFusion = false;
        userSwipedCard = false;
        this.meetingDialingInformation = meetingDialingInformation;
        setLocalCalendarEvent(calendarEvent);
        // For example, event id 42 gives card id 3000042.
        id = localCalendarEvent.id.intValue() + 3000000; //offset keeps dial meeting card ids apart from other cards
        showPhoneNumberSetting = false;
        whenEventInProgressSetting = false;
        fiveMinutesBeforeTheMeetingSetting = false;
        tenMinutesBeforeTheMeetingSetting = false;
        fifteenMinutesBeforeTheMeetingSetting = false;

        // Restores the flipped (expanded) state, which is kept outside card instances under
        // getCardFlipKey.
        if (Application.getInstance().mFlippedCards.containsKey(getCardFlipKey())) { //This card was flipped
            expanded = true;
        } else {
            expanded = false;
        }
        // The card listens to itself, and Card passes the listener as sender; the sender == this
        // checks in onVariableChanged depend on this.
        addChangeListener("expanded", this);
        addChangeListener("userSwipedCard", this);
        addChangeListener("assignedOrder", this);
        fusionCalendarEvent = new APIAppointment();

        LocalBroadcastManager.getInstance(mCardManager.mContext).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Cards_Notification"));
        mCardManager.addChangeListener(this);
        // The lookup is queued through Application.executeOn. loadCardSettings fills the settings
        // straight away, and refreshDialMeetingCard reloads them when the lookup answers.
        retrieveMeetingAssetsFromFusion();
        loadCardSettings();
    }

    /**
     * Unregister the refresh receiver and remove the change listeners
     */
    @Override
    public void release() {
        if (mCardManager != null)
            LocalBroadcastManager.getInstance(mCardManager.mContext).unregisterReceiver(mRefreshCardsReceiver);
        removeChangeListener("expanded");
        removeChangeListener("assignedOrder");
        removeChangeListener("userSwipedCard");
    }

    public void retrieveMeetingAssetsFromFusion() {
        // Retrieving the Appointment ID
        String appointmentId = localCalendarEvent.externalIdentifier;
        // Only the part before "@" is sent as the appointment id, so "abc123@host" becomes
        // "abc123"; an id without "@" is sent as it is.
        if (appointmentId != null && appointmentId.length() > 0 && appointmentId.contains("@"))
            appointmentId = appointmentId.split("@")[0];

        // Retrieving the Room email address
        String roomEmail = EventManager.getFusionRoomEmailFromEvent(localCalendarEvent);
        String location = localCalendarEvent.location;
        // A semicolon-separated location is cut to its first part, so "Room 4; Building B" becomes
        // "Room 4"; a location that matches the phone-number pattern is sent whole.
        if (!TextUtils.isEmpty(localCalendarEvent.location) && localCalendarEvent.location.contains(";") && !locationContainsPhoneNumbers(localCalendarEvent.location)) {
            // Limit -1 keeps trailing empty parts, so "Room 4;" still splits into two and yields
            // "Room 4".
            List<String> locationArray = Arrays.asList(localCalendarEvent.location.split(";", -1));
            if (locationArray.size() > 1)
                location = locationArray.get(0).trim();
        }

        FileLog.d(TAG, "Searching for appointment with ID: " + appointmentId);

        // The anonymous callbacks can only capture final or effectively final locals, hence these
        // copies.
        final String apptIDFinal = appointmentId;
        final String roomLocation = location;
        Application.executeOn(0,
                new ICBlock() {
                    @Override
                    public void run() {
                        FusionManager.getInstance().searchForAppointmentWithAppointmentIdAndRoomInfo(apptIDFinal, roomEmail,
                                roomLocation, new FusionListener() {
                                    @Override
                                    public void onFusionRequestSuccessful(Object object, String response, int statusCode) {
                                        APIAppointment apiAppointment = ((APIAppointment) object);
                                        FileLog.d(DialMeetingCard.TAG, "Appointment reached to UI: " + apiAppointment);
                                        fusionCalendarEvent = apiAppointment;
                                        // The flag must be set before refreshing, since
                                        // refreshDialMeetingCard does nothing while it is false.
                                        finishedAskingFusion = true;

                                        refreshDialMeetingCard(null);
                                    }

                                    @Override
                                    public void onFusionRequestFailure(String error, Object object) {
                                        // A failed lookup still opens the gate, so the timing
                                        // logic runs with the empty appointment.
                                        finishedAskingFusion = true;
                                        FileLog.w(DialMeetingCard.TAG, "Searching for Appointment failed: " + error);
                                        refreshDialMeetingCard(null);
                                    }
                                });
                    }
                }
        );
    }

    public void refreshDialMeetingCard(String message) {
        if (finishedAskingFusion) {
            // Settings are reloaded on every refresh, so values saved through
            // saveCardSettingsAndExecuteChanges take effect here.
            loadCardSettings();
            int expectedTimeBeforeTheMeeting = 0;
            // The largest selected lead time wins; with none selected the threshold stays 0.
            if (fifteenMinutesBeforeTheMeetingSetting)
                expectedTimeBeforeTheMeeting = 15;
            else if (tenMinutesBeforeTheMeetingSetting)
                expectedTimeBeforeTheMeeting = 10;
            else if (fiveMinutesBeforeTheMeetingSetting)
                expectedTimeBeforeTheMeeting = 5;

            Date localStartDate = new Date();
            Date calendarDate = DateUtils.stringDateToDate(localCalendarEvent.startDate);
            long difference = 0;
            // An unparseable start date leaves difference at 0, so the meeting is treated as
            // starting now.
            if (calendarDate != null)
                difference = calendarDate.getTime() - localStartDate.getTime();
            // Milliseconds are truncated to whole seconds and the minutes are rounded up: a start
            // 4 min 30 s away gives 270 / 60 = 4.5, and the ceiling is 5.
            double minutesUntilTheMeeting = TimeUnit.MILLISECONDS.toSeconds(difference) / 60.0;
            minutesUntilTheMeeting = Math.ceil(minutesUntilTheMeeting);

            // The comparison is strict. With the five-minute setting, 5 minutes left dismisses the
            // card and 4 shows it. A meeting already under way gives a negative value and shows
            // even when no lead time is chosen. Cancelled events take the dismiss branch.
            if (minutesUntilTheMeeting < expectedTimeBeforeTheMeeting && !EventManager.isEventCancelled(localCalendarEvent)) {
                // Only re-renders a card that is currently dismissed and that the user did not
                // swipe away; the dismiss branch acts only on a card not already dismissed.
                if (dismissed && !isUserSwipedCard() && mCardManager != null)
                    mCardManager.renderCard(this);
            } else if (!dismissed && mCardManager != null)
                mCardManager.dismissCard(this);
        }
    }

    @Override
    public void loadCardSettings() {
        if (mCardManager != null) {
            SharedPreferences sharedPreferences = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

            HashMap<String, Number> cardAssignedOrderSettingsMap = new HashMap<>();
            if (sharedPreferences.contains("Dial_Meeting_Card_Assigned_Order")) {
                // read the stored order map as string
                String stringValue = sharedPreferences.getString("Dial_Meeting_Card_Assigned_Order", "");
                Gson gson = new Gson();
                try {
                    // The map is keyed by externalIdentifier. Gson reads a raw HashMap, so numbers
                    // come back as Double, and intValue() converts them.
                    cardAssignedOrderSettingsMap = gson.fromJson(stringValue, HashMap.class);
                } catch (JsonSyntaxException e) {
                    FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                }
            }
            // Writing the field rather than calling setAssignedOrder skips the assignedOrder
            // listener, which would write the value straight back. A missing entry or a null parse
            // result falls back to 10000.
            if (cardAssignedOrderSettingsMap != null && cardAssignedOrderSettingsMap.get(localCalendarEvent.externalIdentifier) != null)
                assignedOrder = cardAssignedOrderSettingsMap.get(localCalendarEvent.externalIdentifier).intValue();
            else
                assignedOrder = 10000;
            FileLog.d(TAG, "Dial Meeting Card assigned order : " + assignedOrder);

            // Loading settings
            showPhoneNumberSetting = sharedPreferences.getBoolean("Dial_Meeting_Card_Show_Phone", true);
            whenEventInProgressSetting = sharedPreferences.getBoolean("Dial_Meeting_Card_Progress", false);
            fiveMinutesBeforeTheMeetingSetting = sharedPreferences.getBoolean("Dial_Meeting_Card_Five_Min", true);
            tenMinutesBeforeTheMeetingSetting = sharedPreferences.getBoolean("Dial_Meeting_Card_Ten_Min", false);
            fifteenMinutesBeforeTheMeetingSetting = sharedPreferences.getBoolean("Dial_Meeting_Card_Fifteen_Min", false);
        }
    }

    @Override
    public void saveCardSettingsAndExecuteChanges() {
        if (mCardManager != null) {
            // load shared preferences
            SharedPreferences sharedPreferences = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();

            // store the settings
            sharedPrefEditor.putBoolean("Dial_Meeting_Card_Show_Phone", showPhoneNumberSetting);
            sharedPrefEditor.putBoolean("Dial_Meeting_Card_Progress", whenEventInProgressSetting);
            sharedPrefEditor.putBoolean("Dial_Meeting_Card_Five_Min", fiveMinutesBeforeTheMeetingSetting);
            sharedPrefEditor.putBoolean("Dial_Meeting_Card_Ten_Min", tenMinutesBeforeTheMeetingSetting);
            sharedPrefEditor.putBoolean("Dial_Meeting_Card_Fifteen_Min", fifteenMinutesBeforeTheMeetingSetting);

            // store new settings
            sharedPrefEditor.commit();

            // The action is "Refresh_Dial_Meeting_Cards_Notification", distinct from the
            // "Refresh_Cards_Notification" this card's receiver filters on.
            Intent sendingIntent = new Intent("Refresh_Dial_Meeting_Cards_Notification");
            LocalBroadcastManager.getInstance(mCardManager.mContext).sendBroadcast(sendingIntent);
        }
    }

    @Override
    public void onVariableChanged(String key, Object sender, Object Value) {
        // Card's setters never fire "detectedRoom"; when such a notification arrives with this
        // card as sender, it re-runs the visibility check.
        if (sender == this && StringUtils.compareStrings(key, "detectedRoom")) {
            refreshDialMeetingCard(null);
        } else if (sender == this && StringUtils.compareStrings(key, "assignedOrder")) {
            // Load shared preferences
            if (mCardManager != null) {
                SharedPreferences sharedPreferences = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
                Gson gson = new Gson();
                HashMap<String, Number> cardAssignedOrderSettingsMap = new HashMap<>();

                if (sharedPreferences.contains("Dial_Meeting_Card_Assigned_Order")) {
                    // read the stored order map as string
                    String stringValue = sharedPreferences.getString("Dial_Meeting_Card_Assigned_Order", "");
                    try {
                        cardAssignedOrderSettingsMap = gson.fromJson(stringValue, HashMap.class);
                    } catch (JsonSyntaxException e) {
                        FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                    }
                }
                // Read-modify-write of the whole map: other events' entries are kept and this
                // event's entry is replaced, so {"a":2.0} with order 5 for "b" is stored as
                // {"a":2.0,"b":5}.
                cardAssignedOrderSettingsMap.put(localCalendarEvent.externalIdentifier, assignedOrder);
                String jsonString = gson.toJson(cardAssignedOrderSettingsMap);

                // Storing the order map as Json in SharedPreferences
                SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
                sharedPrefEditor.putString("Dial_Meeting_Card_Assigned_Order", jsonString);
                sharedPrefEditor.commit();
            }
        } else if (sender == this && StringUtils.compareStrings(key, "userSwipedCard")) {
            // Only a swipe (true) is recorded; clearing the flag changes nothing stored.
            if ((boolean) Value) {
                // A swiped card loses its flipped state, so a later card for the event does not
                // start expanded.
                setCardFlipped(false);
                if (mCardManager != null) {
                    SharedPreferences sharedPreferences = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
                    String manuallyDismissedString = sharedPreferences.getString("Dial_Meeting_Card_Manually_Dismissed", "");
                    HashMap<String, Boolean> cardDismissStatusMap = new HashMap<>();
                    if (manuallyDismissedString.length() > 0) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the Boolean value type, unlike the raw map used for
                        // orders.
                        Type type = new TypeToken<HashMap<String, Boolean>
                                >() {
                        }.getType();
                        try {
                            cardDismissStatusMap = gson.fromJson(manuallyDismissedString, type);
                        } catch (JsonSyntaxException e) {
                            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                        }
                    }
                    // save to shared prefs
                    if (null != localCalendarEvent && !TextUtils.isEmpty(localCalendarEvent.externalIdentifier)) {
                        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
                        cardDismissStatusMap.put(localCalendarEvent.externalIdentifier, true);

                        // Storing the dismiss status HashMap<String, Boolean> as Json in SharedPreferences
                        Gson gson = new Gson();
                        Type type = new TypeToken<HashMap<String, Boolean>
                                >() {
                        }.getType();
                        String jsonString = gson.toJson(cardDismissStatusMap, type);
                        sharedPrefEditor.putString("Dial_Meeting_Card_Manually_Dismissed", jsonString);
                        sharedPrefEditor.commit();
                    }
                }
            }
        } else if (sender == this && StringUtils.compareStrings(key, "expanded")) {
            // Keeps the application-wide flipped map in step with expanded; the constructor reads
            // that map back.
            setCardFlipped((boolean) Value);
        }
    }

    /**
     * To check if the input String contains some digits like phone numbers
     */
    public boolean locationContainsPhoneNumbers(String location) {
        // Matches a run of at least eight digits, spaces, parentheses or hyphens ending in a
        // digit, optionally led by "+" and "(". "+1 (555) 123-4567" matches and "Room 4; Building
        // B" does not.
        String pattern = "([\\+]?[\\(]?\\b[ \\(\\)\\d\\-]{7,}\\d\\b)";
        final Pattern patternObj = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = patternObj.matcher(location);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public String getCardFlipKey() {
        // Depends only on the event's externalIdentifier, so every card for the same event shares
        // one flip state.
        return "Dial:" + localCalendarEvent.externalIdentifier;
    }

    public void setCardFlipped(boolean flipped) {
        // Unflipping removes the key rather than storing false, because the constructor treats the
        // key's presence as flipped.
        if (flipped) {
            Application.getInstance().mFlippedCards.put(getCardFlipKey(), true);
        } else {
            Application.getInstance().mFlippedCards.remove(getCardFlipKey());
        }
    }
}
