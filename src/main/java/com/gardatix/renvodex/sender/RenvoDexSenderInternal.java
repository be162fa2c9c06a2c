/*
 * Acts as the in-app client of a bound RenvoDexService. initialize starts and binds the service,
 * keeps the IRenvoDexSender proxy and registers a RenvoDexSenderObserver, whose callbacks feed the
 * private update methods. Those update methods keep a local copy of each state and property the
 * service reports, and on a real change they raise the matching multicast delegate with the old
 * and new values. Public requests are wrapped as tasks on one TaskScheduler; each task runs a
 * remote call and reports success or an error code to the caller's observer. Remote work needs
 * initialize to finish first, because sender() stays null until the binding connects.
 */
package com.gardatix.renvodex.sender;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Size;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexErrorStatus;
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskEndpointResult;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskResult;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TaskScheduler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverBase;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the RenvoDexSender API by forwarding calls to the service. The cached fields are
 * plain fields; only initializationState_ is written under sync_ and receivers_ under
 * receiversSync_.
 */
@SuppressWarnings({"RedundantThrows"})
class RenvoDexSenderInternal extends RenvoDexSender
{
    // Returns the Activity from the latest initialize call, or null before the first one.
    // startService and stopService do nothing when given null.
    private Activity activity()
    {
        return activity_;
    }

    // Replaced on every initialize call, including calls that end in an error, and used as the
    // Context to start, bind, unbind and stop the service.
    private Activity activity_;

    ///////////////////////////////////////////////////////////////////////

    private void dispose(final TimeSpan timeout, final boolean destroy)
    {
        // Shared body of dispose and destroy. It runs disposeTask on a new thread and waits for it
        // only up to the given timeout, then sets the final states whatever the thread has done by
        // then.
        final String TAG = "dispose";
        // Marks Uninitializing before any teardown, so an initialize call that arrives meanwhile
        // sees a state other than Uninitialized and gets error -101.
        setInitializationState(RenvoDexInitializationState.Uninitializing);
        try {
            Thread task = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    disposeTask(destroy);
                }
            });
            task.start();
            // Thread.join treats 0 as no limit, so a timeout that converts to 0 ms waits until
            // disposeTask returns. With a nonzero timeout that runs out, the thread goes on alone
            // while this method continues.
            task.join(TimeSpan.toLong(timeout.total().milliseconds()));
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
        } finally {
            // Runs whether the join finished, timed out or threw. The loaded state becomes
            // Unloaded, which also resets the negotiated values and the capture permission in
            // updateState. The instance then becomes Uninitialized, ready for a new initialize.
            updateState(RenvoDexLoadedState.Unloaded);
            setInitializationState(RenvoDexInitializationState.Uninitialized);
        }
    }

    // Body of dispose on its own thread. It first calls unregisterAll on every multicast delegate
    // and then releases the binding. Each phase has its own try, so a failure in the first does
    // not skip the second. destroy chooses between stopping the service and only unbinding from
    // it.
    private void disposeTask(boolean destroy)
    {
        final String TAG = "task.dispose";
        Common.Logging.v("RenvoDex.Sender", TAG);
        // Start time for the COMPLETE log line, which prints the elapsed time through
        // TimeSpan.getDelta.
        final TimeSpan created = TimeSpan.now();
        try {
            Common.Logging.v("RenvoDex.Sender", TAG + ".renvodex.unregister");
            // The unregisterAll calls run before the connection is dropped. When the join in
            // dispose finishes in time, they also come before the Unloaded change that dispose
            // applies in its finally block.
            screenCapturePermissionChangedEvent_.unregisterAll();
            qualityChangedEvent_.unregisterAll();
            messageEvent_.unregisterAll();
            userDismissRequestEvent_.unregisterAll();
            userPressedNotificationEvent_.unregisterAll();
            userPressedCanvasSessionNotificationEvent_.unregisterAll();
            userPressedScreenPositionEvent_.unregisterAll();
            loadedStateChangedEvent_.unregisterAll();
            connectionStateChangedEvent_.unregisterAll();
            streamingStateChangedEvent_.unregisterAll();
            screenResolutionChangedEvent_.unregisterAll();
            preferredFormatChangedEvent_.unregisterAll();
            negotiatedResolutionChangedEvent_.unregisterAll();
            negotiatedFormatChangedEvent_.unregisterAll();
            screenPositionChangedEvent_.unregisterAll();
            receiverResolutionChangedEvent_.unregisterAll();
            receiverChangedEvent_.unregisterAll();
            receiversDiscoveredEvent_.unregisterAll();
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", TAG + ".renvodex.unregister  EXCEPTION  " + e);
        }
        try {
            // With a connection, destroy calls stop, which unbinds and also stops the service.
            // dispose calls unbind and leaves the service started. The connection is dropped in
            // both cases, so a later initializeTask builds a new one.
            if (connection_ != null) {
                if (destroy) {
                    Common.Logging.v("RenvoDex.Sender", TAG + ".renvodex.stop");
                    connection_.stop();
                } else {
                    Common.Logging.v("RenvoDex.Sender", TAG + ".renvodex.unbind");
                    connection_.unbind();
                }
                connection_ = null;
            } else if (destroy) {
                RenvoDexSenderInternal.stopService(activity());
            }
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", TAG + ".renvodex.unregister  EXCEPTION  " + e);
        }
        Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
    }

    ///////////////////////////////////////////////////////////////////////

    public class RenvoDexServiceConnection implements ServiceConnection
    {
        /**
         * Owns one binding to RenvoDexService. start binds and waits, the ServiceConnection
         * callbacks fill in sender_ and the observer, and stop or unbind release them. The
         * constructor is private and marks the connection unbound from the start.
         */
        private RenvoDexServiceConnection()
        {
            isBound(false);
        }

        /**
         * Starts the service, binds to it and blocks the calling thread until onServiceConnected
         * opens completed_ or the timeout passes. It does not say which of the two happened, so
         * callers check isBound and sender() afterwards, as initializeTask does.
         */
        public void start(final TimeSpan timeout)
        {
            final String TAG = "RenvoDexServiceConnection.start";
            Common.Logging.e("RenvoDex.Sender", TAG);
            // Starting the service before binding keeps it started after a later unbindService,
            // until a stopService call such as the one in stop.
            startService(activity());
            try {
                Common.Logging.e("RenvoDex.Sender", TAG + "  BIND SERVICE");
                // completed_ is created before bindService, so a connection callback that comes
                // quickly still finds a ConditionVariable to open.
                completed_ = new ConditionVariable();
                Intent intent = new Intent(activity(), RenvoDexService.class);
                // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later,
                // when the binding is ready.
                activity().bindService(intent, this, Context.BIND_AUTO_CREATE);
                completed_.block(TimeSpan.toLong(timeout.total().milliseconds()));
            } finally {
                // Cleared in finally, so a connection that arrives after the timeout finds null in
                // onServiceConnected and opens nothing.
                completed_ = null;
            }
        }

        /**
         * Full teardown: the same release steps as unbind, followed by stopService.
         */
        public void stop()
        {
            final String TAG = "RenvoDexServiceConnection.stop";
            Common.Logging.e("RenvoDex.Sender", TAG);
            disconnect(true);
        }

        /**
         * Releases the binding and the observer but leaves the service started.
         */
        public void unbind()
        {
            final String TAG = "RenvoDexServiceConnection.unbind";
            Common.Logging.e("RenvoDex.Sender", TAG);
            disconnect(false);
        }

        /**
         * The order of release matters. The observer is unregistered while sender_ still points at
         * the service, then sender_ is dropped, then the binding is released. Each step has its
         * own try, so one failure does not skip the rest.
         */
        private void disconnect(boolean stopService)
        {
            final String TAG = "RenvoDexServiceConnection.disconnect";
            Common.Logging.e("RenvoDex.Sender", TAG);
            try {
                Common.Logging.e("RenvoDex.Sender", TAG + "  REGISTER");
                unregister(sender(), observer_);
                observer_ = null;
            } catch (Exception e) {
                Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
            }
            try {
                sender_ = null;
            } catch (Exception e) {
                Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
            }
            try {
                Common.Logging.e("RenvoDex.Sender", TAG + "  UNBIND SERVICE");
                // isBound is cleared before unbindService, so it already reads false even if
                // unbindService throws, as the platform does for a connection that is not bound.
                isBound(false);
                activity().unbindService(this);
            } catch (Exception e) {
                Common.Logging.e("RenvoDex.Sender", TAG + "  UNBIND SERVICE  EXCEPTION  " + e);
            }
            // stopService sits outside the tries, but its own body catches exceptions from the
            // platform call.
            if (stopService) {
                RenvoDexSenderInternal.stopService(activity());
            }
        }

        /**
         * Runs when the binding is ready. It wraps the binder in the IRenvoDexSender proxy, marks
         * the connection bound and replaces any earlier observer with a new one.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            final String TAG = "RenvoDexServiceConnection.onServiceConnected";
            Common.Logging.e("RenvoDex.Sender", TAG + "  " + name);
            try {
                sender_ = IRenvoDexSender.Stub.asInterface(binder);
                isBound(true);
                // Removing the previous observer first means a second connection does not leave
                // two observers on the service, each feeding the same updates.
                unregister(sender(), observer_);
                // register also schedules a snapshot of all remote properties, so the cache is
                // filled even with values that changed before this observer existed.
                register(sender(), (observer_ = new RenvoDexSenderObserver()));
            } catch (Exception e) {
                Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
            } finally {
                // Opens the wait in start even when a step above threw, so start returns without
                // waiting out the timeout. initializeTask then judges success by isBound and
                // sender().
                if (completed_ != null) {
                    completed_.open();
                }
            }
        }

        /**
         * Called when the service goes away while bound. Only the local references are cleared:
         * the platform keeps the binding and may call onServiceConnected again, and
         * initializationState_ is left as it is. Remote tasks that run meanwhile fail through
         * their catch because sender() is null.
         */
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            final String TAG = "RenvoDexServiceConnection.onServiceDisconnected";
            Common.Logging.e("RenvoDex.Sender", TAG + "  " + name);
            try {
                isBound(false);
                observer_ = null;
                sender_ = null;
            } catch (Exception e) {
                Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
            }
        }

        private void isBound(boolean bound)
        {
            isBound_ = bound;
        }

        private boolean isBound()
        {
            return isBound_;
        }

        /**
         * Pulls every property and state from the service in one pass and routes each through its
         * update method, so only values that differ from the cache raise change events. A throw,
         * such as a RemoteException, stops the pass at that point with no error reported; values
         * updated before it stay applied.
         */
        private void updateProperties(IRenvoDexSender sender)
        {
            if (sender == null) {
                return;
            }
            try {
                updateScreenResolution(sender.getScreenResolution().toSize());
                updatePreferredFormat(sender.getPreferredFormat());
                updateNegotiatedResolution(sender.getNegotiatedResolution().toSize());
                updateNegotiatedFormat(sender.getNegotiatedFormat());
                updateScreenPosition(sender.getScreenPosition());
                updateReceiverResolution(sender.getReceiverResolution().toSize());
                updateQuality(sender.getQuality());
                updateReceiver(sender.getReceiver());
                // The receivers list replaces the cached one and raises receiversDiscoveredEvent
                // even when nothing differs, since updateReceivers makes no comparison.
                updateReceivers(Arrays.asList(sender.getReceivers()));
                // If this changes the loaded state to Unloaded, updateState resets the negotiated
                // resolution, negotiated format and receiver resolution that were read above. The
                // capture permission read further down is applied after that reset.
                updateState(sender.getLoadedState());
                updateState(sender.getConnectionState());
                updateState(sender.getStreamingState());
                updateState(sender.getScreenCapturePermissionState());
            } catch (Exception e) {
            }
        }

        /**
         * Schedules updateProperties for this sender through scheduler.update, then adds the
         * observer on the service. Both steps are skipped for a null sender, and any failure is
         * swallowed.
         */
        private void register(final IRenvoDexSender sender, IRenvoDexSenderObserver observer)
        {
            if (sender == null) {
                return;
            }
            try {
                scheduler.update(new TaskScheduler.PropertyUpdater<IRenvoDexSender>() {
                    @Override
                    public void update(IRenvoDexSender property)
                    {
                        updateProperties(property);
                    }
                }, sender);
                sender.register(observer);
            } catch (Exception e) {
            }
        }

        /**
         * Does nothing for a null sender or observer. A RemoteException or any other throw from
         * the service is ignored, so teardown goes on.
         */
        private void unregister(IRenvoDexSender sender, IRenvoDexSenderObserver observer)
        {
            if (sender == null) {
                return;
            }
            if (observer != null) {
                try {
                    sender.unregister(observer);
                } catch (Exception e) {
                }
            }
        }

        /**
         * The observer currently registered on the service; replaced on each connection and
         * cleared on disconnect or loss of the service.
         */
        private IRenvoDexSenderObserver observer_;

        /**
         * Set true only in onServiceConnected, after the proxy is stored. start's caller reads it
         * to tell a real connection from a timeout.
         */
        private boolean isBound_;

        /**
         * Not null only while start is waiting; onServiceConnected opens it.
         */
        private ConditionVariable completed_;
    }

    // Binder stub the service calls into. Each change callback passes only the new value to the
    // matching update method, which compares it with the local cache itself. The user-action
    // callbacks raise delegates that carry no data.
    public class RenvoDexSenderObserver extends IRenvoDexSenderObserver.Stub
    {
        private RenvoDexSenderObserver()
        {
        }

        /**
         * The old value sent by the service is ignored. The cached value supplies the old side of
         * the raised event, so events are raised only when the cache differs.
         */
        @Override
        public void onLoadedStateChanged(
            RenvoDexLoadedState oldState,
            RenvoDexLoadedState newState
        ) throws RemoteException
        {
            updateState(newState);
        }

        @Override
        public void onConnectionStateChangedEvent(
            RenvoDexConnectionState oldState,
            RenvoDexConnectionState newState
        ) throws RemoteException
        {
            updateState(newState);
        }

        @Override
        public void onStreamingStateChangedEvent(
            RenvoDexStreamingState oldState,
            RenvoDexStreamingState newState
        ) throws RemoteException
        {
            updateState(newState);
        }

        /**
         * newSize is turned into an android.util.Size before the comparison, so the cache and the
         * events use the platform type.
         */
        @Override
        public void onScreenResolutionChangedEvent(
            RenvoDexSize oldSize,
            RenvoDexSize newSize
        ) throws RemoteException
        {
            updateScreenResolution(newSize.toSize());
        }

        @Override
        public void onPreferredFormatChangedEvent(
            RenvoDexEncoderFormat oldFormat,
            RenvoDexEncoderFormat newFormat
        ) throws RemoteException
        {
            updatePreferredFormat(newFormat);
        }

        @Override
        public void onNegotiatedResolutionEvent(
            RenvoDexSize oldSize,
            RenvoDexSize newSize
        ) throws RemoteException
        {
            updateNegotiatedResolution(newSize.toSize());
        }

        @Override
        public void onNegotiatedFormatEvent(
            RenvoDexEncoderFormat oldFormat,
            RenvoDexEncoderFormat newFormat
        ) throws RemoteException
        {
            updateNegotiatedFormat(newFormat);
        }

        @Override
        public void onScreenPositionChangedEvent(
            RenvoDexScreenPosition oldPosition,
            RenvoDexScreenPosition newPosition
        ) throws RemoteException
        {
            updateScreenPosition(newPosition);
        }

        @Override
        public void onReceiverResolutionChangedEvent(
            RenvoDexSize oldSize,
            RenvoDexSize newSize
        ) throws RemoteException
        {
            updateReceiverResolution(newSize.toSize());
        }

        @Override
        public void onQualityChangedEvent(
            int oldQuality,
            int newQuality
        ) throws RemoteException
        {
            updateQuality(newQuality);
        }

        @Override
        public void onReceiverChangedEvent(
            RenvoDexReceiverEndpoint oldEndpoint,
            RenvoDexReceiverEndpoint newEndpoint
        ) throws RemoteException
        {
            updateReceiver(newEndpoint);
        }

        /**
         * Replaces the whole cached list with the service's array and raises
         * receiversDiscoveredEvent with it.
         */
        @Override
        public void onReceiversDiscoveredEvent(
            RenvoDexReceiverEndpoint[] endpoints
        ) throws RemoteException
        {
            updateReceivers(Arrays.asList(endpoints));
        }

        /**
         * The user-action callbacks carry no data; each one raises its MulticastDelegate with
         * self() only.
         */
        @Override
        public void onUserDismissRequestEvent() throws RemoteException
        {
            raiseUserDismissRequest();
        }

        @Override
        public void onUserPressedNotificationEvent() throws RemoteException
        {
            raiseUserPressedNotification();
        }

        @Override
        public void onUserPressedCanvasSessionNotificationEvent() throws RemoteException
        {
            raiseUserPressedCanvasSessionNotification();
        }

        @Override
        public void onUserPressedScreenPositionEvent() throws RemoteException
        {
            raiseUserPressedScreenPosition();
        }

        @Override
        public void onScreenCapturePermissionChangedEvent(
            RenvoDexScreenCapturePermission oldPermission,
            RenvoDexScreenCapturePermission newPermission
        ) throws RemoteException
        {
            updateState(newPermission);
        }

        /**
         * Only the message text is passed on; the name argument is dropped before raiseMessage.
         */
        @Override
        public void onMessageEvent(
            String name,
            String message
        ) throws RemoteException
        {
            raiseMessage(message);
        }

        /**
         * Routes log lines sent by the service. They go to the Log set through addLog when there
         * is one, otherwise to android.util.Log by level. In that fallback, levels other than
         * INFO, DEBUG, WARN and ERROR match no case and print nothing.
         */
        @Override
        public void onLogEvent(
            int level,
            String tag,
            String message
        ) throws RemoteException
        {
            // Read once into a local, so an addLog call at the same time cannot change the target
            // between the null check and the call.
            Log log = log_;
            if (log != null) {
                log.entry(level, tag, message);
            } else {
                switch (level)
                {
                    case android.util.Log.INFO: {
                        android.util.Log.i(tag, message);
                        break;
                    }

                    case android.util.Log.DEBUG: {
                        android.util.Log.d(tag, message);
                        break;
                    }

                    case android.util.Log.WARN: {
                        android.util.Log.w(tag, message);
                        break;
                    }

                    case android.util.Log.ERROR: {
                        android.util.Log.e(tag, message);
                        break;
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////

    private void initializeTask(Observer<RenvoDexSender> observer)
    {
        // Scheduled body of initialize. It builds a new connection and waits up to 30 seconds for
        // it. Only when both the binding and the proxy exist does it mark the instance Initialized
        // and report success to the observer.
        final String TAG = "task.initialize";
        Common.Logging.v("RenvoDex.Sender", TAG);
        final TimeSpan created = TimeSpan.now();
        try {
            connection_ = new RenvoDexServiceConnection();
            connection_.start(TimeSpan.fromSeconds(30.0));
            // start does not say whether it timed out, so both the bound flag and the proxy are
            // checked. If either is missing, the catch below reports error -103.
            if (!connection_.isBound() || sender() == null) {
                throw new OperationApplicationException(
                    "Failed to bind service"
                );
            }
            Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
            // The state is set before the observer is raised, so the observer already sees
            // Initialized.
            setInitializationState(RenvoDexInitializationState.Initialized);
            scheduler.raise(observer, self());
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", TAG + "  EXCEPTION  " + e);
            scheduler.raiseError(observer, self(), "Proxy",
                -103,
                "RenvoDexSender.initializeTask  EXCEPTION  " + e
            );
        }
    }

    // Set by initializeTask and cleared by disposeTask; null means no binding is held.
    private RenvoDexServiceConnection connection_;

    ///////////////////////////////////////////////////////////////////////

    private static boolean isServiceRunning(Activity context)
    {
        // Asks Common whether RenvoDexService is running; startService and stopService use the
        // answer only to pick a log line.
        return Common.isServiceRunning(context,
            RenvoDexService.class
        );
    }

    // Starts the service explicitly, so it stays started after unbinding. A service that is
    // already running only adds a log line, and the start request is sent anyway. Exceptions from
    // the platform call are logged, not thrown.
    private static void startService(Activity context)
    {
        if (context == null) {
            return;
        }
        if (isServiceRunning(context)) {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.startService  SERVICE ALREADY RUNNING");
        }
        try {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.startService");
            context.startService(new Intent(context, RenvoDexService.class));
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.startService  EXCEPTION  " + e);
        }
    }

    // Mirror of startService. The not-running check only logs, the stop request is sent
    // regardless, and failures are logged.
    private static void stopService(Activity context)
    {
        if (context == null) {
            return;
        }
        if (!isServiceRunning(context)) {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.stopService  SERVICE NOT RUNNING");
        }
        try {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.stopService");
            context.stopService(new Intent(context, RenvoDexService.class));
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", "RenvoDexServiceConnection.stopService  EXCEPTION  " + e);
        }
    }

    ///////////////////////////////////////////////////////////////////////

    private void raiseMessage(
        final String message
    )
    {
        // Each raise helper hands its event to the scheduler with self() as the source, so
        // listeners receive the outer RenvoDexSender.
        scheduler.raise(messageEvent(), self(),
            message
        );
    }

    private void raiseUserDismissRequest()
    {
        scheduler.raise(userDismissRequestEvent(), self());
    }

    private void raiseUserPressedNotification()
    {
        scheduler.raise(userPressedNotificationEvent(), self());
    }

    private void raiseUserPressedCanvasSessionNotification()
    {
        scheduler.raise(userPressedCanvasSessionNotificationEvent(), self());
    }

    private void raiseUserPressedScreenPosition()
    {
        scheduler.raise(userPressedScreenPositionEvent(), self());
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadTask(Observer<RenvoDexSender> observer)
    {
        // Scheduled body of load: calls the service's load and reports the result. On success it
        // logs the service and library versions. On failure or a throw it sets the cached loaded
        // state back to Unloaded, undoing the Loading that load may have set.
        final String TAG = "task.load";
        Common.Logging.v("RenvoDex.Sender", TAG);
        final TimeSpan created = TimeSpan.now();
        try {
            RenvoDexTaskResult result = sender().load();
            if (result.success()) {
                // Version logging has its own catch, so a failure while reading versions cannot
                // turn a successful load into an error.
                try {
                    Common.Logging.e("RenvoDex.Sender", "RenvoDex.Sender" + "  version= " + sender().getVersion());
                    for (RenvoDexLibrary library : sender().getLibraryVersions()) {
                        Common.Logging.e("RenvoDex.Sender", "RenvoDex.Sender" + "  " + library);
                    }
                } catch (Exception e) {
                }
                Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                scheduler.raise(observer, self());
            } else {
                updateState(RenvoDexLoadedState.Unloaded);
                Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                // Passes on the service's own module, code and message unchanged, so the observer
                // can tell service errors from the Proxy errors raised here.
                scheduler.raiseError(observer, self(),
                    result.errorModule(),
                    result.errorCode(),
                    result.errorMessage()
                );
            }
        } catch (Exception e) {
            updateState(RenvoDexLoadedState.Unloaded);
            Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
            // A throw, including the NullPointerException from running before a connection exists,
            // becomes Proxy error -201.
            scheduler.raiseError(observer, self(), "Proxy",
                -201,
                "load" + "  EXCEPTION  " + e
            );
        }
    }

    private void unloadTask(Observer<RenvoDexSender> observer)
    {
        // Scheduled body of unload. It reports the service result the same way loadTask does, and
        // its finally sets the cached state to Unloaded whether the service call succeeded, failed
        // or threw.
        final String TAG = "task.unload";
        Common.Logging.v("RenvoDex.Sender", TAG);
        final TimeSpan created = TimeSpan.now();
        try {
            RenvoDexTaskResult result = sender().unload();
            if (result.success()) {
                Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                scheduler.raise(observer, self());
            } else {
                Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                scheduler.raiseError(observer, self(),
                    result.errorModule(),
                    result.errorCode(),
                    result.errorMessage()
                );
            }
        } catch (Exception e) {
            Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
            scheduler.raiseError(observer, self(), "Proxy",
                -202,
                "unload" + "  EXCEPTION  " + e
            );
        } finally {
            // Runs after the completion or error has been handed to the scheduler. The Unloaded
            // change and its reset of the negotiated values come after that.
            updateState(RenvoDexLoadedState.Unloaded);
        }
    }

    ///////////////////////////////////////////////////////////////////////

    public RenvoDexSenderInternal()
    {
    }

    // Returns this as a RenvoDexSender. Inside the anonymous task classes a bare this names the
    // task object, so they call self() to pass the outer instance.
    private RenvoDexSender self()
    {
        return this;
    }

    private void notifyComplete(
        Observer<RenvoDexSender>
            observer
    )
    {
        if (observer == null) {
            return;
        }
        observer.onComplete(
            this
        );
    }

    private <T> void notifyComplete(
        ObserverResult<RenvoDexSender, T>
            observer,
        T
            result_
    )
    {
        if (observer == null) {
            return;
        }
        observer.onComplete(
            this,
            result_
        );
    }

    private void notifyError(
        ObserverBase<RenvoDexSender>
            observer,
        String
            errorModule,
        int
            errorCode,
        String
            errorMessage
    )
    {
        if (observer == null) {
            return;
        }
        observer.onError(
            this,
            errorModule,
            errorCode,
            errorMessage
        );
    }

    // Every request task, cache update and event raise from this instance goes through this one
    // scheduler.
    private final TaskScheduler scheduler = new TaskScheduler("renvodex.sender.client");

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void addLog(Log log)
    {
        // Keeps only the latest Log; passing null brings back the android.util.Log fallback in
        // onLogEvent.
        log_ = log;
    }

    private Log log_;

    ///////////////////////////////////////////////////////////////////////

    // initializing/uninitialized

    @Override public RenvoDexInitializationState getInitializationState()
    {
        return initializationState_;
    }

    // The check and the state change happen under sync_, so two concurrent calls cannot both move
    // from Uninitialized to Initializing; the second one sees Initializing and gets error -101.
    @Override public void initialize(
        Activity context,
        Observer<RenvoDexSender> observer
    )
    {
        synchronized (sync_)
        {
            // The Activity is stored even when this call then ends in an error.
            activity_ = context;
            RenvoDexInitializationState state =
                getInitializationState();
            // Already Initialized: success is reported again without binding again.
            if (state == RenvoDexInitializationState.Initialized) {
                scheduler.raise(observer, self());
                return;
            } else if (state != RenvoDexInitializationState.Uninitialized) {
                scheduler.raiseError(observer, self(), "Proxy",
                    -101,
                    "Can't initialize, need to be uninitialized before initializing."
                );
                return;
            }
            setInitializationState(RenvoDexInitializationState.Initializing);
        }
        // The task is queued outside the lock, so sync_ is not held during the binding wait.
        try {
            scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
                @Override
                public void run(Observer<RenvoDexSender> observer)
                {
                    initializeTask(observer);
                }
            });
        }
        catch (final Exception e)
        {
            // A failure to queue the task becomes Proxy error -102.
            scheduler.raiseError(observer, self(), "Proxy",
                -102,
                "RenvoDexSender.initialize  EXCEPTION  " + e
            );
        }
    }

    // dispose unbinds and leaves the service started, while destroy also stops it. Both wait for
    // the teardown thread at most the given timeout.
    @Override public void dispose(TimeSpan timeout)
    {
        dispose(timeout, false);
    }

    @Override public void destroy(TimeSpan timeout)
    {
        dispose(timeout, true);
    }

    // Every write to the state goes through sync_, the same lock that initialize holds for its
    // check.
    private void setInitializationState(
        RenvoDexInitializationState state
    )
    {
        synchronized (sync_)
        {
            initializationState_ = state;
        }
    }

    // Starts Uninitialized. initialize moves it to Initializing, initializeTask to Initialized,
    // and dispose through Uninitializing back to Uninitialized.
    private RenvoDexInitializationState initializationState_
        = RenvoDexInitializationState.Uninitialized;

    private final Object sync_ = new Object();

    ///////////////////////////////////////////////////////////////////////

    // ErrorStatus

    @Override
    public void getErrorStatus(ObserverResult<RenvoDexSender, RenvoDexErrorStatus> observer)
    {
        // Uses a plain Runnable that carries its own observer, not the observer-aware queue
        // overload. The result, or Proxy error -402, is raised from inside run.
        scheduler.queue(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    RenvoDexErrorStatus status = sender().getErrorStatus();
                    scheduler.raise(observer_, self(), status);
                } catch (Exception e) {
                    scheduler.raiseError(observer_, self(), "Proxy", -402, "RenvoDexSender.getErrorStatus  EXCEPTION  " + e);
                }
            }

            // Stores the observer in a field and returns the same object, so the task is created
            // and filled in the one expression passed to queue.
            public Runnable set(ObserverResult<RenvoDexSender, RenvoDexErrorStatus> observer)
            {
                observer_ = observer;
                return this;
            }

            private ObserverResult<RenvoDexSender, RenvoDexErrorStatus> observer_;
        }.set(observer));
    }

    ///////////////////////////////////////////////////////////////////////

    // versions

    @Override public RenvoDexLibrary[] getLibraryVersions()
    {
        // A synchronous remote call on the caller's thread. A missing proxy or a RemoteException
        // gives an empty array; other exceptions are not caught here.
        final IRenvoDexSender sender = sender();
        if (sender != null) {
            try {
                return sender.getLibraryVersions();
            } catch (RemoteException e) {
            }
        }

        return new RenvoDexLibrary[]{};
    }

    @Override public String getVersion()
    {
        // A fixed string in this client, not asked of the service, unlike the service version that
        // loadTask logs.
        return "5.2.2";
    }

    ///////////////////////////////////////////////////////////////////////

    // load/unload

    @Override public RenvoDexLoadedState getLoadedState()
    {
        return loadedState_;
    }

    // When the state is Unloaded, schedules the cached state to become Loading, which raises
    // loadedStateChangedEvent, then queues loadTask. In any other state the Loading step is
    // skipped and the task is still queued. This code sets only Loading and Unloaded itself; every
    // other loaded state comes from the service, through the observer or a property snapshot.
    @Override public void load(Observer<RenvoDexSender> observer)
    {
        try {
            if (getLoadedState() == RenvoDexLoadedState.Unloaded) {
                scheduler.update(new TaskScheduler.PropertyUpdater<RenvoDexLoadedState>()
                {
                    @Override
                    public void update(RenvoDexLoadedState property)
                    {
                        updateState(property);
                    }
                }, RenvoDexLoadedState.Loading);
            }
            scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
                @Override
                public void run(Observer<RenvoDexSender> observer)
                {
                    loadTask(observer);
                }
            });
        }
        catch (final Exception e)
        {
            // A failure while scheduling uses the same code, -201, as a throw inside loadTask.
            scheduler.raiseError(observer, self(), "Proxy",
                -201,
                "RenvoDexSender.load  EXCEPTION  " + e
            );
        }
    }

    // Unlike load, this checks the boolean from queue. false raises an exception that the catch
    // below reports as Proxy error -202.
    @Override public void unload(Observer<RenvoDexSender> observer)
    {
        try {
            if (!scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
                @Override
                public void run(Observer<RenvoDexSender> observer)
                {
                    unloadTask(observer);
                }
            })) {
                throw new OperationApplicationException(
                    "Failed to post unload task"
                );
            }
        }
        catch (final Exception e)
        {
            scheduler.raiseError(observer, self(), "Proxy",
                -202,
                "RenvoDexSender.load  EXCEPTION  " + e
            );
        }
    }

    ///////////////////////////////////////////////////////////////////////

    // connect/disconnect

    @Override public void connect(
        final RenvoDexReceiverEndpoint endpoint,
        final String username,
        final String shortPin,
        ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer
    )
    {
        // Connects to an endpoint found by discovery through connectDiscovered. The arguments are
        // copied into task fields by set() so run can read them later. On success the observer
        // gets the endpoint from the service's result, not the argument.
        scheduler.queue(new Runnable()
        {
            @Override
            public void run()
            {
                final String TAG = "task.connect";
                Common.Logging.v("RenvoDex.Sender", TAG + "  endpoint= " + endpoint_);
                final TimeSpan created = TimeSpan.now();
                try {
                    RenvoDexTaskEndpointResult result =
                        sender().connectDiscovered(endpoint_, username_, shortPin_);
                    if (result.success()) {
                        Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  endpoint= " + endpoint_ + "  " + TimeSpan.getDelta(created));
                        scheduler.raise(observer_, self(),
                            result.endpoint()
                        );
                    } else {
                        Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  endpoint= " + endpoint_ + "  " + TimeSpan.getDelta(created));
                        scheduler.raiseError(observer_, self(),
                            result.errorModule(),
                            result.errorCode(),
                            result.errorMessage()
                        );
                    }
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  endpoint= " + endpoint_ + "  " + TimeSpan.getDelta(created));
                    // A throw, including one caused by a missing proxy, becomes Proxy error -401,
                    // the code most remote tasks here share.
                    scheduler.raiseError(observer_, self(), "Proxy",
                        -401,
                        "RenvoDexSender.connect" + "  EXCEPTION  " + e
                    );
                }
            }

            public Runnable set(
                RenvoDexReceiverEndpoint
                    endpoint,
                String
                    username,
                String
                    shortPin,
                ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>
                    observer
            )
            {
                endpoint_ = endpoint;
                username_ = username;
                shortPin_ = shortPin;
                observer_ = observer;
                return this;
            }

            private RenvoDexReceiverEndpoint endpoint_;
            private String username_;
            private String shortPin_;
            private ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer_;
        }.set(endpoint, username, shortPin, observer));
    }

    @Override public void connect(
        final String receiverNameOrIpOrHostname,
        final String username,
        final String shortPin,
        ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer
    )
    {
        // Same flow as the endpoint overload, but passes the name, IP or host name text unchanged
        // to the service's connect.
        scheduler.queue(new Runnable()
        {
            @Override
            public void run()
            {
                final String TAG = "task.connect";
                Common.Logging.v("RenvoDex.Sender", TAG + "  address= " + receiverNameOrIpOrHostname_);
                final TimeSpan created = TimeSpan.now();
                try {
                    RenvoDexTaskEndpointResult result =
                        sender().connect(receiverNameOrIpOrHostname_, username_, shortPin_);
                    if (result.success()) {
                        Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  address= " + receiverNameOrIpOrHostname_ + "  " + TimeSpan.getDelta(created));
                        scheduler.raise(observer_, self(),
                            result.endpoint()
                        );
                    } else {
                        Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  address= " + receiverNameOrIpOrHostname_ + "  " + TimeSpan.getDelta(created));
                        scheduler.raiseError(observer_, self(),
                            result.errorModule(),
                            result.errorCode(),
                            result.errorMessage()
                        );
                    }
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  address= " + receiverNameOrIpOrHostname_ + "  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer_, self(), "Proxy",
                        -401,
                        "RenvoDexSender.connect" + "  EXCEPTION  " + e
                    );
                }
            }

            public Runnable set(
                String
                    receiverNameOrIpOrHostname,
                String
                    username,
                String
                    shortPin,
                ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>
                    observer
            )
            {
                receiverNameOrIpOrHostname_ = receiverNameOrIpOrHostname;
                username_ = username;
                shortPin_ = shortPin;
                observer_ = observer;
                return this;
            }

            private String receiverNameOrIpOrHostname_;
            private String username_;
            private String shortPin_;
            private ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer_;
        }.set(receiverNameOrIpOrHostname, username, shortPin, observer));
    }

    // Looks up one receiver through the service's query without connecting. A successful result
    // delivers the endpoint; a failed one passes on the service's error fields.
    @Override public void queryReceiver(final String receiverNameOrIpOrHostname, ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer)
    {
        scheduler.queue(new Runnable()
        {
            @Override
            public void run()
            {
                final String TAG = "task.query";
                Common.Logging.v("RenvoDex.Sender", TAG + "");
                final TimeSpan created = TimeSpan.now();
                try {
                    RenvoDexTaskEndpointResult result =
                        sender().query(receiverNameOrIpOrHostname_);
                    if (result.success()) {
                        Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                        scheduler.raise(observer_, self(),
                            result.endpoint()
                        );
                    } else {
                        Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                        scheduler.raiseError(observer_, self(),
                            result.errorModule(),
                            result.errorCode(),
                            result.errorMessage()
                        );
                    }
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer_, self(), "Proxy",
                        -401,
                        "RenvoDexSender.connect" + "  EXCEPTION  " + e
                    );
                }
            }

            public Runnable set(
                String
                    receiverNameOrIpOrHostname,
                ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>
                    observer
            )
            {
                receiverNameOrIpOrHostname_ = receiverNameOrIpOrHostname;
                observer_ = observer;
                return this;
            }

            private String receiverNameOrIpOrHostname_;
            private ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> observer_;
        }.set(receiverNameOrIpOrHostname, observer));
    }

    // The service call returns no result, so success is reported whenever it does not throw.
    @Override public void disconnect(Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                final String TAG = "task.disconnect";
                Common.Logging.v("RenvoDex.Sender", TAG);
                final TimeSpan created = TimeSpan.now();
                try {
                    sender().disconnect();
                    Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.disconnect" + "  EXCEPTION  " + e
                    );
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////

    // discover

    @Override public void discover(ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> observer)
    {
        // Asks the service for receivers and delivers them as a list. The cached receivers list is
        // not changed here, only by onReceiversDiscoveredEvent or a property snapshot.
        scheduler.queue(new Runnable()
        {
            @Override
            public void run()
            {
                final String TAG = "task.discover";
                Common.Logging.v("RenvoDex.Sender", TAG);
                final TimeSpan created = TimeSpan.now();
                try {
                    RenvoDexReceiverEndpoint[] receivers = sender().discover();
                    // The log counts a null array as 0 endpoints.
                    Common.Logging.v(
                        "RenvoDex.Sender",
                        TAG + "  COMPLETE  " + TimeSpan.getDelta(created) +
                        "  endpoints= " + (receivers != null ? receivers.length : 0)
                    );
                    // Arrays.asList gives a fixed-size view backed by the returned array, so
                    // listeners cannot add or remove items.
                    scheduler.raise(observer_, self(),
                        Arrays.<RenvoDexReceiverEndpoint>asList(receivers)
                    );
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer_, self(), "Proxy",
                        -401,
                        "RenvoDexSender.discover" + "  EXCEPTION  " + e
                    );
                }
            }

            public Runnable set(ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> observer)
            {
                observer_ = observer;
                return this;
            }

            private ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> observer_;
        }.set(observer));
    }

    ///////////////////////////////////////////////////////////////////////

    // play/pause/stop

    @Override public RenvoDexStreamingState getStreamingState()
    {
        return streamingState_;
    }

    // screenPosition reaches the task through set(). The cached screen position is not changed
    // here; it follows only the service's reports.
    @Override public void play(final RenvoDexScreenPosition screenPosition, Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                final String TAG = "task.play";
                Common.Logging.v("RenvoDex.Sender", TAG);
                final TimeSpan created = TimeSpan.now();
                try {
                    sender().play(screenPosition_);
                    Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.play" + "  EXCEPTION  " + e
                    );
                }
            }

            // The parameter has the same name as the field, so this. is needed to store it.
            public TaskScheduler.ObservableTask<RenvoDexSender> set(RenvoDexScreenPosition screenPosition_)
            {
                this.screenPosition_ = screenPosition_;
                return this;
            }

            private RenvoDexScreenPosition screenPosition_;
        }.set(screenPosition));
    }

    // As with stop and disconnect, success means only that the remote call returned without
    // throwing. Streaming state changes arrive separately through onStreamingStateChangedEvent.
    @Override public void pause(Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                final String TAG = "task.pause";
                Common.Logging.v("RenvoDex.Sender", TAG);
                final TimeSpan created = TimeSpan.now();
                try {
                    sender().pause();
                    Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.pause" + "  EXCEPTION  " + e
                    );
                }
            }
        });
    }

    @Override public void stop(Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                final String TAG = "task.stop";
                Common.Logging.v("RenvoDex.Sender", TAG);
                final TimeSpan created = TimeSpan.now();
                try {
                    sender().stop();
                    Common.Logging.v("RenvoDex.Sender", TAG + "  COMPLETE  " + TimeSpan.getDelta(created));
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    Common.Logging.e("RenvoDex.Sender", TAG + "  FAILED  " + TimeSpan.getDelta(created));
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.stop" + "  EXCEPTION  " + e
                    );
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////

    // clear

    @Override public void clear(Observer<RenvoDexSender> observer)
    {
        scheduler.raiseError(observer, self(), "Proxy",
            -401,
            "RenvoDexSender.clear  NOT IMPLEMENTED"
        );
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public void setNotification(final String title, final String description, Observer<RenvoDexSender> observer)
    {
        // Passes title and description to the service's setNotification and reports whether the
        // call threw.
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setNotification(title_, description_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setNotification" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final String title,
                final String description
            )
            {
                title_ = title;
                description_ = description;
                return this;
            }

            private String title_;
            private String description_;
        }.set(title, description));
    }

    // Same as the two-string overload, but sends priority as well, through
    // setNotificationWithPriority.
    @Override public void setNotification(final String title, final String description, final int priority, Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setNotificationWithPriority(title_, description_, priority_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setNotification" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final String title,
                final String description,
                final int priority
            )
            {
                title_ = title;
                description_ = description;
                priority_ = priority;
                return this;
            }

            private String title_;
            private String description_;
            private int priority_;
        }.set(title, description, priority));
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public void setPreferredFormat(final RenvoDexEncoderFormat format, Observer<RenvoDexSender> observer)
    {
        // Updates the cache first through scheduler.update, using the private one-argument
        // overload that sets preferredFormat_ without raising preferredFormatChangedEvent, and
        // then queues the remote call. If that update has run before the service reports the same
        // value, updatePreferredFormat finds the cache equal and raises nothing.
        scheduler.update(new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>()
        {
            @Override
            public void update(final RenvoDexEncoderFormat format)
            {
                // With one argument this resolves to the private setPreferredFormat, not the
                // public two-argument one, so there is no recursion.
                setPreferredFormat(format);
            }
        }, format);
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setPreferredFormat(format_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setPreferredFormat" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final RenvoDexEncoderFormat format
            )
            {
                format_ = format;
                return this;
            }

            private RenvoDexEncoderFormat format_;
        }.set(format));
    }

    @Override public RenvoDexEncoderFormat getPreferredFormat()
    {
        return preferredFormat_;
    }

    // A plain setter with no event; updatePreferredFormat adds the comparison, the log and the
    // raise.
    private void setPreferredFormat(RenvoDexEncoderFormat preferredFormat)
    {
        preferredFormat_ = preferredFormat;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public int getQuality()
    {
        return quality_;
    }

    // Same pattern as setPreferredFormat: the cache is set without an event through the private
    // Integer overload, then the value is sent to the service.
    @Override public void setQuality(final int quality, Observer<RenvoDexSender> observer)
    {
        scheduler.update(new TaskScheduler.PropertyUpdater<Integer>()
        {
            @Override
            public void update(final Integer quality)
            {
                // The single Integer argument selects the private setQuality(Integer) over the
                // public (int, Observer) method.
                setQuality(quality);
            }
        }, quality);
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setQuality(quality_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setQuality" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final int quality
            )
            {
                quality_ = quality;
                return this;
            }

            private int quality_;
        }.set(quality));
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, Integer> qualityChangedEvent()
    {
        return qualityChangedEvent_;
    }

    private void setQuality(Integer quality)
    {
        quality_ = quality;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionChangedEvent()
    {
        return screenCapturePermissionChangedEvent_;
    }

    // Starts NotAcquired and goes back to it whenever the loaded state becomes Unloaded.
    private RenvoDexScreenCapturePermission screenCapturePermission_ = RenvoDexScreenCapturePermission.NotAcquired;

    @Override public RenvoDexScreenCapturePermission getScreenCapturePermissionState()
    {
        return screenCapturePermission_;
    }

    // Passes resultCode and data to the service unchanged. The cached permission changes only when
    // the service reports back.
    @Override public void setScreenCapturePermission(final int resultCode, final Intent data, Observer<RenvoDexSender> observer)
    {
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setScreenCapturePermission(result_, data_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setScreenCapturePermission" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final int result,
                final Intent data
            )
            {
                result_ = result;
                data_ = data;
                return this;
            }

            private int result_;
            private Intent data_;
        }.set(resultCode, data));
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexLoadedState> loadedStateChangedEvent()
    {
        return loadedStateChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexConnectionState> connectionStateChangedEvent()
    {
        return connectionStateChangedEvent_;
    }

    @Override public RenvoDexConnectionState getConnectionState()
    {
        return connectionState_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexStreamingState> streamingStateChangedEvent()
    {
        return streamingStateChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, Size> screenResolutionChangedEvent()
    {
        return screenResolutionChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatChangedEvent()
    {
        return preferredFormatChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, Size> negotiatedResolutionEvent()
    {
        return negotiatedResolutionChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatEvent()
    {
        return negotiatedFormatChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenPosition> screenPositionChangedEvent()
    {
        return screenPositionChangedEvent_;
    }

    @Override public MulticastChangedDelegate<RenvoDexSender, Size> receiverResolutionChangedEvent()
    {
        return receiverResolutionChangedEvent_;
    }

    @Override public MulticastMessageDelegate<RenvoDexSender, String> messageEvent()
    {
        return messageEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexLoadedState> loadedStateChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexLoadedState>();
    // Changed delegates carry an old and a new value, message delegates one payload, and plain
    // delegates none. All are final, and disposeTask calls unregisterAll on each.
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexConnectionState> connectionStateChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexConnectionState>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexStreamingState> streamingStateChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexStreamingState>();
    private final MulticastChangedDelegate<RenvoDexSender, Integer> qualityChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, Integer>();
    private final MulticastChangedDelegate<RenvoDexSender, Size> screenResolutionChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, Size>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat>();
    private final MulticastChangedDelegate<RenvoDexSender, Size> negotiatedResolutionChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, Size>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexEncoderFormat>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenPosition> screenPositionChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenPosition>();
    private final MulticastChangedDelegate<RenvoDexSender, Size> receiverResolutionChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, Size>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexReceiverEndpoint> receiverChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexReceiverEndpoint>();
    // Gets the full list on every update, with no comparison against the previous list.
    private final MulticastMessageDelegate<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredEvent_ = new MulticastMessageDelegate<RenvoDexSender, List<RenvoDexReceiverEndpoint>>();
    private final MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionChangedEvent_ = new MulticastChangedDelegate<RenvoDexSender, RenvoDexScreenCapturePermission>();
    private final MulticastDelegate<RenvoDexSender> userDismissRequestEvent_ = new MulticastDelegate<RenvoDexSender>();
    private final MulticastDelegate<RenvoDexSender> userPressedNotificationEvent_ = new MulticastDelegate<RenvoDexSender>();
    private final MulticastDelegate<RenvoDexSender> userPressedCanvasSessionNotificationEvent_ = new MulticastDelegate<RenvoDexSender>();
    private final MulticastDelegate<RenvoDexSender> userPressedScreenPositionEvent_ = new MulticastDelegate<RenvoDexSender>();
    private final MulticastMessageDelegate<RenvoDexSender, String> messageEvent_ = new MulticastMessageDelegate<RenvoDexSender, String>();

    ///////////////////////////////////////////////////////////////////////

    @Override public void setScreenPosition(final RenvoDexScreenPosition screenPosition, Observer<RenvoDexSender> observer)
    {
        // Unlike setQuality and setPreferredFormat, this does not touch the cache; screenPosition_
        // changes only when updateScreenPosition sees the service's value.
        scheduler.queue(observer, new TaskScheduler.ObservableTask<RenvoDexSender>() {
            @Override
            public void run(Observer<RenvoDexSender> observer)
            {
                try {
                    sender().setScreenPosition(screenPosition_);
                    scheduler.raise(observer, self());
                }
                catch (Exception e)
                {
                    scheduler.raiseError(observer, self(), "Proxy",
                        -401,
                        "RenvoDexSender.setQuality" + "  EXCEPTION  " + e
                    );
                }
            }

            public TaskScheduler.ObservableTask<RenvoDexSender> set(
                final RenvoDexScreenPosition screenPosition
            )
            {
                screenPosition_ = screenPosition;
                return this;
            }

            private RenvoDexScreenPosition screenPosition_;
        }.set(screenPosition));
    }

    // Private overload used by updateScreenPosition; a one-argument call cannot reach the public
    // method, which also takes an observer.
    private void setScreenPosition(RenvoDexScreenPosition screenPosition)
    {
        screenPosition_ = screenPosition;
    }

    @Override public RenvoDexScreenPosition getScreenPosition()
    {
        return screenPosition_;
    }

    ///////////////////////////////////////////////////////////////////////

    private void setNegotiatedResolution(Size negotiatedResolution)
    {
        // These setters change only the cache and raise nothing. updateState calls them directly
        // for its Unloaded reset, so that reset raises no change events for these values.
        negotiatedResolution_ = negotiatedResolution;
    }

    private void setNegotiatedFormat(RenvoDexEncoderFormat negotiatedFormat)
    {
        negotiatedFormat_ = negotiatedFormat;
    }

    private void setReceiverResolution(Size resolution)
    {
        receiverResolution_ = resolution;
    }

    private void setReceiver(RenvoDexReceiverEndpoint endpoint)
    {
        receiver_ = endpoint;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public Size getNegotiatedResolution()
    {
        return negotiatedResolution_;
    }

    @Override public RenvoDexEncoderFormat getNegotiatedFormat()
    {
        return negotiatedFormat_;
    }

    @Override public Size getReceiverResolution()
    {
        return receiverResolution_;
    }

    @Override public RenvoDexReceiverEndpoint getReceiver()
    {
        return receiver_;
    }

    ///////////////////////////////////////////////////////////////////////

    private void setReceivers(List<RenvoDexReceiverEndpoint> receivers)
    {
        // Copies the given list under receiversSync_, so later changes to the caller's list, or to
        // the array behind an Arrays.asList view, do not reach the cache.
        synchronized (receiversSync_)
        {
            receivers_ = new ArrayList<RenvoDexReceiverEndpoint>(receivers);
        }
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public List<RenvoDexReceiverEndpoint> getReceivers()
    {
        synchronized (receiversSync_)
        {
            // Returns a new copy made under the same lock, so callers can change it freely and
            // never see a half-replaced list.
            return new ArrayList<RenvoDexReceiverEndpoint>(receivers_);
        }
    }

    @Override public MulticastMessageDelegate<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredEvent()
    {
        return receiversDiscoveredEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastChangedDelegate<RenvoDexSender, RenvoDexReceiverEndpoint> receiverChangedEvent()
    {
        return receiverChangedEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public Size getScreenResolution()
    {
        return screenResolution_;
    }

    private void setScreenResolution(Size screenResolution)
    {
        screenResolution_ = screenResolution;
    }


    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastDelegate<RenvoDexSender> userDismissRequestEvent()
    {
        return userDismissRequestEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastDelegate<RenvoDexSender> userPressedNotificationEvent()
    {
        return userPressedNotificationEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastDelegate<RenvoDexSender> userPressedCanvasSessionNotificationEvent()
    {
        return userPressedCanvasSessionNotificationEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override public MulticastDelegate<RenvoDexSender> userPressedScreenPositionEvent()
    {
        return userPressedScreenPositionEvent_;
    }

    ///////////////////////////////////////////////////////////////////////

    private Size screenResolution_ = new Size(0, 0);
    // Defaults until the service reports: zero sizes, a NotSet negotiated format, Fullscreen
    // position and quality 100. The Unloaded reset in updateState puts the negotiated and receiver
    // values back to these same defaults.
    private RenvoDexEncoderFormat preferredFormat_ = RenvoDexEncoderFormat.JPEG;
    private Size negotiatedResolution_ = new Size(0, 0);
    private RenvoDexEncoderFormat negotiatedFormat_ = RenvoDexEncoderFormat.NotSet;
    private RenvoDexScreenPosition screenPosition_ = RenvoDexScreenPosition.Fullscreen;
    private Size receiverResolution_ = new Size(0, 0);
    private int quality_ = 100;
    // Null until the service reports a receiver, so the first comparison in updateReceiver is
    // against null.
    private RenvoDexReceiverEndpoint receiver_;
    private final Object receiversSync_ = new Object();
    private List<RenvoDexReceiverEndpoint> receivers_ = new ArrayList<RenvoDexReceiverEndpoint>();

    ///////////////////////////////////////////////////////////////////////

    private RenvoDexLoadedState loadedState_ = RenvoDexLoadedState.Unloaded;

    // The three states start as Disconnected, Stopped and, above, Unloaded; only the updateState
    // overloads write them.
    private RenvoDexConnectionState connectionState_ = RenvoDexConnectionState.Disconnected;

    private RenvoDexStreamingState streamingState_ = RenvoDexStreamingState.Stopped;

    ///////////////////////////////////////////////////////////////////////

    public IRenvoDexSender sender()
    {
        // The binder proxy, or null before onServiceConnected and after disconnect or loss of the
        // service. Each remote task reads it when it runs, so a null here shows up as that task's
        // Proxy error.
        return sender_;
    }

    // Written only by the connection callbacks and disconnect.
    private IRenvoDexSender sender_;

    ///////////////////////////////////////////////////////////////////////

    private void updateScreenResolution(Size screenResolution)
    {
        // The update methods share one pattern: read the cached value, return if nothing changed,
        // log, store, then raise the event with old and new. For example, a change from 0x0 to
        // 1920x1080 stores the new Size and raises (0x0, 1920x1080); a second report of 1920x1080
        // raises nothing.
        Size oldScreenResolution = getScreenResolution();
        // Sizes are compared by value through Common.isEqual, since each report builds a new Size
        // object.
        if (Common.isEqual(oldScreenResolution, screenResolution)) {
            return;
        }
        // The log line also prints each side as a ratio string from Common.toRatioString.
        Common.Logging.v(TAG,
            "updateScreenResolution  " +
            oldScreenResolution +
            " (" +
            Common.toRatioString(oldScreenResolution) +
            ")  ==>  " +
            screenResolution +
            " (" +
            Common.toRatioString(screenResolution) +
            ")"
        );
        // The cache is written before the event is raised, so a listener that reads
        // getScreenResolution sees the new value.
        setScreenResolution(screenResolution);
        scheduler.raise(screenResolutionChangedEvent(), self(),
            oldScreenResolution, screenResolution
        );
    }

    private void updatePreferredFormat(RenvoDexEncoderFormat preferredFormat)
    {
        RenvoDexEncoderFormat oldPreferredFormat = getPreferredFormat();
        // Enum values are compared by identity.
        if (oldPreferredFormat == preferredFormat) {
            return;
        }
        Common.Logging.v(TAG,
            "updatePreferredFormat  " +
            oldPreferredFormat +
            "  ==>  " +
            preferredFormat
        );
        setPreferredFormat(preferredFormat);
        scheduler.raise(preferredFormatChangedEvent(), self(),
            oldPreferredFormat, preferredFormat
        );
    }

    private void updateNegotiatedResolution(Size negotiatedResolution)
    {
        Size oldNegotiatedResolution = getNegotiatedResolution();
        if (Common.isEqual(oldNegotiatedResolution, negotiatedResolution)) {
            return;
        }
        Common.Logging.v(TAG,
            "updateNegotiatedResolution  " +
            oldNegotiatedResolution +
            " (" +
            Common.toRatioString(oldNegotiatedResolution) +
            ")  ==>  " +
            negotiatedResolution +
            " (" +
            Common.toRatioString(negotiatedResolution) +
            ")"
        );
        setNegotiatedResolution(negotiatedResolution);
        scheduler.raise(negotiatedResolutionEvent(), self(),
            oldNegotiatedResolution, negotiatedResolution
        );
    }

    private void updateNegotiatedFormat(RenvoDexEncoderFormat negotiatedFormat)
    {
        RenvoDexEncoderFormat oldNegotiatedFormat = getNegotiatedFormat();
        if (oldNegotiatedFormat == negotiatedFormat) {
            return;
        }
        Common.Logging.v(TAG,
            "updateNegotiatedFormat  " +
            oldNegotiatedFormat +
            "  ==>  " +
            negotiatedFormat
        );
        setNegotiatedFormat(negotiatedFormat);
        scheduler.raise(negotiatedFormatEvent(), self(),
            oldNegotiatedFormat, negotiatedFormat
        );
    }

    private void updateScreenPosition(RenvoDexScreenPosition screenPosition)
    {
        RenvoDexScreenPosition oldScreenPosition = getScreenPosition();
        if (oldScreenPosition == screenPosition) {
            return;
        }
        Common.Logging.v(TAG,
            "updateScreenPosition  " +
            oldScreenPosition +
            "  ==>  " +
            screenPosition
        );
        setScreenPosition(screenPosition);
        scheduler.raise(screenPositionChangedEvent(), self(),
            oldScreenPosition, screenPosition
        );
    }

    private void updateReceiverResolution(Size receiverResolution)
    {
        Size oldReceiverResolution = getReceiverResolution();
        if (Common.isEqual(oldReceiverResolution, receiverResolution)) {
            return;
        }
        Common.Logging.v(TAG,
            "updateReceiverResolution  " +
            oldReceiverResolution +
            " (" +
            Common.toRatioString(oldReceiverResolution) +
            ")  ==>  " +
            receiverResolution +
            " (" +
            Common.toRatioString(receiverResolution) +
            ")"
        );
        setReceiverResolution(receiverResolution);
        scheduler.raise(receiverResolutionChangedEvent(), self(),
            oldReceiverResolution, receiverResolution
        );
    }

    private void updateQuality(Integer quality)
    {
        // oldQuality is an int and quality an Integer, so the comparison unboxes quality. For
        // example, 100 then 80 stores 80 and raises (100, 80).
        int oldQuality = getQuality();
        if (oldQuality == quality) {
            return;
        }
        Common.Logging.v(TAG,
            "setQuality  " +
            oldQuality +
            "  ==>  " +
            quality
        );
        setQuality(quality);
        scheduler.raise(qualityChangedEvent(), self(),
            oldQuality, quality
        );
    }

    private void updateReceiver(RenvoDexReceiverEndpoint receiver)
    {
        RenvoDexReceiverEndpoint oldReceiver = getReceiver();
        // Endpoints are compared through RenvoDexReceiverEndpoint.Equals, which on the first
        // report is given the null starting value.
        if (RenvoDexReceiverEndpoint.Equals(oldReceiver, receiver)) {
            return;
        }
        Common.Logging.v(TAG,
            "updateReceiver  " +
            oldReceiver +
            "  ==>  " +
            receiver
        );
        setReceiver(receiver);
        scheduler.raise(receiverChangedEvent(), self(),
            oldReceiver, receiver
        );
    }

    private void updateReceivers(List<RenvoDexReceiverEndpoint> receivers)
    {
        // No comparison: every call replaces the list and raises the event, so listeners can
        // receive the same list twice.
        setReceivers(receivers);
        scheduler.raise(receiversDiscoveredEvent(), self(),
            receivers
        );
    }

    private void updateState(RenvoDexLoadedState loadedState)
    {
        RenvoDexLoadedState oldLoadedState = loadedState_;
        if (oldLoadedState == loadedState) {
            return;
        }
        Common.Logging.v(TAG,
            "updateState  " +
            "LoadedState" +
            "  " +
            oldLoadedState +
            "  ==>  " +
            loadedState
        );
        // Stored before the reset and the raise, so listeners of the permission event raised below
        // already see the new loaded state.
        loadedState_ = loadedState;
        // Entering Unloaded clears values that belong to a loaded session. The silent setters set
        // the negotiated resolution to 0x0, the negotiated format to NotSet and the receiver
        // resolution to 0x0. The capture permission goes to NotAcquired through its own update, so
        // its event is raised before the loaded-state event.
        if (loadedState == RenvoDexLoadedState.Unloaded) {
            setNegotiatedResolution(new Size(0, 0));
            setNegotiatedFormat(RenvoDexEncoderFormat.NotSet);
            setReceiverResolution(new Size(0, 0));
            updateState(RenvoDexScreenCapturePermission.NotAcquired);
        }
        scheduler.raise(loadedStateChangedEvent(), self(),
            oldLoadedState, loadedState
        );
    }

    private void updateState(RenvoDexConnectionState connectionState)
    {
        RenvoDexConnectionState oldConnectionState = getConnectionState();
        if (oldConnectionState == connectionState) {
            return;
        }
        Common.Logging.v(TAG,
            "updateState  " +
            "ConnectionState" +
            "  " +
            oldConnectionState +
            "  ==>  " +
            connectionState
        );
        connectionState_ = connectionState;
        scheduler.raise(connectionStateChangedEvent(), self(),
            oldConnectionState, connectionState
        );
    }

    private void updateState(RenvoDexStreamingState streamingState)
    {
        RenvoDexStreamingState oldStreamingState = getStreamingState();
        if (oldStreamingState == streamingState) {
            return;
        }
        Common.Logging.v(TAG,
            "updateState  " +
            "StreamingState" +
            "  " +
            oldStreamingState +
            "  ==>  " +
            streamingState
        );
        streamingState_ = streamingState;
        scheduler.raise(streamingStateChangedEvent(), self(),
            oldStreamingState, streamingState
        );
    }

    private void updateState(RenvoDexScreenCapturePermission screenCapturePermission)
    {
        // Reached both from the service's reports and from the Unloaded branch of the loaded-state
        // update.
        RenvoDexScreenCapturePermission oldScreenCapturePermission = getScreenCapturePermissionState();
        if (oldScreenCapturePermission == screenCapturePermission) {
            return;
        }
        Common.Logging.v(TAG,
            "updateState  " +
            "ScreenCapturePermission" +
            "  " +
            oldScreenCapturePermission +
            "  ==>  " +
            screenCapturePermission
        );
        screenCapturePermission_ = screenCapturePermission;
        scheduler.raise(screenCapturePermissionChangedEvent(), self(),
            oldScreenCapturePermission, screenCapturePermission
        );
    }

    // Same text as the literal tag in the other log calls. Methods that declare a local TAG shadow
    // this field and use theirs only inside messages; the update methods, which have none, log
    // with this one.
    private static final String TAG = "RenvoDex.Sender";
}
