/*
 * Carries a notification's title, its description and an int priority as an immutable parcelable.
 * They are parceled in that order, and the Parcel constructor reads them back the same way. The
 * priority is never range-checked, so any int passes through unchanged.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexNotificationMessage implements Parcelable {

    public static final Creator<RenvoDexNotificationMessage> CREATOR = new Creator<RenvoDexNotificationMessage>() {
        @Override
        public RenvoDexNotificationMessage createFromParcel(Parcel in) {
            return new RenvoDexNotificationMessage(in);
        }

        @Override
        public RenvoDexNotificationMessage[] newArray(int size) {
            return new RenvoDexNotificationMessage[size];
        }
    };

    private final String title_;
    private final String description_;
    private final int priority_;

    /**
     * The two-argument form sets the priority to 1 by default; use the three-argument form to set
     * any other value.
     */
    public RenvoDexNotificationMessage(String title, String description) {
        this.title_ = title;
        this.description_ = description;
        this.priority_ = 1;
    }

    public RenvoDexNotificationMessage(String title, String description, int priority) {
        this.title_ = title;
        this.description_ = description;
        this.priority_ = priority;
    }

    /**
     * The two strings come first and the int last, matching writeToParcel; reading the int first
     * would misinterpret the string data.
     */
    public RenvoDexNotificationMessage(Parcel in) {
        title_ = in.readString();
        description_ = in.readString();
        priority_ = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String description() {
        return description_;
    }

    public int priority() {
        return priority_;
    }

    public String title() {
        return title_;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title_);
        dest.writeString(description_);
        dest.writeInt(priority_);
    }
}
