/*
 * Provides an abstract base for a sender that streams the device screen to a receiver endpoint,
 * doing all of its state changes and commands through one shared TaskScheduler. Commands such as
 * connect, discover, load, play, stop and unload wrap an abstract *Task method in a Runnable,
 * queue it, and report success or failure to the caller's Observer or ObserverResult through the
 * scheduler's raise and raiseError. Setters hand values to scheduler update, which calls the
 * matching abstract *Task method or the permission logic. The update* methods are how state gets
 * published: each changes a cached field and raises the matching event, and all but
 * updateReceivers first check that the value really differs. Subclasses do the real work in the
 * *Task methods and call the update* methods to publish state.
 */
package com.gardatix.renvodex.sender.components;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexRuntimeException;
import com.gardatix.renvodex.sender.RenvoDexService;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectRequest;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermissionsResult;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TaskScheduler;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;

/**
 * Keeps the cached sender state and the event delegates. Getters read the cached fields directly,
 * and writes reach them only through updaters run by the scheduler.
 */
public abstract class RenvoDexSenderBase
{
    /**
     * Log tag for the task runners. Only exceptions that are not RenvoDexRuntimeException, plus
     * every failure of the two fire-and-forget task overloads, are logged under it.
     */
    private static final String TAG = "RenvoDex.Sender";
    //--//
    public interface DelegateDataHandler<T>
    {
        /**
         * Work that takes one argument and returns nothing. When run through an observer-taking
         * task overload, a RenvoDexRuntimeException thrown here reaches the observer as an error
         * with the exception's own module and code.
         */
        public void handle(T data) throws RenvoDexRuntimeException;
    }
    //--//
    public interface DelegateHandler
    {
        /**
         * Work with no argument and no result, as used by load, pause, stop, unload and the other
         * commands that report only success or failure.
         */
        public void handle() throws RenvoDexRuntimeException;
    }
    //--//
    public interface DelegateResultHandler<R>
    {
        /**
         * Work with no argument whose return value becomes the result delivered to an
         * ObserverResult. discover uses it for the endpoint array.
         */
        public R handle() throws RenvoDexRuntimeException;
    }
    //--//
    public interface DelegateDataResultHandler<R, T>
    {
        /**
         * Work that takes one argument and returns a result for an ObserverResult. The connect and
         * queryReceiver commands use it.
         */
        public R handle(T data) throws RenvoDexRuntimeException;
    }
    //--//
    public static class ReceiverConnectionInfo
    {
        /**
         * Pairs a connect request with its endpoint so the two-argument connect can pass both
         * through the single data slot of a task overload and reach
         * connectTask(ReceiverConnectionInfo).
         */
        public ReceiverConnectionInfo(RenvoDexConnectRequest request, RenvoDexReceiverEndpoint endpoint)
        {
            this.request = request;
            this.endpoint = endpoint;
        }
        //--//
        public final RenvoDexConnectRequest request;
        public final RenvoDexReceiverEndpoint endpoint;
    }
    //--//
    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager)
    {
        // getRealMetrics reports the full physical display size, including areas taken by system
        // decorations. getMetrics would subtract them, so these figures can be larger than the app
        // window.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics;
    }
    //--//
    public RenvoDexSenderBase(RenvoDexService service, TaskScheduler scheduler)
    {
        // Both references are final and must be non-null. Every command, setter and update* method
        // dereferences scheduler_, and the instance getDisplayMetrics dereferences service_.
        service_ = service;
        scheduler_ = scheduler;
    }
    //--//
    private void updateScreenCapturePermissionResult(RenvoDexScreenCapturePermissionsResult result)
    {
        // Runs through the scheduler so the stored result and the derived permission state change
        // in the same step order: the raw result is saved first, then mapped to Acquired or
        // NotAcquired. Example: result code 0 maps to NotAcquired. The mapped value goes through
        // updateScreenCapturePermission, so listeners hear of it only when the two-state
        // permission actually changes.
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexScreenCapturePermissionsResult>()
        {
            @Override
            public void update(RenvoDexScreenCapturePermissionsResult result)
            {
                RenvoDexSenderBase.this
                    .screenCapturePermissionResult_ = result;
                // a result code of -1 means the user granted screen capture
                RenvoDexSenderBase.this
                    .updateScreenCapturePermission(
                        result.result() == -1 ?
                            RenvoDexScreenCapturePermission.Acquired :
                            RenvoDexScreenCapturePermission.NotAcquired
                    );
            }
        }, result);
    }
    //--//
    public void clearScreenCapturePermission()
    {
        // Schedules clearScreenCapturePermissionTask through scheduler update. The false passed as
        // the value is never read by the updater.
        scheduler_.update(new TaskScheduler.PropertyUpdater<Boolean>()
        {
            @Override
            public void update(Boolean value)
            {
                clearScreenCapturePermissionTask();
            }
        }, false);
    }
    //--//
    public void clearScreenCapturePermissionTask()
    {
        // Drops the stored result so getScreenCapturePermissionResult returns null afterwards. It
        // then marks the permission NotAcquired, which raises the change event only if it was
        // Acquired, and finally stops streaming.
        screenCapturePermissionResult_ = null;
        updateScreenCapturePermission(RenvoDexScreenCapturePermission.NotAcquired);
        // A RenvoDexRuntimeException from stopTask is discarded, so clearing the permission
        // finishes even when stopping fails. Other exception types still propagate out of this
        // method.
        try { stopTask(); } catch (RenvoDexRuntimeException error) { }
    }
    //--//
    public void connect(
        final RenvoDexReceiverEndpoint endpoint, final String code, final String username,
        ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result)
    {
        // Builds the request from the endpoint's address plus the given code and username, then
        // uses the request-and-endpoint path. endpoint must be non-null because address() is
        // called right away on the caller's thread, before anything is queued.
        connect(new RenvoDexConnectRequest(endpoint.address(), code, username), endpoint, result);
    }
    //--//
    public void connect(
        final RenvoDexConnectRequest request, final RenvoDexReceiverEndpoint endpoint,
        ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result)
    {
        // Queues connectTask(ReceiverConnectionInfo). The endpoint it returns is delivered to
        // result through raise, and any thrown exception arrives there through raiseError instead.
        task(
            result,
            new DelegateDataResultHandler<RenvoDexReceiverEndpoint, ReceiverConnectionInfo>()
            {
                @Override
                public RenvoDexReceiverEndpoint handle(ReceiverConnectionInfo info)
                    throws RenvoDexRuntimeException
                {
                    return connectTask(info);
                }
            },
            new ReceiverConnectionInfo(request, endpoint)
        );
    }
    //--//
    public void connect(
        final RenvoDexConnectRequest request,
        ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result)
    {
        // Request-only variant: Java picks the connectTask(RenvoDexConnectRequest) overload from
        // the handler's parameter type, so the subclass decides the endpoint without a known one
        // being supplied.
        task(
            result,
            new DelegateDataResultHandler<RenvoDexReceiverEndpoint, RenvoDexConnectRequest>()
            {
                @Override
                public RenvoDexReceiverEndpoint handle(RenvoDexConnectRequest request)
                    throws RenvoDexRuntimeException
                {
                    return connectTask(request);
                }
            },
            request
        );
    }
    //--//
    public void disconnect(Observer<RenvoDexSenderBase> observer)
    {
        // Queues disconnectTask. The observer gets a plain success callback, or one error carrying
        // the exception's module and code.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    disconnectTask();
                }
            }
        );
    }
    //--//
    public void discover(
        ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> result)
    {
        // Queues discoverTask and delivers its array to result. getReceivers and
        // receiversDiscoveredEvent change only when updateReceivers is called. This goes through
        // the overload whose queue call is not inside an outer try.
        task(
            result,
            new DelegateResultHandler<RenvoDexReceiverEndpoint[]>()
            {
                @Override
                public RenvoDexReceiverEndpoint[] handle() throws RenvoDexRuntimeException
                {
                    return discoverTask();
                }
            }
        );
    }
    //--//
    public String getCode()
    {
        // Reads the field directly rather than through the scheduler, so a value passed to
        // updateCode that the scheduler has not yet applied is not visible here.
        return code_;
    }
    //--//
    public RenvoDexConnectionState getConnectionState()
    {
        // Starts as Disconnected and changes only through updateConnectionState.
        return connectionState_;
    }
    //--//
    public DisplayMetrics getDisplayMetrics()
    {
        // Looks up the window manager from the service on every call, so the metrics are
        // recomputed each time rather than cached.
        return getDisplayMetrics(
            (WindowManager)service_.getSystemService(android.content.Context.WINDOW_SERVICE)
        );
    }
    //--//
    public int getDpi()
    {
        // Density in dots per inch from the real display metrics. For example, a display reporting
        // 440 returns 440.
        return getDisplayMetrics().densityDpi;
    }
    //--//
    public RenvoDexLoadedState getLoadedState()
    {
        return loadedState_;
    }
    //--//
    public RenvoDexEncoderFormat getNegotiatedFormat()
    {
        return negotiatedFormat_;
    }
    //--//
    public RenvoDexSize getNegotiatedResolution()
    {
        return negotiatedResolution_;
    }
    //--//
    public RenvoDexEncoderFormat getPreferredFormat()
    {
        return preferredFormat_;
    }
    //--//
    public int getQuality()
    {
        return quality_;
    }
    //--//
    public RenvoDexReceiverEndpoint getReceiver()
    {
        return endpoint_;
    }
    //--//
    public String getReceiverAddress()
    {
        RenvoDexReceiverEndpoint endpoint = getReceiver();
        // Returns an empty string rather than null while no receiver is set, so callers can build
        // text from it without a null check.
        return endpoint != null ? endpoint.address() : "";
    }
    //--//
    public RenvoDexSize getReceiverResolution()
    {
        return receiverResolution_;
    }
    //--//
    public RenvoDexReceiverEndpoint[] getReceivers()
    {
        // Returns the stored array itself, not a copy. It is an empty array until updateReceivers
        // first runs, so callers can iterate it without a null check in that state.
        return endpoints_;
    }
    //--//
    public RenvoDexScreenCapturePermissionsResult getScreenCapturePermissionResult()
    {
        // Null until a permission result has been applied through setScreenCapturePermission, and
        // null again after clearScreenCapturePermissionTask runs.
        return screenCapturePermissionResult_;
    }
    //--//
    public RenvoDexScreenCapturePermission getScreenCapturePermissionState()
    {
        // Two-state view derived from the stored result. It starts as NotAcquired.
        return screenCapturePermission_;
    }
    //--//
    public RenvoDexScreenPosition getScreenPosition()
    {
        return screenPosition_;
    }
    //--//
    public RenvoDexSize getScreenResolution()
    {
        return screenResolution_;
    }
    //--//
    public RenvoDexStreamingState getStreamingState()
    {
        return streamingState_;
    }
    //--//
    public String getUsername()
    {
        return username_;
    }
    //--//
    public boolean isRemoteViewEnabled()
    {
        return isRemoteViewEnabled_;
    }
    //--//
    public boolean isRemoteViewSettable()
    {
        return isRemoteViewSettable_;
    }
    //--//
    public void load(Observer<RenvoDexSenderBase> observer)
    {
        // Queues loadTask. The loaded state itself changes only when something calls
        // updateLoadedState.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    loadTask();
                }
            }
        );
    }
    //--//
    public void pause(Observer<RenvoDexSenderBase> observer)
    {
        // Queues pauseTask, with success or error reported to the observer.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    pauseTask();
                }
            }
        );
    }
    //--//
    public void play(
        final RenvoDexScreenPosition position, Observer<RenvoDexSenderBase> observer)
    {
        // The position travels as task data, so the handler's own parameter shadows the outer
        // final one; the value passed here is the one playTask receives.
        task(
            observer,
            new DelegateDataHandler<RenvoDexScreenPosition>()
            {
                @Override
                public void handle(RenvoDexScreenPosition position)
                    throws RenvoDexRuntimeException
                {
                    playTask(position);
                }
            },
            position
        );
    }
    //--//
    public void playOrPause(Observer<RenvoDexSenderBase> observer)
    {
        // Queues playOrPauseTask, leaving it to the subclass to choose between the two from its
        // current streaming state.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    playOrPauseTask();
                }
            }
        );
    }
    //--//
    public void queryReceiver(
        final String code, ObserverResult<RenvoDexSenderBase, RenvoDexReceiverEndpoint> result)
    {
        // Queues queryTask for the given code and delivers the returned endpoint, or an error, to
        // result.
        task(
            result,
            new DelegateDataResultHandler<RenvoDexReceiverEndpoint, String>()
            {
                @Override
                public RenvoDexReceiverEndpoint handle(String code)
                    throws RenvoDexRuntimeException
                {
                    return queryTask(code);
                }
            },
            code
        );
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexLoadedState>
    loadedStateChangedEvent()
    {
        // Returns the same delegate instance on every call, so a subscription made through it
        // lasts for the life of this sender. updateLoadedState raises it with the old and new
        // states.
        return loadedStateChangedEvent_;
    }
    //--//
    public MulticastMessageDelegate<RenvoDexSenderBase, String> messageEvent()
    {
        return messageEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexEncoderFormat>
    negotiatedFormatEvent()
    {
        // Raised by updateNegotiatedFormat with the previous and new formats, only when they
        // differ by identity.
        return negotiatedFormatEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize> negotiatedResolutionEvent()
    {
        // Raised by updateNegotiatedResolution only when RenvoDexSize.equals reports a difference,
        // so replacing a size with an equal one is silent.
        return negotiatedResolutionEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexConnectionState>
    connectionStateChangedEvent()
    {
        // Raised by updateConnectionState after the field is already set, so a listener that reads
        // getConnectionState sees the new state.
        return connectionStateChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexEncoderFormat>
    preferredFormatChangedEvent()
    {
        // Raised by updatePreferredFormat. setPreferredFormat alone does not raise it unless the
        // subclass calls updatePreferredFormat.
        return preferredFormatChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, Integer> qualityChangedEvent()
    {
        // Raised by updateQuality with the old and new quality as Integers.
        return qualityChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexReceiverEndpoint>
    receiverChangedEvent()
    {
        // Raised by updateReceiver when RenvoDexReceiverEndpoint.Equals reports the endpoint
        // changed.
        return receiverChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize>
    receiverResolutionChangedEvent()
    {
        // Raised by updateReceiverResolution with the previous and new sizes.
        return receiverResolutionChangedEvent_;
    }
    //--//
    public MulticastMessageDelegate<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]>
    receiversDiscoveredEvent()
    {
        // Message delegate that carries only the new array. Unlike the changed events, it fires on
        // every updateReceivers call.
        return receiversDiscoveredEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexScreenCapturePermission>
    screenCapturePermissionChangedEvent()
    {
        // Raised by updateScreenCapturePermission, which permission results, clearing, and
        // subclasses all reach.
        return screenCapturePermissionChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexScreenPosition>
    screenPositionChangedEvent()
    {
        // Raised by updateScreenPosition with the old and new positions.
        return screenPositionChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize> screenResolutionChangedEvent()
    {
        // Raised by updateScreenResolution after a size comparison through RenvoDexSize.equals.
        return screenResolutionChangedEvent_;
    }
    //--//
    public MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexStreamingState>
    streamingStateChangedEvent()
    {
        // Raised by updateStreamingState with the old and new streaming states.
        return streamingStateChangedEvent_;
    }
    //--//
    public MulticastMessageDelegate<RenvoDexSenderBase, Boolean> isRemoteViewSettableChangedEvent()
    {
        // Message delegate carrying only the new flag, raised by updateIsRemoteViewSettable when
        // the value flips.
        return isRemoteViewSettableChangedEvent_;
    }
    //--//
    public MulticastMessageDelegate<RenvoDexSenderBase, Boolean> isRemoteViewEnabledChangedEvent()
    {
        // Message delegate carrying only the new flag, raised by updateIsRemoteViewEnabled when
        // the value flips.
        return isRemoteViewEnabledChangedEvent_;
    }
    //--//
    public MulticastDelegate<RenvoDexSenderBase> userDismissRequestEvent()
    {
        return userDismissRequestEvent_;
    }
    //--//
    public MulticastDelegate<RenvoDexSenderBase> userPressedNotificationEvent()
    {
        return userPressedNotificationEvent_;
    }
    //--//
    public MulticastDelegate<RenvoDexSenderBase> userPressedScreenPositionEvent()
    {
        return userPressedScreenPositionEvent_;
    }
    //--//
    public abstract void setConfiguration(Configuration configuration);
    //--//
    public void setPreferredFormat(RenvoDexEncoderFormat preferredFormat)
    {
        // Goes through scheduler update rather than a task, so no observer is told of the outcome.
        // The cached preferred format changes only if setPreferredFormatTask, or something else,
        // calls updatePreferredFormat.
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>()
        {
            @Override
            public void update(RenvoDexEncoderFormat preferredFormat)
            {
                setPreferredFormatTask(preferredFormat);
            }
        }, preferredFormat);
    }
    //--//
    public void setQuality(int quality)
    {
        // The int is boxed to an Integer for the updater and unboxed again when passed to
        // setQualityTask.
        scheduler_.update(new TaskScheduler.PropertyUpdater<Integer>()
        {
            @Override
            public void update(Integer quality)
            {
                setQualityTask(quality);
            }
        }, quality);
    }
    //--//
    public void setRemoteViewEnabled(boolean enabled)
    {
        // Hands the flag to setRemoteViewTask through the scheduler. isRemoteViewEnabled changes
        // only when updateIsRemoteViewEnabled is called.
        scheduler_.update(new TaskScheduler.PropertyUpdater<Boolean>()
        {
            @Override
            public void update(Boolean enabled)
            {
                setRemoteViewTask(enabled);
            }
        }, enabled);
    }
    //--//
    public void setScreenCapturePermission(RenvoDexScreenCapturePermissionsResult result)
    {
        // Takes two scheduler hops: this updater calls updateScreenCapturePermissionResult, which
        // schedules its own update to store the result and derive the permission.
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexScreenCapturePermissionsResult>()
        {
            @Override
            public void update(RenvoDexScreenCapturePermissionsResult result)
            {
                updateScreenCapturePermissionResult(result);
            }
        }, result);
    }
    //--//
    public void setScreenPosition(RenvoDexScreenPosition position)
    {
        // Hands the position to setScreenPositionTask. The cached position and its event change
        // only through updateScreenPosition.
        scheduler_.update(new TaskScheduler.PropertyUpdater<RenvoDexScreenPosition>()
        {
            @Override
            public void update(RenvoDexScreenPosition position)
            {
                setScreenPositionTask(position);
            }
        }, position);
    }
    //--//
    public void stop(Observer<RenvoDexSenderBase> observer)
    {
        // Queues stopTask with observer reporting. clearScreenCapturePermissionTask calls stopTask
        // directly, outside the task wrappers.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    stopTask();
                }
            }
        );
    }
    //--//
    public void toggleRemoteViewEnabled()
    {
        // The true passed as the value is never read; toggleRemoteViewTask decides the new state
        // itself.
        scheduler_.update(new TaskScheduler.PropertyUpdater<Boolean>()
        {
            @Override
            public void update(Boolean isEnabled)
            {
                toggleRemoteViewTask();
            }
        }, true);
    }
    //--//
    public void unload(Observer<RenvoDexSenderBase> observer)
    {
        // Queues unloadTask, with success or error reported to the observer.
        task(
            observer,
            new DelegateHandler()
            {
                @Override
                public void handle() throws RenvoDexRuntimeException
                {
                    unloadTask();
                }
            }
        );
    }
    //--//
    public void updateCode(String code)
    {
        // Compares with Common.isEqual before assigning. No event exists for the code, so a change
        // is visible only through getCode.
        scheduler_.update(new TaskScheduler.PropertyUpdater<String>()
        {
            @Override
            public void update(String value)
            {
                if (Common.isEqual(getCode(), value)) return;
                code_ = value;
            }
        }, code);
    }
    //--//
    public void updateConnectionState(RenvoDexConnectionState connectionState)
    {
        // Runs inside the scheduler so the read, the compare, the write and the event happen as
        // one updater step.
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexConnectionState>()
                {
                    @Override
                    public void update(RenvoDexConnectionState connectionState)
                    {
                        RenvoDexConnectionState value = getConnectionState();
                        // Enum constants compare by identity. For example, setting Disconnected
                        // while already Disconnected returns here without raising anything.
                        if (value == connectionState) return;
                        // Assigned before raising so listeners that query the sender during the
                        // event see the new state.
                        connectionState_ = connectionState;
                        // Passes the old value captured above along with the new one, so a change
                        // away from Disconnected arrives as Disconnected followed by the new
                        // state.
                        scheduler_
                            .raise(
                                connectionStateChangedEvent(), self(),
                                value, connectionState
                            );
                    }
                },
                connectionState
            );
    }
    //--//
    public void updateIsRemoteViewEnabled(Boolean isRemoteViewEnabled)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<Boolean>()
                {
                    @Override
                    public void update(Boolean isRemoteViewEnabled)
                    {
                        // Comparing the Boolean with the primitive result unboxes it, so the
                        // argument must be non-null. Equal values return without raising.
                        if (isRemoteViewEnabled == isRemoteViewEnabled()) return;
                        isRemoteViewEnabled_ = isRemoteViewEnabled;
                        // Sends only the new flag, since this is a message delegate rather than a
                        // changed delegate.
                        scheduler_
                            .raise(
                                isRemoteViewEnabledChangedEvent(),
                                self(), isRemoteViewEnabled
                            );
                    }
                },
                isRemoteViewEnabled
            );
    }
    //--//
    public void updateIsRemoteViewSettable(Boolean isRemoteViewSettable)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<Boolean>()
                {
                    @Override
                    public void update(Boolean isRemoteViewSettable)
                    {
                        // Same unboxing rule as the enabled flag: a null argument cannot be
                        // compared here, and an unchanged value raises nothing.
                        if (isRemoteViewSettable == isRemoteViewSettable()) return;
                        isRemoteViewSettable_ = isRemoteViewSettable;
                        scheduler_
                            .raise(
                                isRemoteViewSettableChangedEvent(),
                                self(), isRemoteViewSettable
                            );
                    }
                },
                isRemoteViewSettable
            );
    }
    //--//
    public void updateLoadedState(RenvoDexLoadedState loadedState)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexLoadedState>()
                {
                    @Override
                    public void update(RenvoDexLoadedState loadedState)
                    {
                        // Keeps the old state so the changed event can report both the previous
                        // and the new loaded state.
                        RenvoDexLoadedState value = getLoadedState();
                        if (value == loadedState) return;
                        loadedState_ = loadedState;
                        scheduler_
                            .raise(
                                loadedStateChangedEvent(), self(),
                                value, loadedState
                            );
                    }
                },
                loadedState
            );
    }
    //--//
    public void updateNegotiatedFormat(RenvoDexEncoderFormat negotiatedFormat)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>()
                {
                    @Override
                    public void update(RenvoDexEncoderFormat negotiatedFormat)
                    {
                        // Identity comparison on the format constant; only a different constant
                        // updates the field and raises negotiatedFormatEvent.
                        RenvoDexEncoderFormat value = getNegotiatedFormat();
                        if (value == negotiatedFormat) return;
                        negotiatedFormat_ = negotiatedFormat;
                        scheduler_
                            .raise(
                                negotiatedFormatEvent(), self(),
                                value, negotiatedFormat
                            );
                    }
                },
                negotiatedFormat
            );
    }
    //--//
    public void updateNegotiatedResolution(RenvoDexSize negotiatedResolution)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexSize>()
                {
                    @Override
                    public void update(RenvoDexSize negotiatedResolution)
                    {
                        RenvoDexSize value = getNegotiatedResolution();
                        // Compares sizes through RenvoDexSize.equals rather than ==. With ==, a
                        // freshly built size equal to the current one would count as a change and
                        // raise an event.
                        if (RenvoDexSize.equals(value, negotiatedResolution)) return;
                        negotiatedResolution_ = negotiatedResolution;
                        scheduler_
                            .raise(
                                negotiatedResolutionEvent(), self(),
                                value, negotiatedResolution
                            );
                    }
                },
                negotiatedResolution
            );
    }
    //--//
    public void updatePreferredFormat(RenvoDexEncoderFormat preferredFormat)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexEncoderFormat>()
                {
                    @Override
                    public void update(RenvoDexEncoderFormat preferredFormat)
                    {
                        RenvoDexEncoderFormat value = getPreferredFormat();
                        // Same identity check as the negotiated format: repeating the current
                        // preferred format is silent.
                        if (value == preferredFormat) return;
                        preferredFormat_ = preferredFormat;
                        scheduler_
                            .raise(
                                preferredFormatChangedEvent(), self(),
                                value, preferredFormat
                            );
                    }
                },
                preferredFormat
            );
    }
    //--//
    public void updateQuality(Integer quality)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<Integer>()
                {
                    @Override
                    public void update(Integer quality)
                    {
                        // Unboxes the argument for the comparison, so quality must be non-null.
                        // With the starting value of 100, passing 100 raises nothing, while
                        // passing 80 sets the field and raises (100, 80).
                        int value = getQuality();
                        if (value == quality) return;
                        quality_ = quality;
                        scheduler_
                            .raise(
                                qualityChangedEvent(), self(),
                                value, quality
                            );
                    }
                },
                quality
            );
    }
    //--//
    public void updateReceiver(RenvoDexReceiverEndpoint endpoint)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint>()
                {
                    @Override
                    public void update(RenvoDexReceiverEndpoint endpoint)
                    {
                        RenvoDexReceiverEndpoint value = getReceiver();
                        // Uses the static Equals helper on the endpoint type to decide whether the
                        // receiver changed before replacing it and raising receiverChangedEvent.
                        if (RenvoDexReceiverEndpoint.Equals(value, endpoint)) return;
                        endpoint_ = endpoint;
                        scheduler_
                            .raise(receiverChangedEvent(), self(), value, endpoint);
                    }
                },
                endpoint
            );
    }
    //--//
    public void updateReceiverResolution(RenvoDexSize receiverResolution)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexSize>()
                {
                    @Override
                    public void update(RenvoDexSize receiverResolution)
                    {
                        RenvoDexSize value = getReceiverResolution();
                        // Size comparison through RenvoDexSize.equals, as for the other
                        // resolutions, so an equal size is ignored.
                        if (RenvoDexSize.equals(value, receiverResolution)) return;
                        receiverResolution_ = receiverResolution;
                        scheduler_
                            .raise(
                                receiverResolutionChangedEvent(),
                                self(), value, receiverResolution
                            );
                    }
                },
                receiverResolution
            );
    }
    //--//
    public void updateReceivers(RenvoDexReceiverEndpoint[] endpoints)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexReceiverEndpoint[]>()
                {
                    @Override
                    public void update(RenvoDexReceiverEndpoint[] endpoints)
                    {
                        // No comparison is made: each call replaces the array and raises
                        // receiversDiscoveredEvent, so a discovery that finds the same receivers,
                        // or none, still notifies listeners.
                        endpoints_ = endpoints;
                        scheduler_
                            .raise(receiversDiscoveredEvent(), self(), endpoints);
                    }
                },
                endpoints
            );
    }
    //--//
    public void updateScreenCapturePermission(
        RenvoDexScreenCapturePermission screenCapturePermission)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexScreenCapturePermission>()
                {
                    @Override
                    public void update(RenvoDexScreenCapturePermission screenCapturePermission)
                    {
                        // Permission states compare by identity. Calling this with NotAcquired
                        // while already NotAcquired, as a clear does, raises nothing.
                        RenvoDexScreenCapturePermission value = getScreenCapturePermissionState();
                        if (value == screenCapturePermission) return;
                        screenCapturePermission_ = screenCapturePermission;
                        scheduler_
                            .raise(
                                screenCapturePermissionChangedEvent(),
                                self(), value, screenCapturePermission
                            );
                    }
                },
                screenCapturePermission
            );
    }
    //--//
    public void updateScreenPosition(RenvoDexScreenPosition screenPosition)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexScreenPosition>()
                {
                    @Override
                    public void update(RenvoDexScreenPosition screenPosition)
                    {
                        RenvoDexScreenPosition value = getScreenPosition();
                        // Identity check on the position constant, then the field is updated
                        // before the event is raised.
                        if (value == screenPosition) return;
                        screenPosition_ = screenPosition;
                        scheduler_
                            .raise(screenPositionChangedEvent(), self(), value, screenPosition);
                    }
                },
                screenPosition
            );
    }
    //--//
    public void updateScreenResolution(RenvoDexSize screenResolution)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexSize>()
                {
                    @Override
                    public void update(RenvoDexSize screenResolution)
                    {
                        RenvoDexSize value = getScreenResolution();
                        // RenvoDexSize.equals decides the change, so only a size that differs from
                        // the cached one, which starts as Zero, raises the event.
                        if (RenvoDexSize.equals(value, screenResolution)) return;
                        screenResolution_ = screenResolution;
                        scheduler_
                            .raise(
                                screenResolutionChangedEvent(), self(),
                                value, screenResolution
                            );
                    }
                },
                screenResolution
            );
    }
    //--//
    public void updateStreamingState(RenvoDexStreamingState streamingState)
    {
        scheduler_
            .update(
                new TaskScheduler.PropertyUpdater<RenvoDexStreamingState>()
                {
                    @Override
                    public void update(RenvoDexStreamingState streamingState)
                    {
                        RenvoDexStreamingState value = getStreamingState();
                        // Identity check on the streaming state, which starts as Stopped.
                        if (value == streamingState) return;
                        streamingState_ = streamingState;
                        scheduler_
                            .raise(
                                streamingStateChangedEvent(), self(),
                                value, streamingState
                            );
                    }
                },
                streamingState
            );
    }
    //--//
    public void updateUsername(String username)
    {
        scheduler_.update(new TaskScheduler.PropertyUpdater<String>()
        {
            @Override
            public void update(String username)
            {
                // Null-aware comparison through Common.isEqual. Like the code, the username has no
                // change event.
                if (Common.isEqual(getUsername(), username)) return;
                username_ = username;
            }
        }, username);
    }
    //--//
    public <T> void task(
        final DelegateDataHandler<T> handler, final T data)
    {
        // Fire-and-forget variant: the boolean returned by queue is ignored, and a handler failure
        // is only logged, with no observer to inform.
        scheduler_.queue(new Runnable()
        {
            private DelegateDataHandler<T> handler_;
            private T data_;

            // The anonymous Runnable copies its inputs into fields and returns itself, so it can
            // be built, filled and passed to queue in one expression.
            public Runnable set(DelegateDataHandler<T> handler, T data)
            {
                handler_ = handler;
                data_ = data;
                return this;
            }

            public void run()
            {
                try
                {
                    // The catch below takes any Exception, including unchecked ones, so a failing
                    // handler never escapes into the scheduler.
                    handler_.handle(data_);
                }
                catch (Exception e)
                {
                    Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                }
            }
        }
        .set(handler, data));
    }
    //--//
    public void task(final DelegateHandler handler)
    {
        // Argument-free fire-and-forget variant. It has the same rules: queue failure is ignored
        // and handler exceptions are only logged.
        scheduler_.queue(new Runnable()
        {
            private DelegateHandler handler_;

            public Runnable set(DelegateHandler handler)
            {
                handler_ = handler;
                return this;
            }

            public void run()
            {
                try
                {
                    handler_.handle();
                }
                catch (Exception e)
                {
                    Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                }
            }
        }
        .set(handler));
    }
    //--//
    public <T> void task(
        final Observer<RenvoDexSenderBase> observer, final DelegateDataHandler<T> handler,
        final T data)
    {
        // Observer-reporting variant. The observer hears exactly one outcome per run: success
        // through raise, or an error through raiseError.
        try
        {
            // queue returns false when it refuses the Runnable. That case is turned into an
            // exception so one catch reports it.
            if (!scheduler_.queue(new Runnable()
            {
                private Observer<RenvoDexSenderBase> observer_;
                private DelegateDataHandler<T> handler_;
                private T data_;

                public Runnable set(
                    Observer<RenvoDexSenderBase> observer, DelegateDataHandler<T> handler,
                    T data)
                {
                    observer_ = observer;
                    handler_ = handler;
                    data_ = data;
                    return this;
                }

                public void run()
                {
                    String module;
                    int code;
                    String message;
                    try
                    {
                        handler_.handle(data_);
                        // Success is raised only after the handler returns. The return then skips
                        // the shared error report below.
                        scheduler_.raise(observer_, self());
                        return;
                    }
                    catch (RenvoDexRuntimeException error)
                    {
                        // A RenvoDexRuntimeException keeps its own module and code, so observers
                        // can tell where the failure came from.
                        module = error.module();
                        code = error.code();
                        message = "msg= " + error.message() + "  ERROR  " + error.cause();
                    }
                    catch (Exception e)
                    {
                        // Any other exception is reported under module Service with code -1. Only
                        // this path is logged; RenvoDexRuntimeException failures reach just the
                        // observer.
                        code = -1;
                        module = "Service";
                        message = "ERROR  " + e;
                        Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                    }
                    // Both catch branches assign all three locals, so one raiseError call serves
                    // either failure kind.
                    scheduler_.raiseError(observer_, self(), module, code, message);
                }
            }
                .set(observer, handler, data)))
            {
                throw new Exception("failed to queue task");
            }
        }
        catch (Exception e)
        {
            // A refused queue, or an exception from queue itself, is reported to the observer as
            // module Service with code -1, so the caller is never left without a callback.
            scheduler_.raiseError(observer, self(), "Service", -1, "EXCEPTION  " + e);
        }
    }
    //--//
    public void task(
        final Observer<RenvoDexSenderBase> observer, final DelegateHandler handler)
    {
        // Argument-free observer variant, used by load, pause, stop, unload, disconnect and
        // playOrPause. It reports outcomes with the same rules as the data variant above.
        try
        {
            if (!scheduler_.queue(new Runnable()
            {
                private Observer<RenvoDexSenderBase> observer_;
                private DelegateHandler handler_;

                public Runnable set(Observer<RenvoDexSenderBase> observer, DelegateHandler handler)
                {
                    observer_ = observer;
                    handler_ = handler;
                    return this;
                }

                public void run()
                {
                    String module;
                    int code;
                    String message;
                    try
                    {
                        handler_.handle();
                        // raise without a result value, since DelegateHandler returns nothing.
                        scheduler_.raise(observer_, self());
                        return;
                    }
                    catch (RenvoDexRuntimeException error)
                    {
                        module = error.module();
                        code = error.code();
                        message = "msg= " + error.message() + "  ERROR  " + error.cause();
                    }
                    catch (Exception e)
                    {
                        code = -1;
                        module = "Service";
                        message = "ERROR  " + e;
                        Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                    }
                    scheduler_.raiseError(observer_, self(), module, code, message);
                }
            }
                .set(observer, handler)))
            {
                // Turns a refused queue into an exception for the catch below.
                throw new Exception("failed to queue task");
            }
        }
        catch (Exception e)
        {
            scheduler_.raiseError(observer, self(), "Service", -1, "EXCEPTION  " + e);
        }
    }
    //--//
    public <TR, T> void task(
        final ObserverResult<RenvoDexSenderBase, TR> observer,
        final DelegateDataResultHandler<TR, T> handler, final T data)
    {
        // Result-delivering variant with input data. The handler's return value becomes the
        // payload of the success callback.
        try
        {
            if (!scheduler_.queue(new Runnable()
            {
                private ObserverResult<RenvoDexSenderBase, TR> observer_;
                private DelegateDataResultHandler<TR, T> handler_;
                private T data_;

                public Runnable set(
                    ObserverResult<RenvoDexSenderBase, TR> observer,
                    DelegateDataResultHandler<TR, T> handler, T data)
                {
                    observer_ = observer;
                    handler_ = handler;
                    data_ = data;
                    return this;
                }

                public void run()
                {
                    String module;
                    int code;
                    String message;
                    try
                    {
                        TR result = handler_.handle(data_);
                        // The typed result, for example the connected endpoint, is passed to the
                        // observer along with this sender.
                        scheduler_.raise(observer_, self(), result);
                        return;
                    }
                    catch (RenvoDexRuntimeException error)
                    {
                        module = error.module();
                        code = error.code();
                        message = "msg= " + error.message() + "  ERROR  " + error.cause();
                    }
                    catch (Exception e)
                    {
                        code = -1;
                        module = "Service";
                        message = "ERROR  " + e;
                        Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                    }
                    scheduler_.raiseError(observer_, self(), module, code, message);
                }
            }
                .set(observer, handler, data)))
            {
                throw new Exception("failed to queue task");
            }
        }
        catch (Exception e)
        {
            scheduler_.raiseError(observer, self(), "Service", -1, "EXCEPTION  " + e);
        }
    }
    //--//
    public <T> void task(
        final ObserverResult<RenvoDexSenderBase, T> observer, final DelegateResultHandler<T> handler)
    {
        // Result-delivering variant without input data. Here only a false return from queue is
        // caught and reported; an exception thrown by queue itself propagates to the caller of
        // discover.
        if (!scheduler_.queue(new Runnable()
        {
            private ObserverResult<RenvoDexSenderBase, T> observer_;
            private DelegateResultHandler<T> handler_;

            public Runnable set(
                ObserverResult<RenvoDexSenderBase, T> observer, DelegateResultHandler<T> handler)
            {
                observer_ = observer;
                handler_ = handler;
                return this;
            }

            public void run()
            {
                String module;
                int code;
                String message;
                try
                {
                    T result = handler_.handle();
                    // Delivers the handler's result, such as the discovered endpoint array, to the
                    // observer.
                    scheduler_.raise(observer_, self(), result);
                    return;
                }
                catch (RenvoDexRuntimeException error)
                {
                    module = error.module();
                    code = error.code();
                    message = "msg= " + error.message() + "  ERROR  " + error.cause();
                }
                catch (Exception e)
                {
                    code = -1;
                    module = "Service";
                    message = "ERROR  " + e;
                    Common.Logging.e(TAG, "task  EXCEPTION  " + e);
                }
                scheduler_.raiseError(observer_, self(), module, code, message);
            }
        }
            .set(observer, handler)))
        {
            try
            {
                // The throw and the immediate catch just build the same EXCEPTION text the other
                // overloads use for a refused queue.
                throw new Exception("failed to queue task");
            }
            catch (Exception e)
            {
                scheduler_.raiseError(observer, self(), "Service", -1, "EXCEPTION  " + e);
            }
        }
    }
    //--//
    public abstract void unloadTask() throws RenvoDexRuntimeException;

    /**
     * The abstract *Task methods run inside the queued Runnables. Throwing
     * RenvoDexRuntimeException reports its module and code to the waiting observer.
     */
    public abstract void disconnectTask() throws RenvoDexRuntimeException;

    public abstract void loadTask() throws RenvoDexRuntimeException;

    public abstract void pauseTask() throws RenvoDexRuntimeException;

    public abstract void playOrPauseTask() throws RenvoDexRuntimeException;

    public abstract void stopTask() throws RenvoDexRuntimeException;

    /**
     * The set*Task and toggle methods declare no checked exception and are called from scheduler
     * updaters, not the task wrappers, so no observer hears how they end.
     */
    public abstract void setPreferredFormatTask(RenvoDexEncoderFormat preferredFormat);

    public abstract void setQualityTask(int quality);

    public abstract void setScreenPositionTask(RenvoDexScreenPosition position);

    public abstract void setRemoteViewTask(boolean on);

    public abstract void toggleRemoteViewTask();

    /**
     * The two connectTask overloads are chosen by the argument type used in the matching connect
     * method.
     */
    public abstract RenvoDexReceiverEndpoint connectTask(final RenvoDexConnectRequest request) throws RenvoDexRuntimeException;

    public abstract RenvoDexReceiverEndpoint connectTask(final ReceiverConnectionInfo info) throws RenvoDexRuntimeException;

    /**
     * The endpoints returned here go to the discover observer; publishing them to getReceivers is
     * left to updateReceivers.
     */
    public abstract RenvoDexReceiverEndpoint[] discoverTask() throws RenvoDexRuntimeException;

    public abstract void playTask(final RenvoDexScreenPosition position) throws RenvoDexRuntimeException;

    public abstract RenvoDexReceiverEndpoint queryTask(final String code) throws RenvoDexRuntimeException;

    public abstract String name();

    public abstract String version();

    //--//
    private RenvoDexSenderBase self()
    {
        // Gives the anonymous updaters and Runnables the outer sender as event source. Inside
        // them, plain this would refer to the inner object.
        return this;
    }
    //--//
    private String username_;
    /**
     * Set only through updateCode, and null until then.
     */
    private String code_;
    /**
     * Current receiver, null until updateReceiver sets one, which is why getReceiverAddress falls
     * back to an empty string.
     */
    private RenvoDexReceiverEndpoint endpoint_;

    /**
     * Initial state of the lifecycle fields before any update* call, so the first update to a
     * different value raises an event from these defaults.
     */
    private RenvoDexLoadedState loadedState_ = RenvoDexLoadedState.Unloaded;
    private RenvoDexConnectionState connectionState_ = RenvoDexConnectionState.Disconnected;
    private RenvoDexStreamingState streamingState_ = RenvoDexStreamingState.Stopped;
    /**
     * Null until a capture result is applied, and reset to null by
     * clearScreenCapturePermissionTask.
     */
    private RenvoDexScreenCapturePermissionsResult screenCapturePermissionResult_ = null;
    private RenvoDexScreenCapturePermission screenCapturePermission_ = RenvoDexScreenCapturePermission.NotAcquired;
    /**
     * Sizes start at Zero, so the first real size reported through an update method counts as a
     * change and raises its event.
     */
    private RenvoDexSize screenResolution_ = RenvoDexSize.Zero;
    private RenvoDexEncoderFormat preferredFormat_ = RenvoDexEncoderFormat.NotSet;
    private RenvoDexScreenPosition screenPosition_ = RenvoDexScreenPosition.NotSet;
    private RenvoDexSize negotiatedResolution_ = RenvoDexSize.Zero;
    private RenvoDexEncoderFormat negotiatedFormat_ = RenvoDexEncoderFormat.NotSet;
    private RenvoDexSize receiverResolution_ = RenvoDexSize.Zero;

    /**
     * Starts as an empty array so getReceivers can be iterated before any discovery result is
     * published.
     */
    private RenvoDexReceiverEndpoint[] endpoints_ = new RenvoDexReceiverEndpoint[0];
    /**
     * Default quality of 100, changed only through updateQuality.
     */
    private int quality_ = 100;

    /**
     * Both remote view flags start false and change only through their update methods, which raise
     * message events carrying the new value.
     */
    private boolean isRemoteViewSettable_ = false;
    private boolean isRemoteViewEnabled_ = false;

    /**
     * Public so subclasses and other code can queue or raise on the same scheduler this base uses
     * for every state change.
     */
    public final TaskScheduler scheduler_;
    public final RenvoDexService service_;
    //--//
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexLoadedState> loadedStateChangedEvent_ = new MulticastChangedDelegate<>();
    /**
     * Each delegate is created once per instance and never replaced, so the event accessor methods
     * always hand out these same objects.
     */
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexConnectionState> connectionStateChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexStreamingState> streamingStateChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexScreenCapturePermission> screenCapturePermissionChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize> screenResolutionChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexEncoderFormat> preferredFormatChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize> negotiatedResolutionEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexEncoderFormat> negotiatedFormatEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexScreenPosition> screenPositionChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexReceiverEndpoint> receiverChangedEvent_ = new MulticastChangedDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, RenvoDexSize> receiverResolutionChangedEvent_ = new MulticastChangedDelegate<>();
    /**
     * A message delegate rather than a changed one, because updateReceivers reports only the new
     * array.
     */
    private final MulticastMessageDelegate<RenvoDexSenderBase, RenvoDexReceiverEndpoint[]> receiversDiscoveredEvent_ = new MulticastMessageDelegate<>();
    private final MulticastChangedDelegate<RenvoDexSenderBase, Integer> qualityChangedEvent_ = new MulticastChangedDelegate<>();

    /**
     * Plain delegates that carry only the sender. This class exposes them for subscription and
     * never raises them itself.
     */
    private final MulticastDelegate<RenvoDexSenderBase> userDismissRequestEvent_ = new MulticastDelegate<>();
    private final MulticastDelegate<RenvoDexSenderBase> userPressedNotificationEvent_ = new MulticastDelegate<>();
    private final MulticastDelegate<RenvoDexSenderBase> userPressedScreenPositionEvent_ = new MulticastDelegate<>();
    /**
     * Message delegates for the remote view flags, each raised with just the new Boolean.
     */
    private final MulticastMessageDelegate<RenvoDexSenderBase, Boolean> isRemoteViewSettableChangedEvent_ = new MulticastMessageDelegate<>();
    private final MulticastMessageDelegate<RenvoDexSenderBase, Boolean> isRemoteViewEnabledChangedEvent_ = new MulticastMessageDelegate<>();
    private final MulticastMessageDelegate<RenvoDexSenderBase, String> messageEvent_ = new MulticastMessageDelegate<>();
}
