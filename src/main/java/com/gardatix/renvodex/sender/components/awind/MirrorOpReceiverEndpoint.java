/*
 * Defines the receiver endpoint type for the MirrorOp sender. It supplies a Parcelable creator
 * that rebuilds endpoints from a Parcel, and a static block that registers the class with native
 * code when the class is first loaded.
 */
package com.gardatix.renvodex.sender.components.awind;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.utilities.Common.Logging;

public class MirrorOpReceiverEndpoint extends RenvoDexReceiverEndpoint {

	private static final String TAG = "Awind.Endpoint";
	public static final Parcelable.Creator<MirrorOpReceiverEndpoint> CREATOR = new Parcelable.Creator<MirrorOpReceiverEndpoint>() {

		public MirrorOpReceiverEndpoint createFromParcel(Parcel in) {
			return new MirrorOpReceiverEndpoint(in);
		}

		public MirrorOpReceiverEndpoint[] newArray(int size) {
			return new MirrorOpReceiverEndpoint[size];
		}
	};

	private final static native void initializeType();

	// call this function prior to first instance creation
	static {
		try {
			// Any Exception is logged instead of thrown, so class loading goes on even if native
			// registration fails.
			initializeType();
		}
		catch ( Exception e ) {
			Logging.e( TAG, "failed to initialize native class  EXCEPTION  " + e );
		}
	}

	public MirrorOpReceiverEndpoint() {
		// The sender's Name constant is the only argument handed to the base endpoint.
		super( MirrorOpSender.Name);
	}

	public MirrorOpReceiverEndpoint( Parcel in ) {
		super( in );
	}

	public int describeContents() {
		// Returns this endpoint's type value from Types, not a set of Parcelable flags.
		return Types.MirrorOp.value;
	}
}
