/*
 * Extends the base task result with an optional receiver endpoint, appending a presence flag and,
 * when set, the endpoint's own parcel data after the base fields. Its CREATOR skips the leading
 * type number itself, mirroring what the base CREATOR does before delegating to the Parcel
 * constructor.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;

public class RenvoDexTaskEndpointResult extends RenvoDexTaskResult
{
    public static final Creator<RenvoDexTaskEndpointResult> CREATOR = new Creator<RenvoDexTaskEndpointResult>()
    {
        @Override
        public RenvoDexTaskEndpointResult createFromParcel(Parcel source)
        {
            source.readInt(); // leading type number written by the base class
            return new RenvoDexTaskEndpointResult(source);
        }

        @Override
        public RenvoDexTaskEndpointResult[] newArray(int size)
        {
            return new RenvoDexTaskEndpointResult[size];
        }
    };

    public RenvoDexTaskEndpointResult(Parcel source)
    {
        super(source);
        // This is the presence flag written by writeToParcel; zero means no endpoint data follows
        // and the field stays null.
        Boolean has_endpoint = source.readInt() != 0;
        endpoint_ = has_endpoint ? RenvoDexReceiverEndpoint.CREATOR.createFromParcel(source) : null;
    }

    public RenvoDexTaskEndpointResult(final String module, final int code, final String message)
    {
        super(module, code, message);
        endpoint_ = null;
    }

    /**
     * Implicitly calls the base no-argument constructor, so this result counts as a success with
     * empty error fields.
     */
    public RenvoDexTaskEndpointResult(RenvoDexReceiverEndpoint endpoint)
    {
        endpoint_ = endpoint;
    }

    public RenvoDexReceiverEndpoint endpoint() { return endpoint_; }

    @Override
    public Types type()
    {
        return Types.Endpoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // A non-zero flag tells the reader that endpoint data follows and must be consumed.
        dest.writeInt(null != endpoint_ ? 0xFFFFFFFF : 0);
        if (null != endpoint_)
        {
            endpoint_.writeToParcel(dest, flags);
        }
    }

    private final RenvoDexReceiverEndpoint endpoint_;
}
