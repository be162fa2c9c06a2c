/*
 * Describes a Mirroring360 receiver built on an AirplayBean. It adds the receiver's port accessors
 * to the base endpoint. The constructor takes the password and quad-view capabilities from the
 * product id. Ports left at zero are filled with defaults, and the bean is written to and read
 * from a Parcel after the base endpoint's fields.
 */
package com.gardatix.renvodex.sender.components.galsario;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatix.renvodex.receiver.m360.messages.receiver.ReceiverCapabilityFlags;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.galsario.m360.service.AirplayBean;

public class M360ReceiverEndpoint extends RenvoDexReceiverEndpoint {

  private static final String TAG = "Galsario.Endpoint";
  public static final Parcelable.Creator<M360ReceiverEndpoint> CREATOR = new Parcelable.Creator<M360ReceiverEndpoint>() {
    public M360ReceiverEndpoint createFromParcel(Parcel in) {
      return new M360ReceiverEndpoint(in);
    }

    public M360ReceiverEndpoint[] newArray(int size) {
      return new M360ReceiverEndpoint[size];
    }
  };

  /**
   * Defaults used by validate for ports left at zero; RAOP and mirroring share the same value.
   */
  public static final int DefaultRaopPort          = 47000;
  public static final int DefaultMirroringPort     = 47000;
  public static final int DefaultMessagingPort     = 7200;
  public static final int DefaultSecureMessagingPort = 7201;

  public final AirplayBean airplay;

  public M360ReceiverEndpoint( Parcel in ) {
    super( in );
    // The bean must be read after the base fields, in the same order that writeToParcel writes
    // them.
    airplay = new AirplayBean( in );
  }

  public M360ReceiverEndpoint( AirplayBean info ) {
    super( info.getName(),
        info.getAddress(),
        info.getVersion(),
        info.getDeviceId(),
        "Galsario, Inc.",
        info.getProductName(),
        ReceiverCapabilityFlags.isPasswordRequired( info.getProductId() ),
        ReceiverCapabilityFlags.isQuadViewSupported( info.getProductId() ) );
    // validate changes the caller's bean in place and keeps that same object.
    airplay = validate( info );
  }

  public int describeContents() {
    return Types.Mirroring360.value;
  }

  public int messagePort() {
    return airplay.getMessagePort();
  }

  public int mirroringPort() {
    return airplay.getAirplayPort();
  }

  public String name() {
    String name = airplay.getName();
    return name;
  }

  public int raopPort() {
    return airplay.getRaopPort();
  }

  public int secureMessagePort() {
    return airplay.getSecureMessagePort();
  }

  // fills in default ports for any that are unset
  public static AirplayBean validate( AirplayBean info ) {
    // Zero means unset; nonzero ports are left as they are.
    if ( info.getRaopPort() == 0 ) {
      info.setRaopPort( M360ReceiverEndpoint.DefaultRaopPort );
    }
    if ( info.getAirplayPort() == 0 ) {
      info.setAirplayPort( M360ReceiverEndpoint.DefaultMirroringPort );
    }
    if ( info.getMessagePort() == 0 ) {
      info.setMessagePort( M360ReceiverEndpoint.DefaultMessagingPort );
    }
    int tlsMsgPort = info.getSecureMessagePort();
    if ( tlsMsgPort == 0 ) {
      info.setSecureMessagePort( M360ReceiverEndpoint.DefaultSecureMessagingPort );
    }

    return info;
  }

  public void writeToParcel( Parcel out, int flags ) {
    // The base fields go first and the bean second; this order must match the Parcel constructor.
    super.writeToParcel( out, flags );
    airplay.writeToParcel( out, flags );
  }
}
