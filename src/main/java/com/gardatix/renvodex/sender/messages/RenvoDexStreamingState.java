package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexStreamingState implements Parcelable {

    Stopped(0), Starting(1), Playing(2), Pausing(3), Paused(4), Stopping(5);

    public final int value;

    public static final Creator<RenvoDexStreamingState> CREATOR = new Creator<RenvoDexStreamingState>() {
        @Override
        public RenvoDexStreamingState createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexStreamingState[] newArray(int size) {
            return new RenvoDexStreamingState[size];
        }
    };

    RenvoDexStreamingState(int value) {
        this.value = value;
    }

    public static RenvoDexStreamingState from(int value) {

        for (RenvoDexStreamingState item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        return Stopped;
    }

    public static RenvoDexStreamingState from(Parcel in) {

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
