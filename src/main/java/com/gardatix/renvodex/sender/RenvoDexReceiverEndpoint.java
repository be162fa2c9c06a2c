/*
 * Describes a receiver endpoint: hostname, address, version, device, service and product strings,
 * plus login-required and quad-view flags. It travels through Android Parcels. writeToParcel
 * writes describeContents() first as an int type tag and then the fields. CREATOR reads that tag
 * and hands the rest of the parcel to the base constructor here, or to the MirrorOp or
 * Mirroring360 endpoint creator. Equals gives a case-insensitive match on address, hostname and
 * version.
 */
package com.gardatix.renvodex.sender;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatix.renvodex.sender.components.awind.MirrorOpReceiverEndpoint;
import com.gardatix.renvodex.sender.components.galsario.M360ReceiverEndpoint;

public class RenvoDexReceiverEndpoint implements Parcelable
{
    /**
     * The int value is the tag written at the head of a parcelled endpoint, so renumbering a
     * constant changes what from() decodes.
     */
    public enum Types
    {
        Base        (0),
        MirrorOp    (1),
        Mirroring360(2);

        /**
         * Maps a parcelled tag back to a type; any value other than 1 or 2, such as 0 or 7,
         * becomes Base and is then read with the base layout.
         */
        public static Types from (final int value)
        {
            switch (value)
            {
                case  1: return Types.MirrorOp;
                case  2: return Types.Mirroring360;
                default: return Types.Base;
            }
        }

        Types (int value)
        {
            this.value = value;
        }

        public final int value;
    }



    public static final Parcelable.Creator<RenvoDexReceiverEndpoint> CREATOR = new Parcelable.Creator<RenvoDexReceiverEndpoint>()
    {
        @Override
        public RenvoDexReceiverEndpoint createFromParcel (final Parcel in)
        {
            // The tag is read before anything else, so the constructor or creator chosen below
            // starts at the hostname field, with the parcel already past the tag.
            final Types type = Types.from (in.readInt ());

            switch (type)
            {
                case Base:        return new RenvoDexReceiverEndpoint     (in);
                case MirrorOp:    return (RenvoDexReceiverEndpoint) MirrorOpReceiverEndpoint.CREATOR.createFromParcel (in);
                case Mirroring360: return (RenvoDexReceiverEndpoint) M360ReceiverEndpoint.CREATOR.createFromParcel (in);
            }

            // Java does not treat a switch over an enum as exhaustive, so a return is required
            // here; because from() returns one of the three handled values, this line is not
            // reached.
            return new RenvoDexReceiverEndpoint (in);
        }

        @Override
        public RenvoDexReceiverEndpoint[] newArray (final int size)
        {
            return new RenvoDexReceiverEndpoint[size];
        }
    };

    /**
     * Static comparison used instead of equals(). The same reference or two nulls match, and a
     * single null does not. Otherwise address, hostname and version must match ignoring case,
     * while device, service, product and both flags are not compared.
     */
    public static boolean Equals (final RenvoDexReceiverEndpoint lhs, final RenvoDexReceiverEndpoint rhs)
    {
        if (lhs == rhs)
            return true;

        if (lhs == null || rhs == null)
            return false;

        return
            equalsIgnoreCase (lhs.address (),  rhs.address ())  &&
            equalsIgnoreCase (lhs.hostname (), rhs.hostname ()) &&
            equalsIgnoreCase (lhs.version (),  rhs.version ());
    }

    /**
     * Null-safe and case-insensitive: null matches only null.
     */
    private static boolean equalsIgnoreCase (final String lhs, final String rhs)
    {
        return lhs == null ? rhs == null : lhs.equalsIgnoreCase (rhs);
    }








    public RenvoDexReceiverEndpoint ()
    {
    }

    /**
     * Sets only the service; every other string stays null and both flags stay false.
     */
    public RenvoDexReceiverEndpoint (final String service)
    {
        service_ = service;
    }

    public RenvoDexReceiverEndpoint (
        final String  hostname,
        final String  address,
        final String  version,
        final String  device,
        final String  service,
        final String  product,
        final boolean isLoginRequired,
        final boolean isQuadViewSupported
    )
    {
        hostname_            = hostname;
        address_             = address;
        version_             = version;
        device_              = device;
        service_             = service;
        product_             = product;
        isLoginRequired_     = isLoginRequired;
        isQuadViewSupported_ = isQuadViewSupported;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting after CREATOR has
     * consumed the type tag; a parcel still positioned at the tag would misalign every field.
     */
    public RenvoDexReceiverEndpoint (final Parcel in)
    {
        hostname_            = in.readString ();
        address_             = in.readString ();
        version_             = in.readString ();
        device_              = in.readString ();
        service_             = in.readString ();
        product_             = in.readString ();
        // Flags travel as ints: writeToParcel writes -1 for true, and any non-zero value reads
        // back as true.
        isLoginRequired_     = in.readInt    () != 0;
        isQuadViewSupported_ = in.readInt    () != 0;
    }








    public String address ()
    {
        return address_;
    }

    /**
     * This value is also the type tag that writeToParcel writes first and CREATOR dispatches on;
     * here it is 0, which decodes to Base.
     */
    @Override
    public int describeContents ()
    {
        return Types.Base.value;
    }

    public String device ()
    {
        return device_;
    }

    public String hostname ()
    {
        return hostname_;
    }

    public boolean isLoginRequired ()
    {
        return isLoginRequired_;
    }

    public boolean isQuadViewSupported ()
    {
        return isQuadViewSupported_;
    }

    public String product ()
    {
        return product_;
    }

    public String service ()
    {
        return service_;
    }

    /**
     * Values are inserted as-is, without quotes or escaping, so a null field appears as null,
     * giving for example "{ name: h , address: a , ... }".
     */
    public String toJson ()
    {
        return
            "{"   +
            " name"                + ": " + hostname_            + " , "   +
            " address"             + ": " + address_             + " , "   +
            " version"             + ": " + version_             + " , "   +
            " device"              + ":"  + device_              + " , "   +
            " service"             + ":"  + service_             + " , "   +
            " product"             + ":"  + product_             + " , "   +
            " login-required"      + ": " + isLoginRequired_     + " , "   +
            " quad-view-supported" + ": " + isQuadViewSupported_ +
            " }";
    }

    /**
     * Unlike toJson, the two flags appear only when true, as bare markers, for example
     * "...|product:p|login-required]".
     */
    @Override
    public String toString ()
    {
        return
            "RenvoDexReceiverEndpoint" + "["    +
            "name"                     + ":"    + hostname_            + "|" +
            "address"                  + ":"    + address_             + "|" +
            "version"                  + ":"    + version_             + "|" +
            "device"                   + ":"    + device_              + "|" +
            "service"                  + ":"    + service_             + "|" +
            "product"                  + ":"    + product_             +
            (isLoginRequired_     ? "|"      + "login-required"      : "")  +
            (isQuadViewSupported_ ? "|"      + "quad-view-supported" : "")  +
            "]";
    }

    public String version ()
    {
        return version_;
    }

    /**
     * The write order here must stay identical to the read order in the Parcel constructor; the
     * flags argument is not used.
     */
    @Override
    public void writeToParcel (final Parcel out, final int flags)
    {
        out.writeInt     (describeContents ());
        out.writeString  (hostname_);
        out.writeString  (address_);
        out.writeString  (version_);
        out.writeString  (device_);
        out.writeString  (service_);
        out.writeString  (product_);
        out.writeInt     (isLoginRequired_     ? -1 : 0);
        out.writeInt     (isQuadViewSupported_ ? -1 : 0);
    }

    private String address_;
    private String device_;
    private String hostname_;
    private String service_;
    private String product_;
    private String version_;
    private boolean isLoginRequired_;
    private boolean isQuadViewSupported_;
};
