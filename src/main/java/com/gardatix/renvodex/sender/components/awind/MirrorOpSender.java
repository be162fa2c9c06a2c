/*
 * Wraps a native mirroring sender behind a Java API and turns native notifications into multicast
 * events. An inner Native object holds the native methods plus on* handlers, and each handler
 * raises one of the sender's events with the sender as source. initialize() creates that object,
 * and dispose() drops it. Every other method calling native_ needs initialize() first, because
 * native_ is null until then. A projecting flag, guarded by its own lock, is set by
 * projection-start handlers and cleared by stop, logout, dispose and stop/disconnect handlers.
 */
package com.gardatix.renvodex.sender.components.awind;

import android.content.ContentResolver;
import android.util.Size;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.utilities.Common.Logging;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class MirrorOpSender {

	private static final String TAG = "Awind.Sender";
	/**
	 * Used as the base-class argument by MirrorOpReceiverEndpoint's no-argument constructor.
	 */
	public static final String Name = "Awind, Inc.";
	private boolean remoteViewEnabled_ = true;
	/**
	 * Lock taken by both the private setter and the public getter of isProjecting_.
	 */
	private final Object isProjectingSync_ = new Object();
	private boolean isProjecting_ = false;

	/**
	 * Non-static, so its handlers can reach the enclosing sender's events through instance(). The
	 * private constructor means only the sender itself can create it.
	 */
	public class Native {

		private Native() {
		}

		public void onBufferComplete( ByteBuffer buffer ) {
			// Passes the completed buffer straight to every bufferCompleted subscriber.
			bufferCompletedEvent().raise( instance(), buffer );
		}

		private void onDisconnected() {
			// The flag is cleared before the event is raised, so handlers that call isProjecting()
			// already see false.
			isProjecting( false );
			disconnectedEvent().raise( instance() );
		}

		public void onNegotiatedFormat( int value ) {
			// Converts the native integer code to the encoder format enum before raising.
			RenvoDexEncoderFormat format = RenvoDexEncoderFormat.from( value );
			negotiatedFormatChangedEvent().raise( instance(), format );
		}

		public void onReceiverAck( long seq, long bytes_rcvd ) {
		}

		public void onNegotiatedResolution( int width, int height ) {
			negotiatedResolutionChangedEvent().raise( instance(), new Size(width, height) );
		}

		public void onProjectionStarted() {
			// The flag is set before the event, so handlers that call isProjecting() see true.
			isProjecting( true );
			projectionStartedEvent().raise( instance() );
		}

		public void onProjectionStopped() {
			isProjecting( false );
			projectionStoppedEvent().raise( instance() );
		}

		private void onStarted( int value ) {
			// Converts the native integer code into a screen position for the started event.
			RenvoDexScreenPosition position = RenvoDexScreenPosition.from( value );
			startedEvent().raise( instance(), position );
		}

		private void onStopped() {
			isProjecting( false );
			stoppedEvent().raise( instance() );
		}

		private void onVideoDisconnected() {
			Logging.v( TAG, "Native.onVideoDisconnected" );
		}

		public native int clear();

		public native int discover( List<RenvoDexReceiverEndpoint> receivers );

		public native int dispose();

		public native int errorCode();

		public native String errorMessage();

		public native boolean getNegotiatedFormat( Integer value );

		public native boolean getNegotiatedResolution( Integer width, Integer height );

		public native int getPreferredFormat();

		public native int getReceiverView();

		public native boolean getRemoteView();

		public native Size getScreenResolution();

		public native int initialize();

		public native boolean isRemoteViewSettable();

		public native int login( String hostname, String name, String password );

		public native void logout();

		public native int pause();

		public native int queryReceiver( String host, MirrorOpReceiverEndpoint profile );

		public native int receiverResolution( Integer width, Integer height );

		public native boolean send( ByteBuffer buffer, int index, int size, int seq );

		public native void setPreferredFormat( int value );

		public native void setRemoteView( boolean enabled );

		public native void setScreenResolution( int width, int height );

		public native int start( int value );

		public native int status();

		public native int stop();
	}

	private static final native void initializeType();

	// call this function prior to first instance creation
	static {
		try {
			initializeType();
		}
		catch ( Exception e ) {
			Logging.e( TAG, "failed to initialize native class  EXCEPTION  " + e );
		}
	}

	public MirrorOpSender( ContentResolver resolver ) {
	}

	/**
	 * Inside Native, this refers to the Native object, so handlers call instance() to pass the
	 * outer sender as the event source.
	 */
	private MirrorOpSender instance() {
		return this;
	}

	/**
	 * Returns early when the value is unchanged, so only real transitions are logged. Since it
	 * only goes on after a change, !value is the old state; for example, clearing a set flag logs
	 * "true  ==>  false".
	 */
	private void isProjecting( boolean value ) {
		synchronized ( isProjectingSync_ ) {
			if ( isProjecting_ == value ) return;

			Logging.e( TAG, "Native.isProjecting  " + !value + "  ==>  " + value );
			isProjecting_ = value;
		}
	}

	/**
	 * Null until initialize() and set back to null by dispose().
	 */
	private Native native_;
	private final MulticastMessageDelegate<MirrorOpSender,ByteBuffer> bufferCompleted_ = new MulticastMessageDelegate<MirrorOpSender, ByteBuffer>();

	public MulticastMessageDelegate<MirrorOpSender,ByteBuffer> bufferCompletedEvent() {
		return bufferCompleted_;
	}

	public int clear() {
		return native_.clear();
	}

	private final MulticastDelegate<MirrorOpSender> disconnected_ = new MulticastDelegate<MirrorOpSender>();

	public MulticastDelegate<MirrorOpSender> disconnectedEvent() {
		return disconnected_;
	}

	public List<RenvoDexReceiverEndpoint> discover() {
		Logging.v( TAG, "discover" );
		RenvoDexReceiverEndpoint example = new MirrorOpReceiverEndpoint();
		 List receivers = new LinkedList();
		 // The native call fills the supplied list. A negative result counts as failure: the error
		 // code and message are logged and null is returned. Otherwise the list is returned, and
		 // it may be empty.
		 int result = native_.discover( receivers );
		 if ( result < 0 ) {
			 Logging.e( TAG, "discover  result= " + result + "  receivers= " + receivers.size() + "  error code= " + native_.errorCode() + "  error msg= " + native_.errorMessage() );
			 return null;
		 }

		 return receivers;
	}

	public int dispose() {
		// The flag is cleared first, so it reads false even when no native object exists.
		isProjecting( false );

		int result = 0;
		// Without a prior initialize(), or on a second call, native dispose is skipped and 0 is
		// returned.
		if ( native_ != null ) {
			result = native_.dispose();
		}
		native_ = null;
		return result;
	}

	public int getErrorCode() {
		return native_.errorCode();
	}

	public String getErrorMessage() {
		return native_.errorMessage();
	}

	public RenvoDexEncoderFormat getNegotiatedFormat() {
		// JPEG is what comes back whenever the native call reports false.
		RenvoDexEncoderFormat defaultFormat = RenvoDexEncoderFormat.JPEG;
		Integer value = new Integer( defaultFormat.value );
		if ( native_.getNegotiatedFormat(value) == true ) {
			defaultFormat = RenvoDexEncoderFormat.from( value );
		}

		return defaultFormat;
	}

	public Size getNegotiatedResolution() {
		Integer width = new Integer( 0 );
		Integer height = new Integer( 0 );
		// When the native call reports false, a 0 by 0 size is returned.
		if ( native_.getNegotiatedResolution(width, height) == true ) {
			return new Size( width, height );
		}

		return new Size( 0, 0 );
	}

	public RenvoDexEncoderFormat getPreferredFormat() {
		int value = native_.getPreferredFormat();
		RenvoDexEncoderFormat format = RenvoDexEncoderFormat.from( value );
		return format;
	}

	public Size getReceiverResolution() {
		Integer width = new Integer( 0 );
		Integer height = new Integer( 0 );
		int result = native_.receiverResolution( width, height );
		// A negative result is logged, then a 0 by 0 size is returned; any result of zero or more
		// builds the size from width and height.
		if ( result < 0 ) {
			Logging.e( TAG, "getReceiverResolution  FAILED  result= " + result + "  error code= " + native_.errorCode() + "  error msg= " + native_.errorMessage() );
		}
		if ( result >= 0 ) {
			return new Size( width, height );
		}

		return new Size( 0, 0 );
	}

	public RenvoDexScreenPosition getReceiverView() {
		int value = native_.getReceiverView();
		return RenvoDexScreenPosition.from( value );
	}

	public Size getScreenResolution() {
		Size size = native_.getScreenResolution();
		return size;
	}

	public int initialize() {
		// Each call replaces native_ with a new Native object, then returns the native initialize
		// result unchanged.
		native_ = new Native();
		int result = native_.initialize();
		return result;
	}

	public boolean isProjecting() {
		synchronized ( isProjectingSync_ ) {
			return isProjecting_;
		}
	}

	public boolean isRemoteViewSettable() {
		boolean canBeSet = native_.isRemoteViewSettable();
		return canBeSet;
	}

	public int login( String address, String id, String passcode ) {
		int result = native_.login( address, id, passcode );
		return result;
	}

	public int logout() {
		// The flag is cleared before the native logout, and the method returns 0 whatever logout
		// does.
		isProjecting( false );

		native_.logout();
		return 0;
	}

	private final MulticastMessageDelegate<MirrorOpSender,RenvoDexEncoderFormat> negotiatedFormatChanged_ = new MulticastMessageDelegate<MirrorOpSender, RenvoDexEncoderFormat>();

	public MulticastMessageDelegate<MirrorOpSender,RenvoDexEncoderFormat> negotiatedFormatChangedEvent() {
		return negotiatedFormatChanged_;
	}

	private final MulticastMessageDelegate<MirrorOpSender,Size> negotiatedResolutionChanged_ = new MulticastMessageDelegate<MirrorOpSender, Size>();

	public MulticastMessageDelegate<MirrorOpSender,Size> negotiatedResolutionChangedEvent() {
		return negotiatedResolutionChanged_;
	}

	private final MulticastDelegate<MirrorOpSender> projectionStarted_ = new MulticastDelegate<MirrorOpSender>();

	public MulticastDelegate<MirrorOpSender> projectionStartedEvent() {
		return projectionStarted_;
	}

	private final MulticastDelegate<MirrorOpSender> projectionStopped_ = new MulticastDelegate<MirrorOpSender>();

	public MulticastDelegate<MirrorOpSender> projectionStoppedEvent() {
		return projectionStopped_;
	}

	public RenvoDexReceiverEndpoint query( String address ) {
		Logging.v( TAG, "query" );
		MirrorOpReceiverEndpoint endpoint = new MirrorOpReceiverEndpoint();
		// The native call fills the new endpoint for the given address. On a negative result the
		// failure is logged and null is returned in place of a partly filled endpoint.
		int result = native_.queryReceiver( address, endpoint );
		if ( result < 0 ) {
			Logging.e( TAG, "query  result= " + result + "  address= " + endpoint.toString() + "  error code= " + native_.errorCode() + "  error msg= " + native_.errorMessage() );
			return null;
		}

		return endpoint;
	}

	public void remoteView( boolean enabled ) {
		native_.setRemoteView( enabled );
	}

	public boolean remoteView() {
		boolean value = native_.getRemoteView();
		return value;
	}

	public boolean send( ByteBuffer buffer, int index, int size, int seq ) {
		boolean error = native_.send( buffer, index, size, seq );
		return error;
	}

	public void setPreferredFormat( RenvoDexEncoderFormat format ) {
		// The enum is passed to native code as its integer value.
		native_.setPreferredFormat( format.value );
	}

	public void setScreenResolution( int width, int height ) {
		native_.setScreenResolution( width, height );
	}

	public int start( RenvoDexScreenPosition position ) {
		int result = native_.start( position.value );
		return result;
	}

	private final MulticastMessageDelegate<MirrorOpSender,RenvoDexScreenPosition> started_ = new MulticastMessageDelegate<MirrorOpSender, RenvoDexScreenPosition>();

	public MulticastMessageDelegate<MirrorOpSender,RenvoDexScreenPosition> startedEvent() {
		return started_;
	}

	public int stop() {
		// Clearing the flag first means isProjecting() reads false even when the native stop
		// returns an error.
		isProjecting( false );
		int result = native_.stop();
		return result;
	}

	private final MulticastDelegate<MirrorOpSender> stopped_ = new MulticastDelegate<MirrorOpSender>();

	public MulticastDelegate<MirrorOpSender> stoppedEvent() {
		return stopped_;
	}

	public boolean toggleRemoteview() {
		// Reads the current state from native code, writes its inverse and returns the new value;
		// for example, on true it sets false and returns false.
		boolean toggled = !remoteView();
		remoteView( toggled );
		return toggled;
	}
}
