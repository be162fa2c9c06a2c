/*
 * Bundles a module name, an int code and a message into one parcelable status. The shared OK
 * instance uses code 0, which matches RenvoDexErrorCodes.OK. The fields are parceled in the order
 * module, code, message.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexErrorStatus implements Parcelable {

    public static final Creator<RenvoDexErrorStatus> CREATOR = new Creator<RenvoDexErrorStatus>() {
        @Override
        public RenvoDexErrorStatus createFromParcel(Parcel in) {
            return new RenvoDexErrorStatus(in);
        }

        @Override
        public RenvoDexErrorStatus[] newArray(int size) {
            return new RenvoDexErrorStatus[size];
        }
    };

    /**
     * The fields have no setters, so this single instance can be handed to every caller that
     * reports success.
     */
    public static final RenvoDexErrorStatus OK = new RenvoDexErrorStatus("RenvoDex.Sender", 0, "OK");

    private int code_;
    private String message_;
    private String module_;

    public RenvoDexErrorStatus(String module, int code, String string) {
        module_ = module;
        code_ = code;
        message_ = string;
    }

    /**
     * Reads module, code and message in the same order that writeToParcel writes them; a mismatch
     * would misread the int as part of a string.
     */
    public RenvoDexErrorStatus(Parcel in) {
        module_ = in.readString();
        code_ = in.readInt();
        message_ = in.readString();
    }

    public int code() {
        return code_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String message() {
        return message_;
    }

    public String module() {
        return module_;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module_);
        dest.writeInt(code_);
        dest.writeString(message_);
    }
}
