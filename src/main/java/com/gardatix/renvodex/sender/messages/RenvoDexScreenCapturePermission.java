/*
 * Models a two-state screen capture permission flag, parceled as the int 0 or 1 and restored
 * through from. An unknown code is treated as not acquired.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexScreenCapturePermission implements Parcelable {

    NotAcquired(0), Acquired(1);

    public final int value;

    public static final Creator<RenvoDexScreenCapturePermission> CREATOR = new Creator<RenvoDexScreenCapturePermission>() {
        @Override
        public RenvoDexScreenCapturePermission createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexScreenCapturePermission[] newArray(int size) {
            return new RenvoDexScreenCapturePermission[size];
        }
    };

    RenvoDexScreenCapturePermission(int value) {
        this.value = value;
    }

    /**
     * Only 1 maps to Acquired, while 0 and every other value, such as 2 or -1, yield NotAcquired,
     * so a corrupt or unexpected code reads as not granted.
     */
    public static RenvoDexScreenCapturePermission from(int value) {

        switch (value) {

            case 1:
                return Acquired;

            case 0:
                return NotAcquired;
        }

        return NotAcquired;
    }

    public static RenvoDexScreenCapturePermission from(Parcel in) {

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
