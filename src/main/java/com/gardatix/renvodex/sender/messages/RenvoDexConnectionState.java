package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexConnectionState implements Parcelable {

    Disconnected(0), Connecting(1), Connected(2), Disconnecting(3);

    public final int value;

    public static final Creator<RenvoDexConnectionState> CREATOR = new Creator<RenvoDexConnectionState>() {
        @Override
        public RenvoDexConnectionState createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexConnectionState[] newArray(int size) {
            return new RenvoDexConnectionState[size];
        }
    };

    RenvoDexConnectionState(int value) {
        this.value = value;
    }

    public static RenvoDexConnectionState from(int value) {

        for (RenvoDexConnectionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        return Disconnected;
    }

    public static RenvoDexConnectionState from(Parcel in) {

        return from(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
