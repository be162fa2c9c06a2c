/*
 * Maps an encoder format to an int code and back, so it can be parceled as a single int.
 * writeToParcel writes the constant's value, and the creator reads it back through from.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public enum RenvoDexEncoderFormat implements Parcelable {

    NotSet(-1), H264(7), JPEG(4);

    public final int value;

    public static final Creator<RenvoDexEncoderFormat> CREATOR = new Creator<RenvoDexEncoderFormat>() {
        @Override
        public RenvoDexEncoderFormat createFromParcel(Parcel in) {
            return from(in);
        }

        @Override
        public RenvoDexEncoderFormat[] newArray(int size) {
            return new RenvoDexEncoderFormat[size];
        }
    };

    RenvoDexEncoderFormat(int value) {
        this.value = value;
    }

    /**
     * Matches exact codes only, and every unknown code, including -1, falls back to NotSet;
     * from(7) gives H264, while from(5) gives NotSet.
     */
    public static RenvoDexEncoderFormat from(int value) {

        switch (value) {
            case 7:
                return H264;

            case 4:
                return JPEG;
        }

        return NotSet;
    }

    public static RenvoDexEncoderFormat from(Parcel in) {

        return from(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the int code, so NotSet round-trips as -1 and is restored by the default
        // branch of from.
        dest.writeInt(value);
    }
}
