/*
 * Carries an address, a user name and a code as one immutable value that can cross process
 * boundaries in an Android Parcel. The three strings are written and read in the same fixed order:
 * address, user name, code. Nothing is checked on construction, so any field may be null.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexConnectRequest implements Parcelable {

    /**
     * Android calls this creator to rebuild the request on the receiving side; it hands the parcel
     * to the Parcel constructor.
     */
    public static final Creator<RenvoDexConnectRequest> CREATOR = new Creator<RenvoDexConnectRequest>() {
        @Override
        public RenvoDexConnectRequest createFromParcel(Parcel in) {
            return new RenvoDexConnectRequest(in);
        }

        @Override
        public RenvoDexConnectRequest[] newArray(int size) {
            return new RenvoDexConnectRequest[size];
        }
    };
    private final String address_;
    private final String username_;
    private final String code_;

    public RenvoDexConnectRequest(String address, String username, String code) {
        this.address_ = address;
        this.username_ = username;
        this.code_ = code;
    }

    /**
     * Reads must match the order in writeToParcel exactly, because all three fields are strings
     * and a swapped read would silently swap values.
     */
    public RenvoDexConnectRequest(Parcel in) {
        address_ = in.readString();
        username_ = in.readString();
        code_ = in.readString();
    }

    public String address() {
        return address_;
    }

    public String code() {
        return code_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the three fields by plain concatenation, so a null field appears as the word null in
     * the text.
     */
    public String toJson() {
        return "{ address: " + address_ + " , user-name: " + username_ + " , code:" + code_ + "}";
    }

    public String username() {
        return username_;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address_);
        dest.writeString(username_);
        dest.writeString(code_);
    }
}
