/*
 * Represents one of two warning cards, conflict or back-to-back, chosen by the type given to the
 * constructor. That type fixes the card's id and decides which preference keys it uses. Settings,
 * assigned order and the dismissal record are all kept in PinPoint_Preferences under per-type
 * keys, so the two variants do not overwrite each other's values. The card restores its flipped
 * state from mFlippedCards, listens for expanded, assignedOrder and userSwipedCard changes, and
 * writes each change back as it arrives.
 */
package com.gardatix.pinpoint.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;

public class WarningCard extends Card implements Card.VariableChangeListener {

    public final static String TAG = WarningCard.class.getSimpleName();

    public enum WarningCardType {
        WarningCardTypeConflict,
        WarningCardTypeBackToBack
    };

    /**
     * Fixed at construction. Every key choice below tests only for BackToBack, so any other value
     * falls to the conflict keys.
     */
    public WarningCardType warningType;
    /**
     * Saved as the dismissal record when the card is swiped. It starts empty, and while it is
     * empty no record is written.
     */
    public String eventComparedID;
    public float numberOfConflicts;
    public boolean supressForTentativeSetting;
    public boolean supressForDifferentCalendarsSetting;


    public WarningCard(CardsManager manager, WarningCardType type) {
        super(manager);
        this.warningType = type;
        numberOfConflicts = 0;
        this.dismissable = true;
        this.priority = 3;

        // Conflict cards get id 6 and back-to-back cards get id 7.
        switch(type) {
            case WarningCardTypeConflict:
                this.id = 6;
                break;
            case WarningCardTypeBackToBack:
                this.id = 7;
                break;
        }
        eventComparedID = "";
        numberOfConflicts = -1;
        supressForTentativeSetting = false;
        supressForDifferentCalendarsSetting = false;
        // The flip key depends on warningType, so the type must already be set before this lookup.
        if(Application.getInstance().mFlippedCards.containsKey(this.getCardFlipKey()))
            this.expanded = true;
        else
            this.expanded = false;
        this.addChangeListener("expanded", this);
        this.addChangeListener("assignedOrder", this);
        this.addChangeListener("userSwipedCard", this);
        loadCardSettings();
    }

    @Override
    public void release() {
        this.removeChangeListener("expanded");
        this.removeChangeListener("assignedOrder");
        this.removeChangeListener("userSwipedCard");
    }

    @Override
    public void loadCardSettings() {
        if(this.mCardManager != null) {
            SharedPreferences sharedPreferences = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            if(warningType == WarningCardType.WarningCardTypeBackToBack) {
                // Stored defaults are the same for both types: order 10000, suppress-for-tentative
                // on, and suppress-for-different-calendars off.
                assignedOrder = sharedPreferences.getInt("Back_To_Back_Assigned_Order", 10000);
                supressForTentativeSetting = sharedPreferences.getBoolean("Back_To_Back_Card_Tentative", true);
                supressForDifferentCalendarsSetting = sharedPreferences.getBoolean("Back_To_Back_Card_Calendars", false);
            } else {
                assignedOrder = sharedPreferences.getInt("Conflict_Card_Assigned_Order", 10000);

                supressForTentativeSetting = sharedPreferences.getBoolean("Conflict_Card_Tentative", true);
                supressForDifferentCalendarsSetting = sharedPreferences.getBoolean("Conflict_Card_Calendars", false);
            }
            FileLog.d(TAG, "Warning Card assigned order : " + assignedOrder);
        }
    }

    @Override
    public void saveCardSettingsAndExecuteChanges() {
        if(this.mCardManager != null) {
            // Only the two suppression flags are written here; the assigned order is saved in
            // onVariableChanged instead.
            SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
            if(warningType == WarningCardType.WarningCardTypeBackToBack) {
                editor.putBoolean("Back_To_Back_Card_Tentative", supressForTentativeSetting);
                editor.putBoolean("Back_To_Back_Card_Calendars", supressForDifferentCalendarsSetting);
            } else {
                editor.putBoolean("Conflict_Card_Tentative", supressForTentativeSetting);
                editor.putBoolean("Conflict_Card_Calendars", supressForDifferentCalendarsSetting);
            }
            editor.commit();
        }
    }

    public String getCardFlipKey() {
        // These are the same strings used as preference keys for the dismissal record in
        // onVariableChanged, though that store holds an event identifier rather than a flag.
        if(this.warningType == WarningCardType.WarningCardTypeBackToBack)
            return "Back_To_Back_Card_Manually_Dismissed";
        return "Conflict_Card_Manually_Dismissed";
    }

    public void setCardFlipped(boolean flipped) {
        if (flipped) {
            Application.getInstance().mFlippedCards.put(this.getCardFlipKey(), true);
        } else {
            Application.getInstance().mFlippedCards.remove(this.getCardFlipKey());
        }
    }

    @Override
    public void onVariableChanged(String name, Object object, Object param) {
        if(object == this && StringUtils.compareStrings(name, "assignedOrder")) {
            if(this.mCardManager != null) {
                SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
                if(warningType == WarningCardType.WarningCardTypeBackToBack) {
                    editor.putInt("Back_To_Back_Assigned_Order", assignedOrder);
                } else {
                    editor.putInt("Conflict_Card_Assigned_Order", assignedOrder);
                }
                editor.commit();
            }
        }
        // param is unboxed, so it must be a non-null Boolean. The card is unflipped on every
        // swipe, but the dismissal is stored only when eventComparedID is non-empty, and each new
        // swipe overwrites the previous identifier.
        if (object == this && StringUtils.compareStrings(name, "userSwipedCard") && (Boolean)param == true) {
            setCardFlipped(false);
            if(!TextUtils.isEmpty(eventComparedID)) {
                if(this.mCardManager != null) {
                    SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
                    editor.putString(this.warningType == WarningCardType.WarningCardTypeBackToBack ? "Back_To_Back_Card_Manually_Dismissed" : "Conflict_Card_Manually_Dismissed", eventComparedID);
                    editor.commit();
                }
            }
        }
        // Mirrors expanded into mFlippedCards, so a card built later with the same type starts
        // expanded.
        if (object == this && StringUtils.compareStrings(name, "expanded"))
            setCardFlipped((Boolean)param);
    }
}
