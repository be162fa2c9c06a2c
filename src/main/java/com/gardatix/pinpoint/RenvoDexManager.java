/*
 * Drives a screen-casting sender through its lifecycle: it initializes, loads, discovers or
 * queries a receiver, gets screen-capture permission, connects with a code, plays, stops, sets the
 * screen position, disconnects and unloads. One lazily created instance registers a fixed set of
 * observers on the RenvoDexSender singleton. Those observers log state changes, hold a screen-dim
 * wake lock while playing, and forward lifecycle changes to the current activity, which is cast to
 * RenvoDexPresenter. That activity is held through a weak reference that many entry points
 * refresh, so callbacks go to the latest caller and are dropped once it is collected. A connect
 * runs requestPermission, connectToReceiver, queryReceiver, possibly the code dialog,
 * startPresentation, connectRenvoDexSender and playRenvoDexSender, each step chained through the
 * sender's asynchronous completion observers. initializeRenvoDexSender must run first, because it
 * creates the wake lock and registers the observers.
 */
package com.gardatix.pinpoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.Constants;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class RenvoDexManager {
    private static String TAG = RenvoDexManager.class.getSimpleName();
    /**
     * Request code for the system screen-capture consent activity started in requestPermission;
     * requestScreenCapturePermissionCompleteWithResult takes the resultCode and Intent that come
     * back with it and passes them to the sender.
     */
    public static final int SCREEN_CAST_REQUEST_CODE = 555;

    /**
     * Raw connection string saved by requestPermission; connectToReceiver splits it on a single
     * space into a receiver and an optional code.
     */
    private String mRenvoDexInfo;
    /**
     * Room name shown in the sender notification after connecting; when it is null the receiver's
     * hostname is shown instead.
     */
    private String mRoomName;
    /**
     * Notification title used by every setNotification call; getInstance sets it once when
     * creating the instance.
     */
    private String mAppName;
    /**
     * Last screen position confirmed by the sender's position event; every play call sends it, so
     * a resumed stream keeps the last chosen position.
     */
    RenvoDexScreenPosition position_ = RenvoDexScreenPosition.Fullscreen;
    /**
     * True while a user-requested position change is pending: the notification's position-button
     * handler sets it, and the position-changed event, setScreenPosition failures and
     * stopScreenUpdate clear it; volatile so a write on one thread is seen by the others.
     */
    private volatile boolean mIsUpdatingScreenPosition = false;
    /**
     * When non-null, startPresentation uses this instead of the stored User_Name preference.
     */
    private String mUserName;

    private static RenvoDexManager instance = null;

    /**
     * Values for renvoDexState; requestPermission writes the connecting value and
     * discoverReceivers writes the discovering value.
     */
    private final int state_none = 0;
    private final int state_discovering = 1;
    private final int state_connecting = 2;
    int renvoDexState = state_none;
    /**
     * Screen-dim wake lock created in initializeRenvoDexSender and null until then, so every
     * acquire and release is guarded by a null check, and isHeld checks keep acquire and release
     * paired.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Code-entry dialog, reused while its owner is the same activity; renvoDexCodeDialogDelete
     * sets it back to null.
     */
    private Dialog mRenvodexCodeDialog;
    /**
     * True only while renvoDexCodeDialog is between setting up the dialog and showing it;
     * queryReceiver treats a showing dialog as already handled only when this is false.
     */
    private boolean isRenvoDexCodeDialogInflight;
    /**
     * Makes sure the sender log sink is added once; nothing resets it, so later register calls add
     * no more sinks.
     */
    private boolean mLogAdded;
    /**
     * Activity that receives presenter callbacks; the reference is weak so the manager does not
     * keep a destroyed activity alive, and each use checks both the reference and its referent for
     * null.
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * Discovery observer saved while the sender loads; after a successful load in
     * loadRenvoDexSender_ or loadRenvoDexSender, discovery runs with it, and nothing here clears
     * it.
     */
    ObserverResult<RenvoDexSender,List<RenvoDexReceiverEndpoint>> discoveryObserver;
    /**
     * Activity from the last requestPermission call with a non-null activity; renvoDexCodeDialog
     * reads it to avoid showing the dialog while that activity is finishing.
     */
    Activity requestingActivity;

    /**
     * Creates the instance on the first call, under the class lock so that concurrent first calls
     * share one object. Below API 21 nothing is created and null is returned, so callers on older
     * devices must handle null.
     */
    public synchronized static RenvoDexManager getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                instance = new RenvoDexManager();
                instance.mAppName = "Gardatix RenvoDex2";
            }
        }
        return instance;
    }

    /**
     * Only logs permission transitions; requestPermission reads the permission state directly and
     * does not depend on this event.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexScreenCapturePermission oldValue, RenvoDexScreenCapturePermission newValue) {
            FileLog.e(TAG, "RenvoDex.event.screen-capture-permission  " + oldValue + "  ==>  " + newValue);
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState> loadedStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexLoadedState oldValue, RenvoDexLoadedState newValue) {
            FileLog.e(TAG, "RenvoDex.event.loaded  " + oldValue + "  ==>  " + newValue);
        }
    };

    /**
     * Acts only on transitions that end in Disconnected; every other connection change is just
     * logged.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState> connectionStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexConnectionState oldValue, RenvoDexConnectionState newValue) {
            FileLog.e(TAG, "RenvoDex.event.connection  " + oldValue + "  ==>  " + newValue);

            // Disconnecting to Disconnected follows a disconnect request, so the presenter is told
            // the service ended the session (true), and the notification shows the disconnected
            // text, or an empty text when no activity is alive.
            if (oldValue == RenvoDexConnectionState.Disconnecting && newValue == RenvoDexConnectionState.Disconnected){
                // Streaming cannot continue without a connection, so the wake lock taken on
                // Playing is released here; the isHeld check avoids releasing a reference-counted
                // lock that is not held, which throws.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    FileLog.i(TAG, "Connection Lost -> Releasing screen lock");
                    mWakeLock.release();
                }
                handleDisconnectionFromService();
                if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                    String disconnectedText = mActivityWeakReference.get().getResources().getString(R.string.DISCONNECTED_RENVODEX);
                    source.setNotification(mAppName, disconnectedText, 1, new Observer<RenvoDexSender>());

                } else {
                    source.setNotification(mAppName, "", 1, new Observer<RenvoDexSender>());
                }
            } else if (oldValue == RenvoDexConnectionState.Connected && newValue == RenvoDexConnectionState.Disconnected) {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    FileLog.i(TAG, "Connection Lost abruptly -> Releasing screen lock");
                    mWakeLock.release();
                }
                handleConnectionLost();
                // Unlike the requested-disconnect path, nothing updates the notification here when
                // the activity is gone.
                if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                    String connectionLostText = mActivityWeakReference.get().getResources().getString(R.string.CONNECTION_LOST);
                    source.setNotification(mAppName, connectionLostText, 2, new Observer<RenvoDexSender>());
                    // Registers the notification-press handler on the source again, in addition to
                    // the registration already done in register.
                    source.userPressedNotificationEvent().register(userPressedNotificationHandler_);
                }
            }
        }
    };

    /**
     * Turns the sender's streaming state into presenter callbacks and ties the wake lock to
     * playback: the lock is acquired on Playing and released on Stopped.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState> streamingStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexStreamingState oldValue, RenvoDexStreamingState newValue) {
            Calendar c = Calendar.getInstance();
            FileLog.i(TAG,"streamingStateChangedHandler Current Time  ==> :::: " + c.getTime());
            FileLog.e(TAG, "RenvoDex.event.streaming  " + oldValue + "  ==>  " + newValue);
            // Stopped tells the presenter to stop and then releases the wake lock; Stopping is
            // only logged and makes no presenter call.
            if (newValue == RenvoDexStreamingState.Stopped) {
                handleStop();
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Stopped");
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    FileLog.i(TAG, "Stopping playing -> Releasing screen lock");
                    mWakeLock.release();
                }
            } else if (newValue == RenvoDexStreamingState.Stopping) {
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Stopping");

            } else if (newValue == RenvoDexStreamingState.Paused) {
                handlePaused();
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Paused");
            } else if (newValue == RenvoDexStreamingState.Pausing) {
                handlePausing();
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Pausing");
            } else if (newValue == RenvoDexStreamingState.Starting) {
                handleStart();
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Starting");
            } else if (newValue == RenvoDexStreamingState.Playing) {
                handlePlay();
                FileLog.i(TAG,"streamingStateChangedHandler ==> :::RenvoDex Playing");
                // Acquire is skipped when the lock is already held, so repeated Playing events do
                // not stack acquisitions on the reference-counted lock.
                if (mWakeLock != null && !mWakeLock.isHeld()) {
                    FileLog.i(TAG, "Starting playing -> Acquiring screen lock");
                    mWakeLock.acquire();
                }
            }
        }
    };

    /**
     * This handler and the resolution, format, receiver, discovery and quality handlers below only
     * log; Common.toRatioString adds each size's aspect ratio to the log line.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> preferredResolutionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender source, Size oldValue, Size newValue) {
            FileLog.e(TAG, "RenvoDex.event.preferred-resolution  " + oldValue + " (" + Common.toRatioString(oldValue) + ")" + "  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
            FileLog.e(TAG, "RenvoDex.event.preferred-format  " + oldValue + "  ==>  " + newValue);
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> negotiatedResolutionHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender source, Size oldValue, Size newValue) {
            FileLog.e(TAG, "RenvoDex.event.negotiated-resolution  " + oldValue + " (" + Common.toRatioString(oldValue) + ")" + "  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexEncoderFormat oldValue, RenvoDexEncoderFormat newValue) {
            FileLog.e(TAG, "RenvoDex.event.negotiated-format  " + oldValue + "  ==>  " + newValue);
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition> screenPositionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexScreenPosition oldValue, RenvoDexScreenPosition newValue) {
            FileLog.e(TAG, "RenvoDex.event.screen-position  " + oldValue + "  ==>  " + newValue);
            // The confirmed position becomes the one sent by later play calls, and clearing the
            // busy flag lets the next position-button press through.
            position_ = newValue;
            mIsUpdatingScreenPosition = false;
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> receiverResolutionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender source, Size oldValue, Size newValue) {
            FileLog.e(TAG, "RenvoDex.event.receiver-resolution  " + oldValue + " (" + Common.toRatioString(oldValue) + ")" + "  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint> receiverChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint>() {
        @Override
        public void onEvent(RenvoDexSender source, RenvoDexReceiverEndpoint oldValue, RenvoDexReceiverEndpoint newValue) {
            FileLog.e(TAG, "RenvoDex.event.receiver  " + oldValue + "  ==>  " + newValue);
        }
    };

    private final MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredHandler_ = new MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
        @Override
        public void onEvent(RenvoDexSender source, List<RenvoDexReceiverEndpoint> content) {
            FileLog.e(TAG, "RenvoDex.event.discovered");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Integer> qualityChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Integer>() {
        @Override
        public void onEvent(RenvoDexSender source, Integer oldValue, Integer newValue) {
            FileLog.w(TAG, "RenvoDex.event.quality  " + oldValue + "  ==>  " + newValue);
        }
    };

    private final MulticastDelegate.Observer<RenvoDexSender> userDismissRequestHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender source) {
            FileLog.w(TAG, "RenvoDex.event.user.dismiss.request");
            // The sender's dismiss request is handed to Application.executeOn; the null literal
            // selects the overload that takes an Activity, which keeps the current weak reference
            // and then disconnects.
            Application.executeOn(0, new ICBlock() {
                @Override
                public void run() {
                    disconnectRenvoDex(null);
                }
            });
        }
    };

    /**
     * Fires on any notification press; the abrupt-disconnect path also registers this handler on
     * the source.
     */
    private final MulticastDelegate.Observer<RenvoDexSender> userPressedNotificationHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender source) {
            FileLog.w(TAG, "RenvoDex.event.user.pressed.notification");
            handleNotificationPressed();
        }
    };

    private final MulticastDelegate.Observer<RenvoDexSender> userPressedScreenPositionHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender source) {
            // Debounces the notification's position button: while a change is pending, further
            // presses are logged and dropped until the position event, a setScreenPosition failure
            // or stopScreenUpdate clears the flag.
            if(!mIsUpdatingScreenPosition){
                mIsUpdatingScreenPosition = true;
                FileLog.w(TAG, "RenvoDex.event.user.pressed.screen.position");
                handleScreenPositionPressed();
            } else {
                FileLog.w(TAG, "RenvoDex.event.user.pressed.screen.position ignored because busy");
            }
        }
    };

    /**
     * Subscribes each of the sixteen handler fields to its matching sender event.
     * initializeRenvoDexSender calls it, and so does loadRenvoDexSender, because the unload paths
     * unregister all handlers; without that second call a reloaded sender would report to nobody.
     */
    public void register(RenvoDexSender sender) {
        FileLog.i(TAG, "Registering");

        sender.screenCapturePermissionChangedEvent().register(screenCapturePermissionChangedHandler_);
        sender.loadedStateChangedEvent().register(loadedStateChangedHandler_);
        sender.connectionStateChangedEvent().register(connectionStateChangedHandler_);
        sender.streamingStateChangedEvent().register(streamingStateChangedHandler_);
        sender.screenResolutionChangedEvent().register(preferredResolutionChangedHandler_);
        sender.preferredFormatChangedEvent().register(preferredFormatChangedHandler_);
        sender.negotiatedResolutionEvent().register(negotiatedResolutionHandler_);
        sender.negotiatedFormatEvent().register(negotiatedFormatHandler_);
        sender.screenPositionChangedEvent().register(screenPositionChangedHandler_);
        sender.receiverResolutionChangedEvent().register(receiverResolutionChangedHandler_);
        sender.receiverChangedEvent().register(receiverChangedHandler_);
        sender.receiversDiscoveredEvent().register(receiversDiscoveredHandler_);
        sender.qualityChangedEvent().register(qualityChangedHandler_);
        sender.userDismissRequestEvent().register(userDismissRequestHandler_);
        sender.userPressedNotificationEvent().register(userPressedNotificationHandler_);
        sender.userPressedScreenPositionEvent().register(userPressedScreenPositionHandler_);
        // Routes the sender's own log entries into FileLog by Android log level; VERBOSE, ASSERT
        // and any other level go to the verbose default.
        if (!mLogAdded) sender.addLog(new RenvoDexSender.Log() {
            @Override
            public void entry(int level, String tag, String message) {
                switch (level) {
                    default:                            FileLog.v(tag, message); break;
                    case android.util.Log.DEBUG:        FileLog.d(tag, message); break;
                    case android.util.Log.INFO:         FileLog.i(tag, message); break;
                    case android.util.Log.WARN:         FileLog.w(tag, message); break;
                    case android.util.Log.ERROR:        FileLog.e(tag, message); break;
                }
            }
        });
        mLogAdded = true;
    }

    /**
     * Removes exactly the sixteen handlers that register added; the log sink stays attached and
     * mLogAdded stays true.
     */
    public void unregister(RenvoDexSender sender) {
        FileLog.i(TAG, "UnRegistering");
        sender.screenCapturePermissionChangedEvent().unregister(screenCapturePermissionChangedHandler_);
        sender.loadedStateChangedEvent().unregister(loadedStateChangedHandler_);
        sender.connectionStateChangedEvent().unregister(connectionStateChangedHandler_);
        sender.streamingStateChangedEvent().unregister(streamingStateChangedHandler_);
        sender.screenResolutionChangedEvent().unregister(preferredResolutionChangedHandler_);
        sender.preferredFormatChangedEvent().unregister(preferredFormatChangedHandler_);
        sender.negotiatedResolutionEvent().unregister(negotiatedResolutionHandler_);
        sender.negotiatedFormatEvent().unregister(negotiatedFormatHandler_);
        sender.screenPositionChangedEvent().unregister(screenPositionChangedHandler_);
        sender.receiverResolutionChangedEvent().unregister(receiverResolutionChangedHandler_);
        sender.receiverChangedEvent().unregister(receiverChangedHandler_);
        sender.receiversDiscoveredEvent().unregister(receiversDiscoveredHandler_);
        sender.qualityChangedEvent().unregister(qualityChangedHandler_);
        sender.userDismissRequestEvent().unregister(userDismissRequestHandler_);
        sender.userPressedNotificationEvent().unregister(userPressedNotificationHandler_);
        sender.userPressedScreenPositionEvent().unregister(userPressedScreenPositionHandler_);
    }

    /**
     * Only changes the callback target; no sender state is touched.
     */
    public void setListenerActivity(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Begins a cast. It saves the connection info, then makes sure the sender is loaded and has
     * screen-capture permission before connecting. Without permission it opens the system consent
     * screen, and connecting goes on in requestScreenCapturePermissionCompleteWithResult once that
     * result is passed in.
     */
    public void requestPermission(String renvoDexInfo, String userName, String roomName, final Activity activity){
        // A null activity leaves the previous callback target, the requesting activity and
        // renvoDexState unchanged.
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
            requestingActivity = activity;
            renvoDexState = state_connecting;
        }
        mRenvoDexInfo = renvoDexInfo;
        mRoomName = roomName;
        mUserName = userName;

        FileLog.i(TAG, "Requesting Permission");
        // MediaProjection exists only from API 21, so older devices get the presenter's
        // not-supported callback and nothing else runs.
        if (Build.VERSION.SDK_INT < 21) {
            handleNotSupported();
            return;
        }

        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, getSenderStatusString(sender));
                // If the sender is loaded, ask for permission or connect right away; if not, load
                // it first and make the same choice in the load callback.
                if (sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
                    if(sender.getScreenCapturePermissionState() == RenvoDexScreenCapturePermission.NotAcquired) {
                        FileLog.i(TAG, "Permissions not acquired");
                        // handleError stops the presenter's presentation before the consent screen
                        // opens through Application.executeOn; the consent result comes back to
                        // the activity under SCREEN_CAST_REQUEST_CODE.
                        handleError();
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                // need permission to capture screen
                                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                                activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAST_REQUEST_CODE);
                            }
                        });
                    } else {
                        connectToReceiver(activity);
                    }
                } else {
                    FileLog.i(TAG, "requestPermission - Loading RenvoDex Sender...");
                    sender.load(new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender source) {
                            FileLog.i(TAG, "requestPermission - Loading RenvoDex Success");
                            if(source.getScreenCapturePermissionState() == RenvoDexScreenCapturePermission.NotAcquired) {
                                FileLog.i(TAG, "Permissions not acquired");
                                handleError();
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        // need permission to capture screen
                                        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                                        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAST_REQUEST_CODE);
                                    }
                                });
                            } else {
                                connectToReceiver(activity);
                            }
                        }

                        @Override
                        public void onError(RenvoDexSender source, String category, int code, String message) {
                            FileLog.e(TAG, "requestPermission - Loading RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                            // Any load failure here shows the busy message, whatever its code.
                            handleErrorMessage(activity.getResources().getString(R.string.RENVODEX_BUSY));
                        }
                    });
                }
        } catch (Exception e) {
            // Any exception from the sender calls above is reported as a network error.
            handleErrorMessage(activity.getResources().getString(R.string.NETWORK_ERROR));
            FileLog.e(TAG, "loadRenvoDexService" + "  EXCEPTION  " + e);
        }
    }

    /**
     * Receives the outcome of the consent screen. RESULT_OK passes the grant to the sender and
     * then connects, loading the sender first if it is not loaded; any other result shows the
     * permission-not-granted message.
     */
    public void requestScreenCapturePermissionCompleteWithResult(final int resultCode, final Intent resultData,final Activity activity){
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        if (resultCode == Activity.RESULT_OK){
            FileLog.i(TAG, "requestScreenCapturePermissionCompleteWithResult - Setting Screen Capture Permission...");
            RenvoDexSender.instance().setScreenCapturePermission(resultCode, resultData, new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "requestScreenCapturePermissionCompleteWithResult - Setting Screen Capture Permission SUCCESS");
                    // The load state is read again after the grant instead of reusing what
                    // requestPermission saw.
                    if (source.getLoadedState() == RenvoDexLoadedState.Loaded) {
                        connectToReceiver(activity);
                    } else {
                        FileLog.i(TAG, "requestRenvoDex Loading RenvoDex Sender");
                        source.load(new Observer<RenvoDexSender>() {
                            @Override
                            public void onComplete(RenvoDexSender source) {
                                connectToReceiver(activity);
                            }
                            @Override
                            public void onError(RenvoDexSender source, String category, int code, String message) {
                                FileLog.e(TAG, "loadRenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                                // Failures turn their numeric code into a message through
                                // getUserFriendlyError; for example, -1701 shows the
                                // permission-not-granted text.
                                handleErrorMessage(getUserFriendlyError(activity,code));
                            }
                        });
                    }
                }

                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "requestRenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    handleErrorMessage(getUserFriendlyError(activity,code));
                }
            });
        } else {
            FileLog.e(TAG, "requestRenvoDex  permission not granted");
            handleErrorMessage(activity.getResources().getString(R.string.SCREEN_SHARING_PERMISSION_NOT_GRANTED));
        }
    }

    /**
     * Turns mRenvoDexInfo into a receiver and a code by splitting on single spaces: "recv 4821"
     * gives receiver "recv" and code "4821", "recv" alone gives an empty code, and any tokens
     * after the second are ignored.
     */
    private void connectToReceiver(Activity activity) {
        FileLog.i(TAG, "Connecting to receivers");
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        String senderRoomName = mRenvoDexInfo;
        // Empty or null info cannot name a receiver, so the user sees the no-connection message
        // and the sender is disconnected with error reporting suppressed.
        if (!TextUtils.isEmpty(senderRoomName)) {
            String IdAndCode[] = senderRoomName.split(" ");
            String receiverIp = senderRoomName;
            String code = "";
            // Edge case: a string of only spaces passes isEmpty, but split drops trailing empty
            // strings and returns no tokens, so receiverIp keeps the whole original string.
            if(IdAndCode.length >= 2){
                receiverIp = IdAndCode[0];
                code = IdAndCode[1];
            } else if (IdAndCode.length > 0) {
                receiverIp = IdAndCode[0];
            }
            RenvoDexSender.instance();
            // An empty code here lets queryReceiver choose between prompting for one and using a
            // fixed code.
            queryReceiver(activity, receiverIp, code);
        } else {
            handleErrorMessage(activity.getResources().getString(R.string.NO_CONNECTION_INFORMATION));
            stopPresentationFromActivity(activity, true);
        }
    }

    /**
     * Picks the user name to send and checks the code before connecting. The name comes from
     * mUserName, then the stored User_Name preference, then a fixed fallback when that is empty.
     */
    public void startPresentation(Activity activity, String receiverIp, String code) {
        if (receiverIp != null) {
            if (code != null) {
                FileLog.i(TAG, "Starting Presentation: " + receiverIp + " : " + code);
            } else {
                FileLog.i(TAG, "Starting Presentation: " + receiverIp);
            }
        }
        // The private PinPoint_Preferences file is read even when mUserName is set, but its value
        // is used only when mUserName is null.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        String deviceUserName = (mUserName == null) ? sharedPreferences.getString("User_Name", "") : mUserName;
        FileLog.i(TAG, "username :::" +  deviceUserName);
        if (deviceUserName.length() == 0){
            deviceUserName = "Gardatix_RenvoDex2";
            FileLog.i(TAG, "deviceUserName :::" + deviceUserName);
        }
        // An empty code stops here with the empty-code alert, and no connect is attempted.
        if (code.length() <= 0) {
            handleErrorMessage(activity.getResources().getString(R.string.EMPTY_CODE_ALERT_MESSAGE));
            return;
        }
        connectRenvoDexSender(activity, receiverIp, deviceUserName, code);
    }

    /**
     * detach is passed on as disconnectRenvoDexSender's error flag; true means a failed disconnect
     * does not call handleError again.
     */
    public void stopPresentationFromActivity(Activity activity, boolean detach) {
        FileLog.i(TAG, "Stop Presentation From Activity");
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        disconnectRenvoDexSender(detach);
    }

    /**
     * Ends the whole app process after tearing down the sender. When connected it disconnects
     * first and exits from both the success and the error callback; when only loaded it exits at
     * once; in any other state nothing happens and the process keeps running.
     */
    public void stopPresentationAndDetachMainActivity(Activity activity){
        FileLog.i(TAG, "Stopping Presentation and detaching");
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, getSenderStatusString(sender));
            if (sender.getConnectionState() == RenvoDexConnectionState.Connected) {
                FileLog.i(TAG, "stopPresentationAndDetachMainActivity - Disconnecting...");
                sender.disconnect(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender source) {
                        FileLog.i(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex SUCCESS");
                        FileLog.i(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                        // The callback target is dropped and the wake lock released before the
                        // process ends, so nothing is called on the activity during teardown.
                        mActivityWeakReference = null;
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                        // Only the successful-disconnect path calls destroy, then pauses for 240
                        // ms before the kill; the error path and the loaded-only path kill the
                        // process without destroying the sender.
                        source.destroy(TimeSpan.fromSeconds(30.0));
                        try{
                            Thread.sleep(240);
                        } catch (Exception e){
                            FileLog.i(TAG, "stopPresentationAndDetachMainActivity ::::" + e.getMessage());
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }

                    @Override
                    public void onError(RenvoDexSender source, String category, int code, String message) {
                        FileLog.e(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                        mActivityWeakReference = null;
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
            } else if (sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
                FileLog.i(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                mActivityWeakReference = null;
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } catch (Exception e) {
            FileLog.e(TAG, "disposeProxy" + "  EXCEPTION  " + e);
        }
    }

    /**
     * Disconnect asked for by the UI or by the sender's dismiss event. When a callback activity is
     * alive, the notification first shows the disconnected text and the presenter's buttons are
     * disabled; then the sender disconnects, and failures are reported through handleError.
     */
    public void disconnectRenvoDex(Activity activity) {
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        if (mActivityWeakReference != null &&  mActivityWeakReference.get() != null ) {
            Activity callback = mActivityWeakReference.get();
            String disconnectedText = callback.getResources().getString(R.string.DISCONNECTED_RENVODEX);
            RenvoDexSender.instance().setNotification(mAppName, disconnectedText, 1, new Observer<RenvoDexSender>());
            ((RenvoDexPresenter)callback).handleDisableButtons();
        }
        disconnectRenvoDexSender(false);
    }

    /**
     * Full teardown with no activity: disconnect, then unload, then unregister every handler. All
     * success and failure paths end in unregister, so the handlers go even when a step fails; a
     * sender that is neither connected nor loaded is left alone.
     */
    public void disconnectRenvoDex(){
        FileLog.i(TAG, "Disconnecting from renvoDex");
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, getSenderStatusString(sender));
            // Unload starts only from the disconnect's success callback; a failed disconnect skips
            // unloading and just unregisters.
            if (sender.getConnectionState() == RenvoDexConnectionState.Connected) {
                sender.disconnect(new Observer<RenvoDexSender>() {
                    public void onComplete(RenvoDexSender source) {
                        FileLog.i(TAG, "disconnecting succeeded, unloading ");
                        source.unload(new Observer<RenvoDexSender>() {
                            @Override
                            public void onComplete(RenvoDexSender source) {
                                FileLog.i(TAG, "unloading succeeded ");
                                unregister(source);
                            }

                            @Override
                            public void onError(RenvoDexSender source, String category, int code, String message) {
                                FileLog.e(TAG, "unloadRenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                                unregister(source);
                            }
                        });
                    }

                    public void onError(RenvoDexSender source, String category, int code, String message) {
                        FileLog.e(TAG, "disconnectRenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                        unregister(source);
                    }
                });
            } else if (sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
                FileLog.i(TAG, "Unloading ");
                sender.unload(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender source) {
                        FileLog.i(TAG, "unloading succeeded ");
                        unregister(source);
                    }

                    @Override
                    public void onError(RenvoDexSender source, String category, int code, String message) {
                        FileLog.e(TAG, "unloadRenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                        unregister(source);
                    }
                });
            }
        } catch (Exception e) {
            FileLog.e(TAG, "disposeProxy" + "  EXCEPTION  " + e);
        }
    }


    /**
     * Pausing is done as a full stop of the stream rather than a sender pause;
     * resumePresentationFromActivity then calls play again.
     */
    public void pausePresentationFromActivity(Activity activity){
        FileLog.i(TAG, "Pausing Presentation ");
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        stopRenvoDexSender();
    }

    /**
     * Plays again with the last confirmed position_, so a resumed stream comes back at the same
     * corner or in full screen.
     */
    public void resumePresentationFromActivity(Activity activity){
        FileLog.i(TAG, "Resuming Presentation ");
        if (activity != null) {
            mActivityWeakReference = new WeakReference<>(activity);
        }
        playRenvoDexSender(activity);
        FileLog.i(TAG, "resumePresentationFromActivity playRenvoDexSender");
    }


    /**
     * Maps a menu index to a screen position: 1 to 4 pick upper-left, upper-right, lower-left and
     * lower-right, and any other value, including 0 and negatives, picks full screen. position_ is
     * not changed here; it follows the sender's position-changed event.
     */
    public void setScreenPosition(int position) {
        FileLog.i(TAG, "Setting screen position ");
        RenvoDexScreenPosition sp = RenvoDexScreenPosition.Fullscreen;
        switch (position) {
            default: {
                sp = RenvoDexScreenPosition.Fullscreen;
                break;
            }
            case 1: {
                sp = RenvoDexScreenPosition.UpperLeft;
                break;
            }
            case 2: {
                sp = RenvoDexScreenPosition.UpperRight;
                break;
            }
            case 3: {
                sp = RenvoDexScreenPosition.LowerLeft;
                break;
            }
            case 4: {
                sp = RenvoDexScreenPosition.LowerRight;
                break;
            }
        }
        try {
            FileLog.i(TAG, "setScreenPosition - Setting Screen Position...");
            // On success the busy flag stays set until screenPositionChangedHandler_ reports the
            // new position; on an error or exception it is cleared at once so the user can try
            // again.
            RenvoDexSender.instance().setScreenPosition(sp, new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "setScreenPosition - Setting Screen Position SUCCEEDED");
                }

                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "setScreenPosition - Setting Screen Position ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    mIsUpdatingScreenPosition = false;
                }
            });
        } catch (Exception e) {
            FileLog.e(TAG, "setting screen position  exception");
            mIsUpdatingScreenPosition = false;
        }
    }

    /**
     * True only when all three states match: initialized, loaded and connected; the streaming
     * state is not checked.
     */
    public boolean isServiceStarted(){
        RenvoDexSender sender = RenvoDexSender.instance();
        return sender.getInitializationState() == RenvoDexInitializationState.Initialized
                            && sender.getLoadedState() == RenvoDexLoadedState.Loaded
                            && sender.getConnectionState() == RenvoDexConnectionState.Connected;

    }

    /**
     * Starting counts as playing, so callers get true as soon as a play request is under way.
     */
    public boolean isServicePlaying() {
        RenvoDexSender sender = RenvoDexSender.instance();
        FileLog.i(TAG, getSenderStatusString(sender));
        return (sender.getStreamingState() == RenvoDexStreamingState.Playing
                || sender.getStreamingState() == RenvoDexStreamingState.Starting);
    }

    /**
     * Stopped means initialized and disconnected, whatever the loaded or streaming state is.
     */
    public boolean isServiceStopped() {
        RenvoDexSender sender = RenvoDexSender.instance();
        return  sender.getInitializationState() == RenvoDexInitializationState.Initialized
                && sender.getConnectionState() == RenvoDexConnectionState.Disconnected;
    }

    /**
     * Returns the numeric value of the last confirmed position, the form
     * RenvoDexScreenPosition.from accepts in showScreenPositionChoice.
     */
    public int getCurrentScreenPosition(){
        return position_.value;
    }

    /**
     * Clears the position-change debounce without waiting for a sender event; the position
     * dialog's dismiss listener calls it.
     */
    public void stopScreenUpdate(){
        mIsUpdatingScreenPosition = false;
    }

    /** Offers the screen positions when the notification's position action opened the screen. */
    public void showScreenPositionChoice(Activity activity) {
        // The extra is removed right after it is read, so a second call with the same intent
        // returns at once and the dialog opens only once.
        if (!activity.getIntent().getBooleanExtra(Constants.RENVODEX_SCREEN_POSITION, false)) return;
        activity.getIntent().removeExtra(Constants.RENVODEX_SCREEN_POSITION);
        // The checked row is the current position's ordinal minus one, and the picked row index
        // goes straight to setScreenPosition, where 1 to 4 pick a corner and 0 picks full screen;
        // dismissing the dialog in any way clears the busy flag through stopScreenUpdate.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(R.array.screen_positions, RenvoDexScreenPosition.from(getCurrentScreenPosition()).ordinal() - 1, (dialog, which) -> {
                    setScreenPosition(which);
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> stopScreenUpdate())
                .show();
    }

    /**
     * Runs discovery at once when the sender is loaded. Otherwise it keeps the observer, marks the
     * discovering state and loads, and loadRenvoDexSender_ starts discovery with the kept observer
     * once loading succeeds.
     */
    public void discoverReceivers(ObserverResult<RenvoDexSender,List<RenvoDexReceiverEndpoint>>discoveryObserver) {
            FileLog.i(TAG, "Discovering receivers ");
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, getSenderStatusString(sender));
            if (sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
                RenvoDexSender.instance().discover(discoveryObserver);
            } else {
                this.discoveryObserver = discoveryObserver;
                renvoDexState = state_discovering;
                loadRenvoDexSender_();
            }
        }

    /**
     * Loads with no state check, calls handleLoad on success and then runs any pending discovery.
     * A failure passes the sender's raw message to handleErrorMessage, which shows nothing when
     * that message is null or empty.
     */
    public void loadRenvoDexSender_() {
        FileLog.i(TAG, "senderLoad ");
        RenvoDexSender.instance().load(new Observer<RenvoDexSender>() {
            @Override
            public void onComplete(RenvoDexSender source) {
                FileLog.i(TAG, "Loading RenvoDex Success");
                handleLoad();
                if (discoveryObserver != null) {
                    RenvoDexSender.instance().discover(discoveryObserver);
                }
            }

            @Override
            public void onError(RenvoDexSender source, String category, int code, String message) {
                FileLog.e(TAG, "Loading RenvoDex - Loading RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                handleErrorMessage(message);
            }
        });
    }

    /**
     * Asks the sender about a receiver before connecting. A null result is shown as a network
     * error; a receiver that needs a login uses the given code or, when it is empty, prompts for
     * one; a receiver with no login is started with a fixed code.
     */
    public void queryReceiver(final Activity activity, String receiverIp, final String code){
        FileLog.i(TAG, "queryReceiver - query Receiver...");
        RenvoDexSender.instance().queryReceiver(receiverIp, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
            @Override
            public void onComplete(RenvoDexSender source, RenvoDexReceiverEndpoint result) {
                if (result == null) {
                    FileLog.i(TAG, "queryReceiver - query Receiver ERROR");
                    handleErrorMessage(activity.getResources().getString(R.string.NETWORK_ERROR));
                } else {
                    FileLog.i(TAG, "queryReceiver - query Receiver SUCCEEDED");
                    if (result.isLoginRequired()) {
                        FileLog.i(TAG, "Login Required ");
                        if (code == null || code.length() == 0) {
                            // A dialog already on screen is not set up again, unless
                            // renvoDexCodeDialog is still in the middle of setting it up.
                            if(mRenvodexCodeDialog != null && mRenvodexCodeDialog.isShowing() && !isRenvoDexCodeDialogInflight){
                                FileLog.i(TAG, "Renvodex Code dialog is already showing  ");
                            }else {
                                renvoDexCodeDialog(activity, receiverIp);
                            }
                        } else {
                            startPresentation(activity, receiverIp, code);
                        }
                    } else {
                        // This local hides the captured code parameter; startPresentation rejects
                        // empty codes, so a non-empty fixed value lets receivers with no login
                        // pass that check.
                        String code = "1234";
                        startPresentation(activity, receiverIp, code);

                    }
                }
            }

            @Override
            public void onError(RenvoDexSender source, String category, int code, String message) {
                FileLog.e(TAG, "queryReceiver - query Receiver ERROR  module= " + category + "  code= " + code + "  message= " + message);
                handleErrorMessage(getUserFriendlyError(activity,code));
            }
        });
    }

    /**
     * Builds or reuses the code dialog and shows it through Application.executeOn. A cached dialog
     * is reused only when it belongs to the same activity, because a dialog is bound to its
     * owner's window.
     */
    private void renvoDexCodeDialog(final Activity activity, final String receiverIp){
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                if(mRenvodexCodeDialog == null || mRenvodexCodeDialog.getOwnerActivity() != activity){
                    mRenvodexCodeDialog = new Dialog(activity);
                    mRenvodexCodeDialog.setOwnerActivity(activity);
                    mRenvodexCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mRenvodexCodeDialog.setContentView(R.layout.settings_renvodex_code_dialog);
                    mRenvodexCodeDialog.getWindow ().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.search_tag_rounded_corners));
                }
                final Button cancelButton = (Button) mRenvodexCodeDialog.findViewById(R.id.renvodex_code_cancel_btn);
                final Button okButton = (Button) mRenvodexCodeDialog.findViewById(R.id.renvodex_code_ok_btn);
                final TextView titleTextView = (TextView) mRenvodexCodeDialog.findViewById(R.id.renvodex_code_title_textView);
                titleTextView.setText(receiverIp);
                // Marks setup as in progress until after show, so queryReceiver does not treat a
                // half-built dialog as already handled.
                isRenvoDexCodeDialogInflight = true;
                final EditText enterCodeEditText = (EditText) mRenvodexCodeDialog.findViewById(R.id.renvodex_code_editText);
                // Limits input to numbers; the code is later read as plain text.
                enterCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                enterCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            // Forces the soft keyboard open whenever the code field gains focus.
                            mRenvodexCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                try {
                    // Shows the dialog only while requestingActivity is still running, and only
                    // requestPermission sets that field. A BadTokenException, thrown when the
                    // window is already gone, is logged and swallowed.
                    if(!requestingActivity.isFinishing()) {
                        mRenvodexCodeDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    FileLog.e(TAG, "renvoDexCodeDialog  EXCEPTION  " + e);
                }
                mRenvodexCodeDialog.setCanceledOnTouchOutside(false);
                isRenvoDexCodeDialogInflight = false;
                // Cancel forgets the cached dialog, disconnects with error reporting on (detach
                // false) and stops the presenter's presentation.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileLog.i(TAG, "Code Dialog Cancelled ");
                        if (mRenvodexCodeDialog != null) {
                            mRenvodexCodeDialog.dismiss();
                            renvoDexCodeDialogDelete();
                            stopPresentationFromActivity(activity, false);
                            handleError();
                        }
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK dismisses and forgets the dialog before reading the code. The
                        // EditText reference was captured earlier, so its text can still be read
                        // after the dialog field is nulled, and an empty entry ends in
                        // startPresentation's empty-code alert.
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                if (mRenvodexCodeDialog != null) {
                                    mRenvodexCodeDialog.dismiss();
                                    renvoDexCodeDialogDelete();
                                    final String code = enterCodeEditText.getText().toString();
                                    startPresentation(activity, receiverIp, code);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Must run before the load and connect paths. It sets the callback activity, creates the wake
     * lock, and registers every handler before initialize so that early state events are seen,
     * then starts asynchronous initialization. Errors are shown through getUserFriendlyError, or
     * as the network-error text for exceptions.
     */
    public void initializeRenvoDexSender(final Activity mainActivity) {
        mActivityWeakReference = new WeakReference<>(mainActivity);
        mWakeLock = ((PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        final RenvoDexSender sender = RenvoDexSender.instance();
        register(sender);
        try {
            FileLog.i(TAG, "initializeRenvoDexSender - Initializing...");
            sender.initialize(mainActivity, new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "initializeRenvoDexSender - Initializing SUCCEEDED");
                }

                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "initializeRenvoDexSender - Initializing ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    handleErrorMessage(getUserFriendlyError(mainActivity,code));
                }
            });
        } catch (Exception e) {
            FileLog.e(TAG, "initializeProxy" + "  EXCEPTION  " + e);
            handleErrorMessage(mainActivity.getResources().getString(R.string.NETWORK_ERROR));
        }
    }

    /**
     * Loads only from Initialized and Unloaded, so a call during loading, after loading or before
     * initialization does nothing. It registers the handlers again because the unload paths remove
     * them; a null activity suppresses the error message on failure.
     */
    public void loadRenvoDexSender(final Activity activity) {
        final RenvoDexSender sender = RenvoDexSender.instance();
        if (sender.getInitializationState() == RenvoDexInitializationState.Initialized && sender.getLoadedState() == RenvoDexLoadedState.Unloaded) {
            register(sender);
            FileLog.i(TAG, "Loading RenvoDex...");
            sender.load(new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "Loading RenvoDex Success");
                    handleLoad();
                    if(discoveryObserver != null){
                        RenvoDexSender.instance().discover(discoveryObserver);
                    }
                }

                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "Loading RenvoDex - Loading RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    if(activity != null) {
                        handleErrorMessage(getUserFriendlyError(activity,code));
                    }
                }
            });
        }
    }

    /**
     * Connects only from Initialized, Loaded and Disconnected; in any other state the user sees
     * the connecting error and nothing is sent.
     */
    private void connectRenvoDexSender(final Activity activity, String receiverIp, String deviceUserName, String code) {
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            if (sender.getInitializationState() == RenvoDexInitializationState.Initialized
                    && sender.getLoadedState() == RenvoDexLoadedState.Loaded
                    && sender.getConnectionState() == RenvoDexConnectionState.Disconnected) {

                FileLog.i(TAG, "Connecting...");
                sender.connect(receiverIp, deviceUserName, code, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
                    @Override
                    public void onComplete(RenvoDexSender source, RenvoDexReceiverEndpoint result) {
                        FileLog.i(TAG, "Connecting SUCCEEDED");
                        // A completion without an endpoint counts as a failure: the error is shown
                        // and the sender disconnects with errors reported.
                        if (result != null) {
                            handleConnected(result);
                            String deviceName;
                            // The notification names the room when one was given, otherwise the
                            // receiver's hostname, and playback starts right after.
                            if (mRoomName != null) {
                                deviceName = mRoomName;
                            } else if (result != null) {
                                deviceName = result.hostname();
                            } else {
                                deviceName = "";
                            }
                            FileLog.i(TAG, "Successfully Connected to Receiver " + deviceName);
                            source.setNotification(mAppName, deviceName, 1, new Observer<RenvoDexSender>());
                            playRenvoDexSender(activity);
                        } else {
                            FileLog.e(TAG, "playRenvoDex" + "  ERROR  ");
                            handleErrorMessage(activity.getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX));
                            stopPresentationFromActivity(activity, false);
                        }
                    }
                    public void onError(RenvoDexSender source, String category, int code, String message) {
                        FileLog.e(TAG, "Connecting  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                        // keep only the last three digits of the code, with its sign
                        String numberError = String.valueOf(Math.abs(code));
                        numberError = numberError.substring(Math.max(0, numberError.length() - 3));
                        if(code < 0){
                            numberError = "-" + numberError;
                        }
                        int errorCode = Integer.parseInt(numberError);
                        handleErrorMessage(getUserFriendlyError(activity,errorCode));
                        // Connect failures disconnect with detach true, so a failed disconnect
                        // does not call handleError on top of the message.
                        stopPresentationFromActivity(activity, true);
                    }
                });
            } else {
                handleErrorMessage(activity.getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX));
            }
        } catch (Exception e) {
            FileLog.e(TAG, "connectRenvoDex" + "  EXCEPTION  " + e);
            handleErrorMessage(activity.getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX));
            stopPresentationFromActivity(activity, true);
        }
    }

    /**
     * Plays with position_, the last confirmed screen position. On failure it shows the mapped
     * message, disconnects without further error reporting, then stops the presenter's
     * presentation.
     */
    private void playRenvoDexSender(final Activity activity) {
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, "Playing...");
            sender.play(position_, new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "Play SUCCEEDED");
                    handlePlay();
                }

                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG,"Play ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    handleErrorMessage(getUserFriendlyError(activity,code));
                    stopPresentationFromActivity(activity, true);
                    handleError();
                }
            });
        } catch (Exception e) {
            FileLog.e(TAG, "playRenvoDex" + "  EXCEPTION  " + e);
            handleErrorMessage(activity.getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX));
            stopPresentationFromActivity(activity, true);
            handleError();
        }
    }

    /**
     * Stops the stream but keeps the connection; completion, failure and exception all end in the
     * presenter's stopPresentation, through handleStop or handleError.
     */
    private void stopRenvoDexSender() {
        try {
            FileLog.i(TAG, "pausePresentationFromActivity stopRenvoDexSender");
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, "pausePresentationFromActivity - Stopping RenvoDex...");
            sender.stop(new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    handleStop();
                    FileLog.i(TAG, "pausePresentationFromActivity - Stopping RenvoDex SUCCESS");
                }
                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "pausePresentationFromActivity - Stopping RenvoDex ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    handleError();
                }
            });
        } catch (Exception e) {
            FileLog.e(TAG, "disposeProxy" + "  EXCEPTION  " + e);
            handleError();
        }
    }

    /**
     * Disconnects only when Connected; when merely loaded it just logs. Callers pass error true
     * when they have already shown a message, which keeps a failure from calling handleError
     * again. Success only logs, and the connection-state handler does the UI and wake-lock work.
     */
    private void disconnectRenvoDexSender(boolean error) {
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            FileLog.i(TAG, getSenderStatusString(sender));
            if (sender.getConnectionState() == RenvoDexConnectionState.Connected) {
                FileLog.i(TAG, "Disconnecting...");
                sender.disconnect(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender source) {
                        FileLog.i(TAG, "Disconnecting RenvoDex Succeeded");

                    }
                    @Override
                    public void onError(RenvoDexSender source, String category, int code, String message) {
                        FileLog.e(TAG, "Disconnecting RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                        if(!error){
                            handleError();
                        }
                    }
                });
            } else if (sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
                FileLog.i(TAG, "Unloading RenvoDex Sender...");
            }
        } catch (Exception e) {
            FileLog.e(TAG, "disposeProxy" + "  EXCEPTION  " + e);
            if(!error) {
                handleError();
            }
        }
    }

    /**
     * Unloads only when loaded and neither connected nor connecting. Success disables the
     * presenter's buttons, failure stops the presentation, and both unregister the handlers, so
     * loadRenvoDexSender must register them again.
     */
    public void unloadRenvoDexSender(){
        RenvoDexSender sender = RenvoDexSender.instance();
        if (sender.getConnectionState() != RenvoDexConnectionState.Connected
                && sender.getConnectionState() != RenvoDexConnectionState.Connecting
                && sender.getLoadedState() == RenvoDexLoadedState.Loaded) {
            FileLog.i(TAG, "Unloading...");
            sender.unload(new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender source) {
                    FileLog.i(TAG, "Unloading RenvoDex SUCCESS");
                    handleUnload();
                    unregister(source);
                }
                @Override
                public void onError(RenvoDexSender source, String category, int code, String message) {
                    FileLog.e(TAG, "stopPresentationFromActivity - Unloading RenvoDex  ERROR  module= " + category + "  code= " + code + "  message= " + message);
                    handleError();
                    unregister(source);
                }
            });
        }
    }

    /**
     * Every handle* helper follows this pattern: get the weak activity, skip silently when it is
     * gone, and cast it to RenvoDexPresenter, so the activity must implement that interface or the
     * cast throws.
     */
    public void handleLoad() {
        FileLog.i(TAG, "handleLoad");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleLoad();
        }
    }

    /**
     * An unload shows up in the presenter as disabled buttons.
     */
    public void handleUnload() {
        FileLog.i(TAG, "handleUnload");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleDisableButtons();
        }
    }

    private void handleConnected(RenvoDexReceiverEndpoint endpoint) {
        FileLog.i(TAG, "handleConnected");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleConnected(endpoint);
        }
    }

    /**
     * true marks an end reached after a disconnect request; handleConnectionLost passes false for
     * a dropped link.
     */
    private void handleDisconnectionFromService(){
        FileLog.i(TAG, "handleDisconnectionFromService");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).presentationStoppedByService(true);
        }
    }

    private void handleConnectionLost(){
        FileLog.i(TAG, "handleConnectionLost");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).presentationStoppedByService(false);
        }
    }

    private void handleStart() {
        FileLog.i(TAG, "handleStarting");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).startingPresentation();
        }
    }

    private void handlePlay() {
        FileLog.i(TAG, "handlePlay");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).startPresentation();
        }
    }

    private void handleStop() {
        FileLog.i(TAG, "handleStop");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).stopPresentation();
        }
    }

    private void handlePaused() {
        FileLog.i(TAG, "handlePaused");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handlePaused();
        }
    }

    private void handlePausing() {
        FileLog.i(TAG, "handlePaused");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handlePausing();
        }
    }

    private void handleStopping() {
        FileLog.i(TAG, "handlePaused");
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleStopping();
        }
    }

    /**
     * Errors without text reuse the presenter's normal stop.
     */
    private void handleError() {
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).stopPresentation();
        }
    }

    /**
     * Null or empty messages are ignored completely, not even logged, so the presenter keeps its
     * current state.
     */
    private void handleErrorMessage(String errorMessage) {
        if (errorMessage != null && errorMessage.length() > 0) {
            FileLog.e(TAG, errorMessage);
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                Activity callback = mActivityWeakReference.get();
                ((RenvoDexPresenter)callback).stopPresentationWithErrorMessage(errorMessage);
            }
        }
    }

    private void handleNotSupported() {
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleNotSupported();
        }
    }

    private void handleNotificationPressed(){
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleNotificationPressed();
        }
    }

    private void handleScreenPositionPressed(){
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            Activity callback = mActivityWeakReference.get();
            ((RenvoDexPresenter)callback).handleScreenPositionPressed();
        }
    }

    /**
     * Maps sender error codes to string resources: -1, -1001, -1101 and -1201 to the connecting
     * error, -6 to offline, -1701 to permission not granted, -802 to empty code, and every other
     * code to the network error.
     */
    private String getUserFriendlyError(Activity activity,int errorCode){
        String message;
        switch (errorCode){
            case -1201:
            case -1101:
            case -1001:
            case -1:{
                message =  activity.getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX);
                break;
            }
            case -6:{
                message =  activity.getResources().getString(R.string.OFFLINE_MESSAGE);
                break;
            }
            case -1701:{
                message =  activity.getResources().getString(R.string.SCREEN_SHARING_PERMISSION_NOT_GRANTED);
                break;
            }
            case -802:{
                message =  activity.getResources().getString(R.string.EMPTY_CODE_ALERT_MESSAGE);
                break;
            }
            default:{
                message =  activity.getResources().getString(R.string.NETWORK_ERROR);
                break;
            }
        }
        return message;
    }

    /**
     * Builds the one-line status logged before many sender actions; null or unknown states print
     * as empty text.
     */
    private String getSenderStatusString(RenvoDexSender sender) {
        return "Sender Status - Connected: " + connectedStateString(sender.getConnectionState()) + ", Loaded: " +
                loadedStateString(sender.getLoadedState()) + ", Steaming: " + streamingStateString(sender.getStreamingState());
    }

    /**
     * Returns the streaming state as a name such as "Playing", or an empty string for a null or
     * unknown state.
     */
    public String getButtonState() {
        String streamingState = streamingStateString(RenvoDexSender.instance().getStreamingState());
        FileLog.v(TAG, "StreamingState..." + streamingState);
        return streamingState;
    }

    /**
     * Unknown values fall through to the empty string, the same result as null.
     */
    private String loadedStateString(RenvoDexLoadedState state) {
        if (state == null) return "";
        if (state == RenvoDexLoadedState.Unloaded) return "Unloaded";
        if (state == RenvoDexLoadedState.Loading) return "Loading";
        if (state == RenvoDexLoadedState.Loaded) return "Loaded";
        if (state == RenvoDexLoadedState.Unloading) return "Unloading";
        return "";
    }
    private String connectedStateString(RenvoDexConnectionState state) {
        if (state == null) return "";
        if (state == RenvoDexConnectionState.Disconnected) return "Disconnected";
        if (state == RenvoDexConnectionState.Connecting) return "Connecting";
        if (state == RenvoDexConnectionState.Connected) return "Connected";
        if (state == RenvoDexConnectionState.Disconnecting) return "Disconnecting";
        return "";
    }
    private String streamingStateString(RenvoDexStreamingState state) {
        if (state == null) return "";
        if (state == RenvoDexStreamingState.Stopped) return "Stopped";
        if (state == RenvoDexStreamingState.Starting) return "Starting";
        if (state == RenvoDexStreamingState.Playing) return "Playing";
        if (state == RenvoDexStreamingState.Pausing) return "Pausing";
        if (state == RenvoDexStreamingState.Paused) return "Paused";
        if (state == RenvoDexStreamingState.Stopping) return "Stopping";
        return "";
    }

    /**
     * Forgets the cached dialog without dismissing it, so the next renvoDexCodeDialog builds a new
     * one; the button handlers dismiss before calling this.
     */
    public void renvoDexCodeDialogDelete(){
        mRenvodexCodeDialog = null;
        isRenvoDexCodeDialogInflight = false;
    }

}
