/*
 * Encodes screen positions as int codes so a position can be parceled as one int and restored
 * through from. Any code that from does not recognize becomes NotSet.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexScreenPosition implements Parcelable {

    /**
     * The corners each take their own bit, 1, 2, 4 and 8, and Fullscreen takes 0x80. Because from
     * matches exact values only, a combined code such as 0x3 maps to NotSet.
     */
    NotSet(0x0), Fullscreen(0x80), UpperLeft(0x1), UpperRight(0x2), LowerLeft(0x4), LowerRight(0x8);

    public final int value;

    public static final Creator<RenvoDexScreenPosition> CREATOR = new Creator<RenvoDexScreenPosition>() {
        @Override
        public RenvoDexScreenPosition createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexScreenPosition[] newArray(int size) {
            return new RenvoDexScreenPosition[size];
        }
    };

    RenvoDexScreenPosition(int value) {
        this.value = value;
    }

    /**
     * For example, from(0x4) gives LowerLeft, while from(0x10) and from(0) both give NotSet.
     */
    public static RenvoDexScreenPosition from(int value) {

        switch (value) {
            case 0x1:
                return UpperLeft;

            case 0x2:
                return UpperRight;

            case 0x4:
                return LowerLeft;

            case 0x8:
                return LowerRight;

            case 0x80:
                return Fullscreen;
        }

        return NotSet;
    }

    public static RenvoDexScreenPosition from(Parcel in) {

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
