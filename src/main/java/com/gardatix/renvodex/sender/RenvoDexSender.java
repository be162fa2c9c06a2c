/*
 * Abstract API for a RenvoDex sender, reached through one shared instance returned by instance().
 * Operations such as connect, discover, play and stop return void and take an Observer or
 * ObserverResult, so their outcome reaches the caller only through that callback. State is exposed
 * two ways: through synchronous getters such as getConnectionState and through multicast delegate
 * events. The concrete behaviour is in RenvoDexSenderInternal, which Factory creates.
 */
package com.gardatix.renvodex.sender;

import android.app.Activity;
import android.content.Intent;
import android.util.Size;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexErrorStatus;
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

import java.util.List;

public abstract class RenvoDexSender
{
    /**
     * Logging sink callback that receives an int level, a tag and a message text.
     */
    public interface Log
    {
        void entry (final int level, final String tag, final String message);
    }





    /**
     * Holds the single RenvoDexSenderInternal. Its static field is initialised when Factory is
     * first used, which in this class happens on the first call to instance(). The private
     * constructor stops Factory itself from being instantiated.
     */
    public static class Factory
    {
        private static RenvoDexSenderInternal Sender = new RenvoDexSenderInternal ();

        private Factory () { }
    }

    /**
     * Returns the same object on every call, because nothing reassigns Factory.Sender after class
     * initialisation.
     */
    public static RenvoDexSender instance ()
    {
        return Factory.Sender;
    }




    public abstract void addLog (final Log log);

    public abstract void clear (final Observer<RenvoDexSender> observer);

    /**
     * The two connect overloads differ in how the receiver is given, as an endpoint or as a
     * string; both report a RenvoDexReceiverEndpoint through the observer.
     */
    public abstract void connect (
        final RenvoDexReceiverEndpoint               endpoint,
        final String                                 username,
        final String                                 password,
        final ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer
    );

    public abstract void connect (
        final String                                 receiver,
        final String                                 username,
        final String                                 password,
        final ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer
    );

    /**
     * Each MulticastChangedDelegate event is typed by the changed value, here
     * RenvoDexConnectionState, which matches the getter for the same state.
     */
    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexConnectionState> connectionStateChangedEvent ();

    /**
     * destroy and dispose both take a TimeSpan timeout and have neither a return value nor an
     * observer, so the caller gets no completion result from them.
     */
    public abstract void destroy (final TimeSpan timeout);

    public abstract void disconnect (final Observer<RenvoDexSender> observer);

    public abstract void discover (final ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> observer);

    public abstract void dispose (final TimeSpan timeout);

    /**
     * Getters like this return state directly, whereas getErrorStatus below delivers its value
     * through an ObserverResult.
     */
    public abstract RenvoDexConnectionState getConnectionState ();

    public abstract void getErrorStatus (final ObserverResult<RenvoDexSender, RenvoDexErrorStatus> observer);

    public abstract RenvoDexInitializationState getInitializationState ();

    public abstract RenvoDexLibrary[] getLibraryVersions ();

    public abstract RenvoDexLoadedState getLoadedState ();

    public abstract RenvoDexEncoderFormat getNegotiatedFormat ();

    public abstract Size getNegotiatedResolution ();

    public abstract RenvoDexEncoderFormat getPreferredFormat ();

    public abstract int getQuality ();

    public abstract RenvoDexReceiverEndpoint getReceiver ();

    public abstract Size getReceiverResolution ();

    public abstract List<RenvoDexReceiverEndpoint> getReceivers ();

    public abstract RenvoDexScreenCapturePermission getScreenCapturePermissionState ();

    public abstract RenvoDexScreenPosition getScreenPosition ();

    public abstract Size getScreenResolution ();

    public abstract RenvoDexStreamingState getStreamingState ();

    public abstract String getVersion ();

    /**
     * Among these methods, only this one takes the hosting Activity.
     */
    public abstract void initialize (
        final Activity                    activity,
        final Observer<RenvoDexSender>    observer
    );

    public abstract void load (final Observer<RenvoDexSender> observer);

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexLoadedState> loadedStateChangedEvent ();

    public abstract MulticastMessageDelegate<RenvoDexSender, String> messageEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, Size> negotiatedResolutionEvent ();

    public abstract void pause (final Observer<RenvoDexSender> observer);

    /**
     * Takes the screen position to use along with the observer; setScreenPosition and
     * getScreenPosition handle the same RenvoDexScreenPosition type separately.
     */
    public abstract void play (
        final RenvoDexScreenPosition   position,
        final Observer<RenvoDexSender> observer
    );

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatChangedEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, Integer> qualityChangedEvent ();

    /**
     * Takes an address string and reports the resulting endpoint through the observer instead of
     * returning it.
     */
    public abstract void queryReceiver (
        final String                                 address,
        final ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer
    );

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexReceiverEndpoint> receiverChangedEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, Size> receiverResolutionChangedEvent ();

    /**
     * Discovered receivers arrive as a message delegate carrying a List of endpoints, the same
     * type that discover reports.
     */
    public abstract MulticastMessageDelegate<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionChangedEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenPosition> screenPositionChangedEvent ();

    public abstract MulticastChangedDelegate<RenvoDexSender, Size> screenResolutionChangedEvent ();

    /**
     * Overload with an int icon; the three-argument form below omits it.
     */
    public abstract void setNotification (
        final String                   title,
        final String                   text,
        final int                      icon,
        final Observer<RenvoDexSender> observer
    );

    public abstract void setNotification (
        final String                   title,
        final String                   text,
        final Observer<RenvoDexSender> observer
    );

    public abstract void setPreferredFormat (
        final RenvoDexEncoderFormat    format,
        final Observer<RenvoDexSender> observer
    );

    public abstract void setQuality (
        final int                      quality,
        final Observer<RenvoDexSender> observer
    );




    /**
     * Takes the result code and Intent in the form Android passes them to
     * Activity.onActivityResult, together with the observer.
     */
    public abstract void setScreenCapturePermission (
        final int                      resultCode,
        final Intent                   intent,
        final Observer<RenvoDexSender> observer
    );

    public abstract void setScreenPosition (
        final RenvoDexScreenPosition   value,
        final Observer<RenvoDexSender> observer
    );




    public abstract void stop (final Observer<RenvoDexSender> observer);

    public abstract MulticastChangedDelegate<RenvoDexSender, RenvoDexStreamingState> streamingStateChangedEvent ();

    public abstract void unload (final Observer<RenvoDexSender> observer);




    /**
     * These plain MulticastDelegate events carry only the sender and no value.
     */
    public abstract MulticastDelegate<RenvoDexSender> userDismissRequestEvent ();

    public abstract MulticastDelegate<RenvoDexSender> userPressedCanvasSessionNotificationEvent ();

    public abstract MulticastDelegate<RenvoDexSender> userPressedNotificationEvent ();

    public abstract MulticastDelegate<RenvoDexSender> userPressedScreenPositionEvent ();








    /**
     * Compile-time constants: javac inlines static final boolean values into the code that reads
     * them, so changing one requires recompiling that code.
     */
    public static final boolean DEBUG   = false;
    public static final boolean VERBOSE = true;
}
