/*
 * Holds the common state of a card shown by a CardsManager (id, dismissal, render, expansion and
 * swipe flags, priority, display order and its calendar Event) and reports changes to that state.
 * Each watched property has a string key, and at most one VariableChangeListener is kept per key.
 * The setters compare the old and new values and call the listener for their key only on a real
 * change. Subclasses register listeners and set defaults by writing the protected fields directly,
 * which skips notification. They override release, loadCardSettings and
 * saveCardSettingsAndExecuteChanges.
 */
package com.gardatix.pinpoint.cards;

import com.gardatix.pinpoint.library.calendar.Event;

import java.util.HashMap;

public class Card {

    /**
     * Stays null when the no-argument constructor is used; subclasses test it before reaching the
     * manager's context.
     */
    public CardsManager mCardManager;
    /**
     * Maps a property key such as "dismissed" or "localCalendarEvent.location" to its single
     * listener; putting a second listener under the same key replaces the first.
     */
    protected HashMap<String, VariableChangeListener> changeListeners = new HashMap<>();
    protected int id = 0;
    protected boolean dismissable = false;
    protected boolean dismissed = false;
    protected boolean rendered = false;
    protected boolean expanded = false;
    protected boolean userSwipedCard = false;
    protected int priority = 0;
    /**
     * Order used while none has been assigned; DialMeetingCard falls back to the same 10000 when
     * no stored order exists.
     */
    protected int assignedOrder = 10000;
    public Event localCalendarEvent;

    /**
     * This is the interface which needs to be implemented in order to listen to
     * class-specific value changes.
     */
    public interface VariableChangeListener {
        /**
         * key is the property name, Value is the new value boxed, and sender is whatever the
         * setter passes; every setter here passes the listener itself.
         */
        void onVariableChanged(String key, Object sender, Object Value);
    }

    public Card() {
        // Goes through the setter, but no listener can be registered yet, so nothing is notified;
        // the other constructor assigns the field directly to the same effect.
        setLocalCalendarEvent(new Event());
    }

    public Card(CardsManager cardsManager) {
        localCalendarEvent = new Event();
        this.mCardManager = cardsManager;
    }

    public int getID() {
        return id;
    }

    public void setID(int ID) {
        this.id = ID;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        // Notification happens only on an actual change: calling setDismissed(true) twice notifies
        // once.
        if (this.dismissed != dismissed) {
            this.dismissed = dismissed;

            if (changeListeners.containsKey("dismissed")) {
                VariableChangeListener listener = changeListeners.get("dismissed");
                // Passing the listener as sender means a card registered as its own listener
                // receives sender == this.
                listener.onVariableChanged("dismissed", listener, this.dismissed);
            }
        }
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        if (this.rendered != rendered) {
            this.rendered = rendered;

            if (changeListeners.containsKey("rendered")) {
                VariableChangeListener listener = changeListeners.get("rendered");
                listener.onVariableChanged("rendered", listener, this.rendered);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;

            if (changeListeners.containsKey("expanded")) {
                VariableChangeListener listener = changeListeners.get("expanded");
                listener.onVariableChanged("expanded", listener, this.expanded);
            }
        }
    }

    public boolean isUserSwipedCard() {
        return userSwipedCard;
    }

    public void setUserSwipedCard(boolean userSwipedCard) {
        if (this.userSwipedCard != userSwipedCard) {
            this.userSwipedCard = userSwipedCard;

            if (changeListeners.containsKey("userSwipedCard")) {
                VariableChangeListener listener = changeListeners.get("userSwipedCard");
                listener.onVariableChanged("userSwipedCard", listener, this.userSwipedCard);
            }
        }
    }

    public int getPriority() {
        return priority;
    }

    public int getAssignedOrder() {
        return assignedOrder;
    }

    public void setAssignedOrder(int assignedOrder) {
        // Same change-only rule; DialMeetingCard's listener for this key persists the new value to
        // preferences.
        if (this.assignedOrder != assignedOrder) {
            this.assignedOrder = assignedOrder;

            if (changeListeners.containsKey("assignedOrder")) {
                VariableChangeListener listener = changeListeners.get("assignedOrder");
                listener.onVariableChanged("assignedOrder", listener, this.assignedOrder);
            }
        }
    }

    public void setLocalCalendarEvent(Event localCalendarEvent) {
        // Both flags start true, so the event counts as changed whenever the old or new event, or
        // either compared location or title, is null.
        boolean locationChanged = true;
        boolean titleChanged = true;
        if (this.localCalendarEvent != null && localCalendarEvent != null && this.localCalendarEvent.location != null && localCalendarEvent.location != null) {
            if (this.localCalendarEvent.location.equals(localCalendarEvent.location))
                locationChanged = false;
        }
        if (this.localCalendarEvent != null && localCalendarEvent != null && this.localCalendarEvent.title != null && localCalendarEvent.title != null) {
            if (this.localCalendarEvent.title.equals(localCalendarEvent.title))
                titleChanged = false;
        }
        this.localCalendarEvent = localCalendarEvent;
        // A location change or a title change notifies, both under the one key
        // "localCalendarEvent.location", with the new Event as the value. For example, the same
        // location "Room A" with the title "Sync" becoming "Standup" still notifies.
        if (locationChanged || titleChanged) {
            if (changeListeners.containsKey("localCalendarEvent.location")) {
                VariableChangeListener listener = changeListeners.get("localCalendarEvent.location");
                listener.onVariableChanged("localCalendarEvent.location", listener, this.localCalendarEvent);
            }
        }
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        if (this.dismissable != dismissable) {
            this.dismissable = dismissable;

            if (changeListeners.containsKey("dismissable")) {
                VariableChangeListener listener = changeListeners.get("dismissable");
                listener.onVariableChanged("dismissable", listener, this.dismissable);
            }
        }
    }

    /**
     * One listener per key; registering under an existing key replaces the earlier listener.
     */
    public void addChangeListener(String key, VariableChangeListener listener) {
        if (changeListeners != null) {
            changeListeners.put(key, listener);
        }
    }

    public void removeChangeListener(String key) {
        if (changeListeners != null) {
            changeListeners.remove(key);
        }
    }

    public void release() {
        // Removes only the calendar-event listener; subclasses that register other keys remove
        // them in their own override.
        removeChangeListener("localCalendarEvent.location");
    }

    public void loadCardSettings() {
        //Implement me in subclass
    }

    public void saveCardSettingsAndExecuteChanges() {
        //Implement me in subclass
    }
}
