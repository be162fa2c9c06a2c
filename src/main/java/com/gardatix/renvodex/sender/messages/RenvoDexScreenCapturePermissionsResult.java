/*
 * Pairs an int result code with an Intent as one parcelable value. The result is written first and
 * the Intent second, and the Parcel constructor reads them back in that order.
 */
package com.gardatix.renvodex.sender.messages;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexScreenCapturePermissionsResult implements Parcelable {

    public static final Creator<RenvoDexScreenCapturePermissionsResult> CREATOR = new Creator<RenvoDexScreenCapturePermissionsResult>() {
        @Override
        public RenvoDexScreenCapturePermissionsResult createFromParcel(Parcel in) {
            return new RenvoDexScreenCapturePermissionsResult(in);
        }

        @Override
        public RenvoDexScreenCapturePermissionsResult[] newArray(int size) {
            return new RenvoDexScreenCapturePermissionsResult[size];
        }
    };
    private final Intent mData;
    private final int mResult;

    public RenvoDexScreenCapturePermissionsResult(int result, Intent data) {
        mResult = result;
        mData = data;
    }

    public RenvoDexScreenCapturePermissionsResult(Parcel in) {
        mResult = in.readInt();
        // Passes the Intent class loader so the platform can find the creator for the class name
        // that writeParcelable recorded. A null Intent written by writeParcelable comes back as
        // null.
        mData = in.readParcelable(Intent.class.getClassLoader());
    }

    public Intent data() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int result() {
        return mResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResult);
        // The flags are forwarded so the Intent is written under the same parcel flags as its
        // container.
        dest.writeParcelable(mData, flags);
    }
}
