package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexLoadedState implements Parcelable {

    Unloaded(0), Loading(1), Loaded(2), Unloading(3);

    public final int value;

    public static final Creator<RenvoDexLoadedState> CREATOR = new Creator<RenvoDexLoadedState>() {
        @Override
        public RenvoDexLoadedState createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexLoadedState[] newArray(int size) {
            return new RenvoDexLoadedState[size];
        }
    };

    RenvoDexLoadedState(int value) {
        this.value = value;
    }

    public static RenvoDexLoadedState from(int value) {

        for (RenvoDexLoadedState item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        return Unloaded;
    }

    public static RenvoDexLoadedState from(Parcel in) {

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
