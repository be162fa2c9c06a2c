/*
 * Holds a status snapshot as public fields with matching getters: capture permission, load,
 * connection and streaming states, address, username, code and message strings, a receiver
 * endpoint, several resolutions, screen position, encoder formats, a remote-view flag and quality.
 * It travels between Android components as a Parcelable. The parcel carries no field names, so
 * writeToParcel and the Parcel constructor must visit the fields in the same order. CREATOR routes
 * unparcelling to that constructor. The copy constructor yields a new snapshot that differs from
 * its source only in the message.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;

public class RenvoDexStatus implements Parcelable
{
    /**
     * Android rebuilds instances through this creator; createFromParcel delegates to the Parcel
     * constructor, so that constructor's read order governs decoding.
     */
    public static final Creator<RenvoDexStatus> CREATOR = new Creator<RenvoDexStatus>()
    {
        @Override
        public RenvoDexStatus createFromParcel(Parcel source) { return new RenvoDexStatus(source); }

        @Override
        public RenvoDexStatus[] newArray(int size)  { return new RenvoDexStatus[size]; }
    };

    /**
     * Leaves every field at its declared default: capture not acquired, unloaded, disconnected,
     * stopped, fullscreen, JPEG formats, 0x0 sizes and quality 100. Strings and endpoint stay null
     * and remote view stays false.
     */
    public RenvoDexStatus()
    {
    }

    /**
     * Copies each field of source and replaces only the message, so a status can be republished
     * with new text without mutating the original; object fields such as Endpoint are shared by
     * reference, not duplicated.
     */
    public RenvoDexStatus(RenvoDexStatus source, String message)
    {
        this.ScreenCapturePermission = source.screenCapturePermission();
        this.Loaded                  = source.loaded();
        this.Connection              = source.connection();
        this.Streaming               = source.streaming();
        this.Address                 = source.address();
        this.Username                = source.username();
        this.Code                    = source.code();
        this.Message                 = message;
        this.Endpoint                = source.endpoint();
        this.ReceiverResolution      = source.receiverResolution();
        this.Position                = source.position();
        this.ScreenResolution        = source.screenResolution();
        this.PreferredFormat         = source.preferredFormat();
        this.NegotiatedResolution    = source.negotiatedResolution();
        this.NegotiatedFormat        = source.negotiatedFormat();
        this.ProjectionResolution    = source.projectionResolution();
        this.RemoteView              = source.remoteView();
        this.Quality                 = source.quality();
    }

    public String address() { return Address; }

    public String code() { return Code; }

    public RenvoDexConnectionState connection() { return Connection; }

    @Override
    public int describeContents() { return 0; }

    public RenvoDexReceiverEndpoint endpoint()  { return Endpoint; }

    public RenvoDexLoadedState loaded() { return Loaded; }

    /**
     * Sets the message in place and returns this for chaining, unlike the copy constructor, which
     * leaves its source untouched.
     */
    public RenvoDexStatus message(String value)
    {
        this.Message = value;
        return this;
    }

    public String message() { return Message; }

    public RenvoDexEncoderFormat negotiatedFormat()
    {
        return NegotiatedFormat;
    }

    public Size negotiatedResolution()
    {
        return NegotiatedResolution;
    }

    public RenvoDexScreenPosition position()
    {
        return Position;
    }

    public RenvoDexEncoderFormat preferredFormat()
    {
        return PreferredFormat;
    }

    public Size projectionResolution()
    {
        return ProjectionResolution;
    }

    public int quality()
    {
        return Quality;
    }

    public Size receiverResolution()
    {
        return ReceiverResolution;
    }

    public boolean remoteView()
    {
        return RemoteView;
    }

    public RenvoDexScreenCapturePermission screenCapturePermission() { return ScreenCapturePermission; }

    public Size screenResolution()
    {
        return ScreenResolution;
    }

    public RenvoDexStreamingState streaming() { return Streaming; }

    public String username() { return Username; }

    /**
     * The write order below is the parcel format and must match the Parcel constructor step for
     * step; a new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(ScreenCapturePermission);
        dest.writeSerializable(Loaded);
        dest.writeSerializable(Connection);
        dest.writeSerializable(Streaming);
        dest.writeString(Address);
        dest.writeString(Username);
        dest.writeString(Code);
        dest.writeString(Message);
        dest.writeParcelable(Endpoint, 0);
        // Each Size is flattened to two ints, width then height; a 1920x1080 receiver resolution
        // writes 1920 followed by 1080.
        dest.writeInt(ReceiverResolution.getWidth());
        dest.writeInt(ReceiverResolution.getHeight());
        dest.writeSerializable(Position);
        dest.writeInt(ScreenResolution.getWidth());
        dest.writeInt(ScreenResolution.getHeight());
        dest.writeSerializable(PreferredFormat);
        dest.writeInt(NegotiatedResolution.getWidth());
        dest.writeInt(NegotiatedResolution.getHeight());
        dest.writeSerializable(NegotiatedFormat);
        dest.writeInt(ProjectionResolution.getWidth());
        dest.writeInt(ProjectionResolution.getHeight());
        // True is written as -1 (all bits set) and false as 0; the reader treats any non-zero
        // value as true.
        dest.writeInt(RemoteView ? 0xFFFFFFFF : 0);
        dest.writeInt(Quality);
    }

    public String Address;

    public String Code;

    /**
     * Public fields start at the same defaults the no-argument constructor leaves, and callers may
     * assign them directly.
     */
    public RenvoDexConnectionState Connection = RenvoDexConnectionState.Disconnected;

    public RenvoDexReceiverEndpoint Endpoint;

    public RenvoDexLoadedState Loaded = RenvoDexLoadedState.Unloaded;

    public String Message;

    public RenvoDexEncoderFormat NegotiatedFormat = RenvoDexEncoderFormat.JPEG;

    public Size NegotiatedResolution = new Size(0, 0);

    public RenvoDexScreenPosition Position = RenvoDexScreenPosition.Fullscreen;

    public RenvoDexEncoderFormat PreferredFormat = RenvoDexEncoderFormat.JPEG;

    public Size ProjectionResolution = new Size(0, 0);

    public int Quality = 100;

    public Size ReceiverResolution = new Size(0, 0);

    public boolean RemoteView;

    public RenvoDexScreenCapturePermission ScreenCapturePermission = RenvoDexScreenCapturePermission.NotAcquired;

    public Size ScreenResolution = new Size(0, 0);

    public RenvoDexStreamingState Streaming = RenvoDexStreamingState.Stopped;

    public String Username;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a single mismatch would shift
     * every later value and misread the rest of the parcel.
     */
    public RenvoDexStatus(Parcel source)
    {
        this.ScreenCapturePermission = (RenvoDexScreenCapturePermission)source.readSerializable();
        this.Loaded                  = (RenvoDexLoadedState)source.readSerializable();
        this.Connection              = (RenvoDexConnectionState)source.readSerializable();
        this.Streaming               = (RenvoDexStreamingState)source.readSerializable();
        this.Address                 = source.readString();
        this.Username                = source.readString();
        this.Code                    = source.readString();
        this.Message                 = source.readString();
        // Passes the endpoint class's own loader so readParcelable can locate that class's
        // creator.
        this.Endpoint                = source.readParcelable(RenvoDexReceiverEndpoint.class.getClassLoader());
        // Java evaluates arguments left to right, so the first int read becomes the width and the
        // second the height, matching the write order.
        this.ReceiverResolution      = new Size(source.readInt(), source.readInt());
        this.Position                = (RenvoDexScreenPosition) source.readSerializable();
        this.ScreenResolution        = new Size(source.readInt(), source.readInt());
        this.PreferredFormat         = (RenvoDexEncoderFormat)source.readSerializable();
        this.NegotiatedResolution    = new Size(source.readInt(), source.readInt());
        this.NegotiatedFormat        = (RenvoDexEncoderFormat)source.readSerializable();
        this.ProjectionResolution    = new Size(source.readInt(), source.readInt());
        // Any non-zero int, including the -1 written for true, restores true.
        this.RemoteView              = source.readInt() != 0;
        this.Quality                 = source.readInt();
    }
}
