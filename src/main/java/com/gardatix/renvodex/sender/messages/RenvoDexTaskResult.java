/*
 * Describes a task outcome as a success flag plus an error module, code and message, and parcels
 * it behind a leading type number. The base CREATOR reads that number and builds either a base or
 * an endpoint result from the remaining data, so a reader expecting the base type can receive
 * either. Subclasses override type() and append their own fields after calling the base
 * writeToParcel.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexTaskResult implements Parcelable
{
    public static final Creator<RenvoDexTaskResult> CREATOR = new Creator<RenvoDexTaskResult>()
    {
        @Override
        public RenvoDexTaskResult createFromParcel(Parcel source)
        {
            // Unknown numbers fall back to Base through Types.from, so the remaining data is read
            // as a base result.
            Types type = Types.from(source.readInt());
            RenvoDexTaskResult catalogue = null;
            switch (type)
            {
                case Base:
                    catalogue = new RenvoDexTaskResult(source);
                    break;
                case Endpoint:
                    catalogue = new RenvoDexTaskEndpointResult(source);
                    break;
                default:
                    catalogue = new RenvoDexTaskResult(source);
                    break;
            }
            return catalogue;
        }

        @Override
        public RenvoDexTaskResult[] newArray(int size)
        {
            return new RenvoDexTaskResult[size];
        }
    };

    /**
     * The default result is a success with empty module and message and code 0.
     */
    public RenvoDexTaskResult()
    {
        this(true, "", 0, "");
    }

    /**
     * Expects the type number to be consumed already, then reads fields in the order writeToParcel
     * writes them after that number.
     */
    public RenvoDexTaskResult(Parcel source)
    {
        this.success_ = source.readInt() != 0;
        this.errorModule_ = source.readString();
        this.errorCode_ = source.readInt();
        this.errorMessage_ = source.readString();
    }

    /**
     * This three-argument form always records a failure.
     */
    public RenvoDexTaskResult(final String module, final int code, final String message)
    {
        this(false, module, code, message);
    }

    public RenvoDexTaskResult(final boolean status, final String module, final int code, final String message)
    {
        this.success_ = status;
        this.errorModule_ = module;
        this.errorCode_ = code;
        this.errorMessage_ = message;
    }

    @Override
    public int describeContents() { return 0; }

    public int errorCode() { return errorCode_; }

    public String errorMessage() { return errorMessage_; }

    public String errorModule() { return errorModule_; }

    public boolean failed() { return !success(); }

    public boolean success() { return success_; }

    public Types type()
    {
        return Types.Base;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The type number comes first so CREATOR can choose the subclass before any field is read.
        dest.writeInt(type().value);
        dest.writeInt((success_) ? 0xFFFFFFFF : 0);
        dest.writeString(errorModule_);
        dest.writeInt(errorCode_);
        dest.writeString(errorMessage_);
    }

    public static enum Types
    {
        Base(0),
        Endpoint(1);

        private Types(int value) { this.value = value; };

        /**
         * Maps a parceled number to a type: 0 gives Base, 1 gives Endpoint, and any other value,
         * such as 7, also gives Base.
         */
        public static Types from(int value)
        {
            Types catalogue = Base;

            switch (value)
            {
                case 0:
                    catalogue = Base;
                    break;
                case 1:
                    catalogue = Endpoint;
                    break;
                default:
                    catalogue = Base;
                    break;
            }

            return catalogue;
        }

        public final int value;
    };

    private final int errorCode_;
    private final String errorMessage_;
    private final String errorModule_;
    private final boolean success_;
};
