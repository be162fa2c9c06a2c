/*
 * Wraps one injected screen-sharing sender behind calls an activity can make: initialize, discover
 * or query receivers, connect and play, move the shared picture, and stop, disconnect, unload or
 * exit. initialize stores the activity weakly, creates a dim-screen wake lock and registers an
 * observer on each sender event used here. The sender then drives state back through those
 * observers, which log each change, forward the relevant ones to the single optional listener,
 * post status notifications and take or release the wake lock. A usual run is initialize, then
 * discoverReceivers or queryReceiver, then startPresentation, which connects and, on success,
 * starts playback at the stored screen position. The listener, activity reference, wake lock,
 * screen position and a busy flag are shared by the observers and the request methods, and thrown
 * exceptions become listener errors with code -1 or -501.
 */
package app.renvodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.util.Size;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardatix.renvodex.airmediawrapper.R;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.components.galsario.M360ReceiverEndpoint;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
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

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.res.ResultCallback;
import app.rpc.AirMediaMapper;
import device.info.RenvoDexServiceVersion;
import receiver.ConnectedReceiverInfo;
import device.info.CanvasSupport;

import app.prefs.AppLogger;
import logging.Logger2;

import kotlin.Lazy;
import org.koin.java.KoinJavaComponent;

public class RenvoDexManager {

    /**
     * Used as the log tag and as the wake-lock tag in initialize.
     */
    public static final String TAG = "AppRenvoDexManager";
    /**
     * Optional receiver of callbacks and errors; it may be null at any time, so every use checks
     * for null first. setListener and clearListener change it, and it starts out null.
     */
    public RenvoDexListener listener;

    /**
     * Held weakly so this manager does not keep a finished activity alive; get() can return null,
     * and the readers check for that before touching resources. initialize and
     * stopPresentationAndDetach replace it, and the exit paths set it to null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * True while a user-started screen-position change is in progress.
     * screenPositionPressedObserver sets it; screenPositionObserver and every outcome of
     * setScreenPosition clear it. Marked volatile so a write made on one callback thread is seen
     * by the next read on another; if nothing clears it, all later presses are ignored.
     */
    public volatile boolean screenPositionBusy;

    /**
     * Last position reported by the sender, starting at Fullscreen; startPlayback passes it to
     * play, so a resumed or newly connected stream keeps the same placement.
     */
    public RenvoDexScreenPosition screenPosition = RenvoDexScreenPosition.Fullscreen;
    /**
     * Resolved lazily through Koin; here it is only read for the stored user name in
     * startPresentation.
     */
    public final Lazy<AppLogger> settings;

    /**
     * The sender every request goes to, resolved through Koin on the first getValue() call rather
     * than in the constructor.
     */
    public final Lazy<RenvoDexSender> senderHolder;
    /**
     * Supplies combined status checks (ready to connect, loaded and idle, connected, playing) and
     * a readable status description for the logs.
     */
    public final Lazy<RenvoDexStatusHelper> senderStateHolder;
    /**
     * Null until initialize creates it, which is why every use checks for null. Wake locks count
     * acquires by default, so each acquire and release is guarded by isHeld to keep the count at
     * zero or one and to avoid releasing a lock that is not held.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Only sets up the lazy dependencies; no sender work happens until initialize is called.
     */
    public RenvoDexManager() {
        this.settings = KoinJavaComponent.inject(AppLogger.class);
        this.senderHolder = KoinJavaComponent.inject(RenvoDexSender.class);
        this.senderStateHolder = KoinJavaComponent.inject(RenvoDexStatusHelper.class);
        this.listener = null;
    }


    /**
     * Only logs permission changes. Each observer is kept in a final field so registerEvents and
     * unregisterEvents pass the very same instance, which lets the event remove it again.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexScreenCapturePermission oldState, RenvoDexScreenCapturePermission newState) {
            Logger2.error(TAG, "RenvoDex.event.screen-capture-permission  " + oldState + "  ==>  " + newState);
        }
    };

    /**
     * Turns the Loaded and Unloaded states into onLoaded and onUnloaded; any other new state is
     * only logged.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState> loadedStateObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexLoadedState oldState, RenvoDexLoadedState newState) {
            Logger2.error(TAG, "RenvoDex.event.loaded  " + oldState + "  ==>  " + newState);
            if (listener != null) {
                if (newState == RenvoDexLoadedState.Loaded) {
                    listener.onLoaded();
                } else if (newState == RenvoDexLoadedState.Unloaded) {
                    listener.onUnloaded();
                }
            }
        }
    };

    /**
     * Handles two ways of reaching Disconnected. An orderly disconnect (Disconnecting to
     * Disconnected) tells the listener onDisconnecting(true) and then onDisconnected and posts a
     * kind-1 notice, while a drop straight from Connected only reports onDisconnected and posts a
     * kind-2 notice. Every other transition is only logged.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState> connectionStateObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexConnectionState oldState, RenvoDexConnectionState newState) {
            Logger2.error(TAG, "RenvoDex.event.connection  " + oldState + "  ==>  " + newState);

            if (oldState == RenvoDexConnectionState.Disconnecting && newState == RenvoDexConnectionState.Disconnected) {
                // The session is over, so the screen no longer has to stay on; the isHeld check
                // skips the release when playback never took the lock.
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        Logger2.info(TAG, "Connection Lost -> Releasing screen lock");
                        wakeLock.release();
                    }
                }

                if (listener != null) {
                    listener.onDisconnecting(true);
                    listener.onDisconnected();
                }

                // The message text comes from a string resource and needs a live activity; when
                // the activity is gone the kind-1 notice is still posted, only without that
                // resource text.
                if (activityRef != null && activityRef.get() != null) {
                    String message = activityRef.get().getResources().getString(R.string.DISCONNECTED_RENVODEX);
                    sender.setNotification(getAppName(), message, 1, new Observer<RenvoDexSender>());
                } else {
                    sender.setNotification(getAppName(), "", 1, new Observer<RenvoDexSender>());
                }
            } else if (oldState == RenvoDexConnectionState.Connected && newState == RenvoDexConnectionState.Disconnected) {
                // Same release as the orderly case, because a dropped connection may arrive while
                // streaming still held the lock.
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        Logger2.info(TAG, "Connection Lost abruptly -> Releasing screen lock");
                        wakeLock.release();
                    }
                }

                if (listener != null) {
                    listener.onDisconnected();
                }
                // Unlike the orderly case, no notice is posted at all when the activity is gone.
                // With an activity, the connection-lost notice uses kind 2 and the press handler
                // is registered so that tapping it reaches listener.onUserPressedNotification.
                if (activityRef != null && activityRef.get() != null) {
                    String message = activityRef.get().getResources().getString(R.string.CONNECTION_LOST);
                    sender.setNotification(getAppName(), message, 2, new Observer<RenvoDexSender>());
                    sender.userPressedNotificationEvent().register(userPressedNotificationObserver);
                }
            }

        }
    };


    /**
     * Forwards streaming changes and ties the wake lock to them: Playing takes the lock and
     * Stopped releases it. Starting and Playing also notify the listener, while Stopping, Paused
     * and Pausing are only logged, so a paused stream keeps holding the lock.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState> streamingStateObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexStreamingState oldState, RenvoDexStreamingState newState) {
            Logger2.info(TAG, "streamingStateChangedHandler Current Time  ==> :::: " + Calendar.getInstance().getTime());
            Logger2.error(TAG, "RenvoDex.event.streaming  " + oldState + "  ==>  " + newState);
            // The listener hears about the stop before the lock is released; both happen on the
            // same event.
            if (newState == RenvoDexStreamingState.Stopped) {
                if (listener != null) {
                    listener.onStreamingStopped();
                }
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Stopped");
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        Logger2.info(TAG, "Stopping playing -> Releasing screen lock");
                        wakeLock.release();
                    }
                }
            } else if (newState == RenvoDexStreamingState.Stopping) {
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Stopping");
            } else if (newState == RenvoDexStreamingState.Paused) {
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Paused");
            } else if (newState == RenvoDexStreamingState.Pausing) {
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Pausing");
            } else if (newState == RenvoDexStreamingState.Starting) {
                if (listener != null) {
                    listener.onStreamingStarting();
                }
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Starting");
            } else if (newState == RenvoDexStreamingState.Playing) {
                if (listener != null) {
                    listener.onStreamingPlaying();
                }
                Logger2.info(TAG, "streamingStateChangedHandler ==> :::RenvoDex Playing");
                // keep the screen on while playing
                if (wakeLock != null) {
                    // Without this check a second Playing event would raise the lock's count to
                    // two, and the single release on Stopped would leave the screen held on.
                    if (!wakeLock.isHeld()) {
                        Logger2.info(TAG, "Starting playing -> Acquiring screen lock");
                        wakeLock.acquire();
                    }
                }
            }
        }
    };

    /**
     * Logs the preferred screen resolution change, adding a ratio string for each size built by
     * Common.toRatioString from its width and height.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, Size> screenResolutionObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size oldState, Size newState) {
            Logger2.error(TAG, "RenvoDex.event.preferred-resolution  " + oldState + " (" + Common.toRatioString(oldState.getWidth(), oldState.getHeight()) + ")  ==>  " + newState + " (" + Common.toRatioString(newState.getWidth(), newState.getHeight()) + ")");
        }
    };

    /**
     * Only logs the encoder format the sender prefers.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexEncoderFormat oldState, RenvoDexEncoderFormat newState) {
            Logger2.error(TAG, "RenvoDex.event.preferred-format  " + oldState + "  ==>  " + newState);
        }
    };

    /**
     * Logs the resolution agreed with the receiver, in the same form as screenResolutionObserver.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, Size> negotiatedResolutionObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size oldState, Size newState) {
            Logger2.error(TAG, "RenvoDex.event.negotiated-resolution  " + oldState + " (" + Common.toRatioString(oldState.getWidth(), oldState.getHeight()) + ")  ==>  " + newState + " (" + Common.toRatioString(newState.getWidth(), newState.getHeight()) + ")");
        }
    };

    /**
     * Only logs the encoder format agreed with the receiver.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexEncoderFormat oldState, RenvoDexEncoderFormat newState) {
            Logger2.error(TAG, "RenvoDex.event.negotiated-format  " + oldState + "  ==>  " + newState);
        }
    };

    /**
     * Stores the position the sender now reports, so the next startPlayback reuses it, and clears
     * the busy flag, which ends the press cycle begun in screenPositionPressedObserver.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition> screenPositionObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexScreenPosition oldState, RenvoDexScreenPosition newState) {
            Logger2.error(TAG, "RenvoDex.event.screen-position  " + oldState + "  ==>  " + newState);
            RenvoDexManager.this.screenPosition = newState;
            RenvoDexManager.this.screenPositionBusy = false;
        }
    };

    /**
     * Logs the receiver's own resolution with ratio strings, in the same form as the other size
     * observers.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, Size> receiverResolutionObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size oldState, Size newState) {
            Logger2.error(TAG, "RenvoDex.event.receiver-resolution  " + oldState + " (" + Common.toRatioString(oldState.getWidth(), oldState.getHeight()) + ")  ==>  " + newState + " (" + Common.toRatioString(newState.getWidth(), newState.getHeight()) + ")");
        }
    };

    /**
     * Only logs when the sender switches to another receiver endpoint.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint> receiverObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexReceiverEndpoint oldState, RenvoDexReceiverEndpoint newState) {
            Logger2.error(TAG, "RenvoDex.event.receiver  " + oldState + "  ==>  " + newState);
        }
    };

    /**
     * Logs only that a discovery event fired and ignores the list; callers get discovery results
     * through createDiscoveryCallback instead.
     */
    public final MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredObserver = new MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
        @Override
        public void onEvent(RenvoDexSender sender, List<RenvoDexReceiverEndpoint> receivers) {
            Logger2.error(TAG, "RenvoDex.event.discovered");
        }
    };

    /**
     * Logs quality changes at warn level; the integer is not interpreted here.
     */
    public final MulticastChangedDelegate.Observer<RenvoDexSender, Integer> qualityObserver = new MulticastChangedDelegate.Observer<RenvoDexSender, Integer>() {
        @Override
        public void onEvent(RenvoDexSender sender, Integer oldState, Integer newState) {
            Logger2.warn(TAG, "RenvoDex.event.quality  " + oldState + "  ==>  " + newState);
        }
    };

    /**
     * A dismiss request raised by the sender goes to disconnectWithNotice, which posts a notice
     * and disconnects non-silently, so any disconnect error reaches the listener.
     */
    public final MulticastDelegate.Observer<RenvoDexSender> userDismissObserver = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Logger2.warn(TAG, "RenvoDex.event.user.dismiss.request");
            disconnectWithNotice();
        }
    };

    /**
     * Relays notification taps to the listener; connectionStateObserver also registers it after a
     * lost connection.
     */
    public final MulticastDelegate.Observer<RenvoDexSender> userPressedNotificationObserver = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Logger2.warn(TAG, "RenvoDex.event.user.pressed.notification");
            if (listener != null) {
                listener.onUserPressedNotification();
            }
        }
    };

    /**
     * Relays taps on the canvas-session notification to the listener, doing nothing else.
     */
    public final MulticastDelegate.Observer<RenvoDexSender> canvasSessionNotificationObserver = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Logger2.warn(TAG, "RenvoDex.event.user.pressed.canvas.session.notification");
            if (listener != null) {
                listener.onUserPressedCanvasSessionNotification();
            }
        }
    };

    /**
     * Lets one position change run at a time. The first press sets screenPositionBusy and tells
     * the listener; further presses are dropped until screenPositionObserver or setScreenPosition
     * clears the flag. The flag is set even when no listener is attached, so with no listener
     * every later press is ignored.
     */
    public final MulticastDelegate.Observer<RenvoDexSender> screenPositionPressedObserver = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            if (!RenvoDexManager.this.screenPositionBusy) {
                RenvoDexManager.this.screenPositionBusy = true;
                Logger2.warn(TAG, "RenvoDex.event.user.pressed.screen.position");
                if (listener != null) {
                    listener.onUserPressedScreenPosition();
                }
            } else {
                Logger2.warn(TAG, "RenvoDex.event.user.pressed.screen.position ignored because busy");
            }
        }
    };


    /**
     * Registers each observer field on its matching sender event, seventeen in all, and adds a log
     * sink. initialize calls this before initializing the sender; unregisterEvents removes the
     * seventeen observers but not the log sink.
     */
    public void registerEvents() {
        Logger2.info(TAG, "Registering for RenvoDexSender events ...");
        senderHolder.getValue().screenCapturePermissionChangedEvent().register(screenCapturePermissionObserver);
        senderHolder.getValue().loadedStateChangedEvent().register(loadedStateObserver);
        senderHolder.getValue().connectionStateChangedEvent().register(connectionStateObserver);
        senderHolder.getValue().streamingStateChangedEvent().register(streamingStateObserver);
        senderHolder.getValue().screenResolutionChangedEvent().register(screenResolutionObserver);
        senderHolder.getValue().preferredFormatChangedEvent().register(preferredFormatObserver);
        senderHolder.getValue().negotiatedResolutionEvent().register(negotiatedResolutionObserver);
        senderHolder.getValue().negotiatedFormatEvent().register(negotiatedFormatObserver);
        senderHolder.getValue().screenPositionChangedEvent().register(screenPositionObserver);
        senderHolder.getValue().receiverResolutionChangedEvent().register(receiverResolutionObserver);
        senderHolder.getValue().receiverChangedEvent().register(receiverObserver);
        senderHolder.getValue().receiversDiscoveredEvent().register(receiversDiscoveredObserver);
        senderHolder.getValue().qualityChangedEvent().register(qualityObserver);
        senderHolder.getValue().userDismissRequestEvent().register(userDismissObserver);
        senderHolder.getValue().userPressedNotificationEvent().register(userPressedNotificationObserver);
        senderHolder.getValue().userPressedCanvasSessionNotificationEvent().register(canvasSessionNotificationObserver);
        senderHolder.getValue().userPressedScreenPositionEvent().register(screenPositionPressedObserver);

        // Add sender logs to app logger
        senderHolder.getValue().addLog(new RenvoDexSender.Log() {
            @Override
            public void entry(int level, String tag, String message) {
                // Maps the platform's Log priority constants to the matching Logger2 level,
                // keeping the sender's tag; VERBOSE and any unknown level fall through to verbose.
                // For example level Log.DEBUG (3) goes to Logger2.debug.
                switch (level) {
                    case Log.ERROR:
                        Logger2.error(tag, message);
                        break;
                    case Log.WARN:
                        Logger2.warn(tag, message);
                        break;
                    case Log.INFO:
                        Logger2.info(tag, message);
                        break;
                    case Log.DEBUG:
                        Logger2.debug(tag, message);
                        break;
                    case Log.VERBOSE:
                    default:
                        Logger2.verbose(tag, message);
                        break;
                }
            }
        });
    }

    /**
     * Hands the screen-capture result, the request code and data Intent from the activity result,
     * to the sender. The callback is called directly without a null check, getting true on
     * completion or the sender's module, code and message on error.
     */
    public void setScreenCapturePermission(int requestCode, Intent data, ResultCallback<Boolean> callback) {

        Log.i(TAG, "Setting ScreenCapturePermission ");

        senderHolder.getValue().setScreenCapturePermission(requestCode, data, new Observer<RenvoDexSender>() {
            @Override
            public void onComplete(RenvoDexSender sender) {
                super.onComplete(sender);
                Log.i(TAG, "Setting ScreenCapturePermission SUCCESS");
                callback.onComplete(true);
            }

            @Override
            public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                Logger2.error(TAG, "Setting ScreenCapturePermission onError: " + module + " Error message: " + errorMessage + " Error code: " + errorCode);
                callback.onError(module, errorCode, errorMessage);
            }
        });
    }

    /**
     * Maps 0 to 4 onto Fullscreen, UpperLeft, UpperRight, LowerLeft and LowerRight. Any other
     * number, such as 5 or -1, leaves the Fullscreen default in place.
     */
    public void setScreenPosition(int screenPositionNumber) {
        Logger2.info(TAG, "Setting screen position ");

        RenvoDexScreenPosition newScreenPosition = RenvoDexScreenPosition.Fullscreen;
        if (screenPositionNumber == 0) {
            newScreenPosition = RenvoDexScreenPosition.Fullscreen;
        } else if (screenPositionNumber == 1) {
            newScreenPosition = RenvoDexScreenPosition.UpperLeft;
        } else if (screenPositionNumber == 2) {
            newScreenPosition = RenvoDexScreenPosition.UpperRight;
        } else if (screenPositionNumber == 3) {
            newScreenPosition = RenvoDexScreenPosition.LowerLeft;
        } else if (screenPositionNumber == 4) {
            newScreenPosition = RenvoDexScreenPosition.LowerRight;
        }

        // Success, a reported error and a thrown exception each clear screenPositionBusy, so the
        // next press is accepted even if the sender never raises a position-changed event.
        try {
            Logger2.info(TAG, "setScreenPosition - Setting Screen Position...");
            senderHolder.getValue()
                    .setScreenPosition(newScreenPosition, new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.info(TAG, "setScreenPosition - Setting Screen Position SUCCEEDED");
                            screenPositionBusy = false;
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                            Logger2.error(TAG, "setScreenPosition - Setting Screen Position ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            screenPositionBusy = false;
                        }
                    });
        } catch (Exception e) {
            Logger2.error(TAG, "setting screen position  exception");
            screenPositionBusy = false;
        }
    }

    /**
     * Only stops streaming through stopSender; no disconnect is requested here.
     */
    public void pause() {
        stopSender();
    }

    /**
     * Starts playback again at the stored screenPosition, through the same path used after
     * connecting.
     */
    public void resume() {
        startPlayback();
    }

    public void setListener(RenvoDexListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Takes the sender name from the "userName" setting, and a null or empty value falls back to a
     * fixed default name. The address and passcode go to connectSender unchanged, which then
     * connects and plays.
     */
    public void startPresentation(String ipAddress, String passcode) {
        Logger2.info(TAG, "Starting Presentation: " + ipAddress);
        String senderNameWithRenvoDex = settings.getValue().getString("userName");
        if (senderNameWithRenvoDex == null || senderNameWithRenvoDex.isEmpty()) {
            senderNameWithRenvoDex = "Gardatix_RenvoDex";
        }
        Logger2.info(TAG, "UserName ->" + senderNameWithRenvoDex);
        connectSender(ipAddress, senderNameWithRenvoDex, passcode);
    }

    public RenvoDexScreenPosition getScreenPosition() {
        return screenPosition;
    }

    /**
     * Posts a kind-1 notice first, then disconnects non-silently so that failures still reach the
     * listener.
     */
    public void disconnectWithNotice() {
        senderHolder.getValue().setNotification(getAppName(), "Disconnected", 1, new Observer<RenvoDexSender>());
        disconnect(false);
    }

    /**
     * Asks the sender to stop streaming. A failure reported by the sender reaches the listener
     * with the sender's code, while an exception thrown by the call itself is reported with -501.
     */
    public void stopSender() {
        try {
            senderHolder.getValue().stop(
                    new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.debug(TAG, "pausePresentationFromActivity - Stopping RenvoDex SUCCESS");
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage)
                        {
                            Logger2.error(TAG, "pausePresentationFromActivity - Stopping RenvoDex ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            if (listener != null) {
                                listener.onError(errorMessage, errorCode);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Logger2.error(TAG, "disposeProxy  EXCEPTION  " + e);
            if (listener != null) {
                listener.onError(e.getMessage(), -501);
            }
        }
    }

    /**
     * Returns the LiveData at once; it gets a value only when the sender answers with an endpoint.
     * A null endpoint reports "Query Failed" with code 0, a sender error forwards its code and a
     * thrown exception uses -1, and in all three cases the LiveData stays without a value.
     */
    public LiveData<CanvasSupport> queryReceiver(String ipAddress) {
        final MutableLiveData<CanvasSupport> liveData = new MutableLiveData<>();
        // Starts as a placeholder holding the queried address; it is posted only after every field
        // has been filled from the answer.
        final CanvasSupport endpoint = new CanvasSupport(ipAddress, "", false, false, 0);
        try {
            Logger2.info(TAG, "queryReceiver - querying... for address " + ipAddress);
            senderHolder.getValue().queryReceiver(ipAddress, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
                @Override
                public void onComplete(RenvoDexSender sender, RenvoDexReceiverEndpoint renvoDexReceiverEndpoint) {
                    if (renvoDexReceiverEndpoint != null) {
                        Logger2.info(TAG, "queryReceiver - querying complete. Received endpoint is : " + renvoDexReceiverEndpoint);
                        // Only the one endpoint subtype checked below carries a product id; other
                        // endpoint types keep 0, which means no canvas support.
                        int productId = 0;
                        if (renvoDexReceiverEndpoint instanceof M360ReceiverEndpoint) {
                            productId = ((M360ReceiverEndpoint) renvoDexReceiverEndpoint).airplay.getProductId();
                        }
                        endpoint.setProductId(productId);
                        endpoint.setIpAddress(renvoDexReceiverEndpoint.address());
                        endpoint.setHostName(renvoDexReceiverEndpoint.hostname());
                        endpoint.setLoginRequired(renvoDexReceiverEndpoint.isLoginRequired());
                        // Example: product id 0x20000 has bit 17 set, so canvas support is true,
                        // while 0x10000 gives false. The zero test returns false without calling
                        // isCanvasSupported, which would also give false but would log.
                        endpoint.setCanvasSupport(productId == 0x0000 ? false : isCanvasSupported(productId));
                        // postValue may be called from any thread; LiveData then hands the value
                        // to its observers on the main thread.
                        liveData.postValue(endpoint);
                    } else {
                        Logger2.info(TAG, "queryReceiver - query ERROR for address " + ipAddress);
                        if (listener != null) {
                            listener.onError("Query Failed", 0);
                        }
                    }
                }

                @Override
                public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                    Logger2.error(TAG, "queryReceiver - query ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                    if (listener != null) {
                        listener.onError(errorMessage, errorCode);
                    }
                }
            });

        } catch (Exception e) {
            Logger2.error(TAG, "connectRenvoDex  EXCEPTION  " + e);
            if (listener != null) {
                listener.onError(e.getMessage(), -1);
            }
        }
        return liveData;
    }

    /**
     * Logs the sender version, then maps each library entry through the mapper in array order; an
     * empty array gives an empty list.
     */
    public List<RenvoDexServiceVersion> getLibraryVersions() {
        Logger2.debug(TAG, "RenvoDex.Sender  version= " + senderHolder.getValue().getVersion());
        RenvoDexLibrary[] libs = senderHolder.getValue().getLibraryVersions();
        List<RenvoDexServiceVersion> libraryVersions = new ArrayList<>();
        for (RenvoDexLibrary lib : libs) {
            libraryVersions.add(AirMediaMapper.toLibraryVersion(lib));
        }

        return libraryVersions;
    }


    /**
     * Discovers receivers, loading the sender first when it is not Loaded. Both routes use
     * createDiscoveryCallback, so the callback always gets the same filtered list. If loading
     * fails, only the listener hears about it and this callback is never called.
     */
    public void discoverReceivers(ResultCallback<List<ConnectedReceiverInfo>> callback) {
        Log.i(TAG, "Discovering receivers ");

        // A new helper is built here only for one debug status line, apart from the injected
        // senderStateHolder.
        RenvoDexStatusHelper renvoDexStatusHelper = new RenvoDexStatusHelper();
        Log.d(TAG, renvoDexStatusHelper.describeStatus());

        if (senderHolder.getValue().getLoadedState() == RenvoDexLoadedState.Loaded) {
            Log.i(TAG, "Discovering... SenderState is Loaded.");
            senderHolder.getValue().discover(createDiscoveryCallback(callback));
        } else {
            Log.i(TAG, "Discovering... SenderState is not loaded -> Loag sender first !!");
            loadAndDiscover(createDiscoveryCallback(callback));
        }

    }

    // The sender's discovery is one request that completes by itself: there is no search left to stop.
    public void stopDiscovery() {
        Logger2.info(TAG, "Stop discovering receivers");
    }

    /**
     * The lint suppression covers the plain tag passed to newWakeLock.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initialize(Activity activity) {
        activityRef = new WeakReference<>(activity);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held; here it is only
        // created, and streamingStateObserver acquires it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        registerEvents();
        // Initialization errors reported by the sender go to the listener with its code; an
        // exception thrown by the call itself is reported with -501.
        try {
            Logger2.info(TAG, "initializeRenvoDexSender - Initializing...");
            senderHolder.getValue()
                    .initialize(activity, new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.info(TAG, "initializeRenvoDexSender - Initializing SUCCEEDED");
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                            Logger2.error(TAG, "initializeRenvoDexSender - Initializing ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            if (listener != null) {
                                listener.onError(errorMessage, errorCode);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger2.error(TAG, "initializeProxy  EXCEPTION  " + e);
            if (listener != null) {
                listener.onError(e.getMessage(), -501);
            }
        }
    }

    /**
     * Loads the sender and tells the optional callback the outcome; unlike loadAndDiscover, a load
     * error never reaches the listener.
     */
    public void loadSender(@Nullable ResultCallback<Boolean> callback) {
        Logger2.info(TAG, "Load RenvoDexSender...");
        senderHolder.getValue()
                .load(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender sender) {
                        Logger2.info(TAG, "Load RenvoDexSender SUCCESS");
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }

                    @Override
                    public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                        Logger2.error(TAG, "Load RenvoDexSender ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                        if (callback != null) {
                            callback.onError(module, errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Counterpart of loadSender: unloads and reports to the optional callback only. Unlike
     * unloadIfLoaded, it neither checks the state first nor unregisters the observers.
     */
    public void unloadSender(@Nullable ResultCallback<Boolean> callback) {
        Logger2.info(TAG, "Unload RenvoDexSender...");
        senderHolder.getValue()
                .unload(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender sender) {
                        Logger2.info(TAG, "Unload RenvoDexSender SUCCESS");
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }

                    @Override
                    public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                        Logger2.error(TAG, "Unload RenvoDexSender ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                        if (callback != null) {
                            callback.onError(module, errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Plays at the current screenPosition. Called after a successful connect and by resume; sender
     * errors forward their code, and a thrown exception is reported with -1.
     */
    public void startPlayback() {
        try {
            Logger2.info(TAG, "Playing...");
            senderHolder.getValue()
                    .play(getScreenPosition(), new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.debug(TAG, "Play SUCCEEDED");
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                            Logger2.error(TAG, "Play ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            if (listener != null) {
                                listener.onError(errorMessage, errorCode);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger2.error(TAG, "playRenvoDex  EXCEPTION  " + e);
            if (listener != null) {
                listener.onError(e.getMessage(), -1);
            }
        }
    }

    /**
     * Loads the sender, then starts discovery with the given callback once loading completes. A
     * null callback means load only, and a load error goes to the listener, never to the callback.
     */
    public final void loadAndDiscover(final ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> callback) {
        senderHolder.getValue()
                .load(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender sender) {
                        Logger2.debug(TAG, "Loading RenvoDex Success");
                        if (callback != null) {
                            senderHolder.getValue().discover(callback);
                        }
                    }

                    @Override
                    public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                        Logger2.error(TAG, "Loading RenvoDex - Loading RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                        if (listener != null) {
                            listener.onError(errorMessage, errorCode);
                        }
                    }
                });
    }

    /**
     * Acts only when the status helper reports the sender loaded and idle; otherwise nothing
     * happens and the observers stay registered. After the unload, whether it succeeds or fails,
     * the observers are removed.
     */
    public final void unloadIfLoaded() {
        if (senderStateHolder.getValue().isLoadedAndIdle()) {
            Logger2.info(TAG, "Unloading...");
            senderHolder.getValue()
                    .unload(new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.info(TAG, "Unloading RenvoDex SUCCESS");
                            unregisterEvents();
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                            Logger2.error(TAG, "Unloading RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            if (listener != null) {
                                listener.onError(errorMessage, errorCode);
                            }
                            unregisterEvents();
                        }
                    });
        }
    }

    /**
     * When the sender is connected and playing, this hands off to stopAndExit; otherwise it
     * destroys the sender with a 30-second timeout and blocks the calling thread for 240 ms.
     * unregisterEvents runs afterwards whenever the process is still alive.
     */
    public void shutdown() {
        if (senderStateHolder.getValue().isConnected() && senderStateHolder.getValue().isPlaying()) {
            stopAndExit();
        } else {
            senderHolder.getValue().destroy(TimeSpan.fromSeconds(30.0));
            try {
                Thread.sleep(240L);
            } catch (Exception e) {
                Logger2.error(TAG, "" + e.getMessage());
            }
        }
        unregisterEvents();
    }

    /**
     * Removes the exact observer instances that registerEvents added, one per event, so it only
     * works when those same final fields are passed.
     */
    public void unregisterEvents() {
        Logger2.info(TAG, "UnRegistering for RenvoDexSender events ...");
        senderHolder.getValue().screenCapturePermissionChangedEvent().unregister(screenCapturePermissionObserver);
        senderHolder.getValue().loadedStateChangedEvent().unregister(loadedStateObserver);
        senderHolder.getValue().connectionStateChangedEvent().unregister(connectionStateObserver);
        senderHolder.getValue().streamingStateChangedEvent().unregister(streamingStateObserver);
        senderHolder.getValue().screenResolutionChangedEvent().unregister(screenResolutionObserver);
        senderHolder.getValue().preferredFormatChangedEvent().unregister(preferredFormatObserver);
        senderHolder.getValue().negotiatedResolutionEvent().unregister(negotiatedResolutionObserver);
        senderHolder.getValue().negotiatedFormatEvent().unregister(negotiatedFormatObserver);
        senderHolder.getValue().screenPositionChangedEvent().unregister(screenPositionObserver);
        senderHolder.getValue().receiverResolutionChangedEvent().unregister(receiverResolutionObserver);
        senderHolder.getValue().receiverChangedEvent().unregister(receiverObserver);
        senderHolder.getValue().receiversDiscoveredEvent().unregister(receiversDiscoveredObserver);
        senderHolder.getValue().qualityChangedEvent().unregister(qualityObserver);
        senderHolder.getValue().userDismissRequestEvent().unregister(userDismissObserver);
        senderHolder.getValue().userPressedNotificationEvent().unregister(userPressedNotificationObserver);
        senderHolder.getValue().userPressedCanvasSessionNotificationEvent().unregister(canvasSessionNotificationObserver);
        senderHolder.getValue().userPressedScreenPositionEvent().unregister(screenPositionPressedObserver);
    }

    /**
     * Bit 17 of the product id marks canvas support. Example: 0x20000 returns true, 0x1FFFF
     * returns false.
     */
    public final boolean isCanvasSupported(int productId) {
        final boolean canvasSupport = isBitSet(17, productId);
        Logger2.debug(TAG, "isCanvasSupport ->" + canvasSupport);
        return canvasSupport;
    }

    /**
     * Bit 31 marks whether a canvas passcode is required; since that is the sign bit, any negative
     * product id returns true.
     */
    public final boolean isCanvasPassCodeRequired(int productId) {
        final boolean canvasPassCodeRequired = isBitSet(31, productId);
        Logger2.debug(TAG, "isCanvasDevicePassCodeRequired ->" + canvasPassCodeRequired);
        return canvasPassCodeRequired;
    }

    /**
     * Shifts the id right by index and keeps the lowest bit, so val is 0 or 1. Example: index 17
     * and id 0x30000 give 0x30000 >> 17 = 1, and 1 & 1 = 1, so true. For index 31 the shift copies
     * the sign bit, but the mask still leaves 0 or 1.
     */
    public final boolean isBitSet(int index, int productId) {
        int val = ((productId >> index) & 0x01);
        Logger2.debug(TAG, "Bit position result :::" + val);
        boolean answer = false;
        if (val > 0) {
            answer = true;
        }
        return answer;
    }

    /**
     * Connects only when the status helper reports the sender ready; otherwise the listener gets
     * -1 with a fixed message and nothing is sent. A sender error or thrown exception is reported
     * once and followed by a silent disconnect, so a failing disconnect does not add a second
     * report.
     */
    public final void connectSender(String ipAddress, String senderName, String passcode) {
        try {
            if (senderStateHolder.getValue().isReadyToConnect()) {
                Logger2.info(TAG, "connectRenvoDexSender Connecting to RenvoDexSender ...");

                senderHolder.getValue()
                        .connect(ipAddress, senderName, passcode, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
                            @Override
                            public void onComplete(RenvoDexSender sender, RenvoDexReceiverEndpoint receiverEndpoint) {
                                Logger2.info(TAG, "connectRenvoDexSender Connecting SUCCEEDED");
                                // A completed connect without an endpoint counts as a failure: the
                                // listener gets -1 and stopPresentation(false) runs non-silently,
                                // so disconnect errors also reach it.
                                if (receiverEndpoint != null) {
                                    if (listener != null) {
                                        listener.onConnected(AirMediaMapper.toReceiver(receiverEndpoint));
                                    }

                                    String connectedName = receiverEndpoint.hostname();
                                    Logger2.info(TAG, "connectRenvoDexSender Successfully Connected to Receiver " + connectedName);
                                    // The kind-1 notice shows the connected receiver's host name;
                                    // playback starts right after, at the stored screen position.
                                    sender.setNotification(getAppName(), connectedName, 1, new Observer<RenvoDexSender>());
                                    startPlayback();
                                } else {
                                    Logger2.error(TAG, "connectRenvoDexSender playRenvoDex  ERROR");
                                    if (listener != null) {
                                        listener.onError("There was a problem connecting to the RenvoDex® receiver.", -1);
                                    }
                                    stopPresentation(false);
                                }
                            }

                            @Override
                            public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                                Logger2.error(TAG, "connectRenvoDexSender Connecting  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                                if (listener != null) {
                                    listener.onError(errorMessage, errorCode);
                                }
                                stopPresentation(true);
                            }
                        });
            } else {
                Logger2.error(TAG, "connectRenvoDexSender Sender not ready to connect");
                if (listener != null) {
                    listener.onError("There was a problem connecting to the RenvoDex® receiver.", -1);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "connectRenvoDexSender  EXCEPTION  " + e);
            if (listener != null) {
                listener.onError(e.getMessage(), -1);
            }
            stopPresentation(true);
        }
    }

    /**
     * isSilent hides failures from the listener, both the ones reported by the sender and
     * exceptions thrown by the call, with the latter reported as -501 when not silent. Logging
     * always happens either way.
     */
    public final void disconnect(boolean isSilent) {
        try {
            Logger2.info(TAG, senderStateHolder.getValue().describeStatus());
            Logger2.info(TAG, "zzzz Disconnecting RenvoDex ...");
            senderHolder.getValue()
                    .disconnect(new Observer<RenvoDexSender>() {
                        @Override
                        public void onComplete(RenvoDexSender sender) {
                            Logger2.info(TAG, "Disconnecting RenvoDex Succeeded");
                        }

                        @Override
                        public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage)
                        {
                            Logger2.error(TAG, "Disconnecting RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                            if (!isSilent) {
                                if (listener != null) {
                                    listener.onError(errorMessage, errorCode);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Logger2.error(TAG, "disposeProxy  EXCEPTION  " + e);
            if (!isSilent) {
                if (listener != null) {
                    listener.onError(e.getMessage(), -501);
                }
            }
        }
    }


    /**
     * Only logs and calls disconnect with the same silence flag.
     */
    public void stopPresentation(boolean isSilent) {
        Logger2.info(TAG, "Stop Presentation From Activity");
        disconnect(isSilent);
    }

    /**
     * Ends the session and the process. A non-null activity replaces activityRef first. When
     * connected, it disconnects and, on success or failure, clears the activity, releases the
     * lock, destroys the sender with a 30-second timeout and kills its own process; only the
     * success path first sleeps 240 ms. When only loaded, it kills the process without destroying
     * the sender. In any other state it returns and the process keeps running.
     */
    public void stopPresentationAndDetach(Activity activity) {
        Logger2.info(TAG, "Stopping Presentation and detaching");
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
        try {
            Logger2.info(TAG, senderStateHolder.getValue().describeStatus());

            if (senderHolder.getValue().getConnectionState() == RenvoDexConnectionState.Connected) {
                Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Disconnecting...");
                senderHolder.getValue().disconnect(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender sender) {
                        Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex SUCCESS");

                        Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                        activityRef = null;
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }

                        senderHolder.getValue().destroy(TimeSpan.fromSeconds(30.0));
                        try {
                            Thread.sleep(240L);
                        } catch (Exception e) {
                            Logger2.info(TAG, "stopPresentationAndDetachMainActivity ::::" + e.getMessage());
                        }
                        // killProcess on the app's own pid ends the process; System.exit(1)
                        // follows as a second way to end it.
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(1);
                    }

                    @Override
                    public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                        Logger2.error(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                        activityRef = null;
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                        sender.destroy(TimeSpan.fromSeconds(30.0));
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(1);
                    }
                });
            } else if (senderHolder.getValue().getLoadedState() == RenvoDexLoadedState.Loaded) {
                Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                activityRef = null;
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                System.exit(1);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "disposeProxy  EXCEPTION  " + e);
        }
    }

    /**
     * Makes the same decision as stopPresentationAndDetach but ends with System.exit(1) only, and
     * the connected branch leaves activityRef set. Its success path destroys the sender and sleeps
     * 240 ms, while its error path exits without destroying. shutdown calls it when the sender is
     * connected and playing.
     */
    public void stopAndExit() {
        Logger2.info(TAG, "Stopping Presentation and detaching");

        try {
            Logger2.info(TAG, senderStateHolder.getValue().describeStatus());

            if (senderHolder.getValue().getConnectionState() == RenvoDexConnectionState.Connected) {
                Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Disconnecting...");
                senderHolder.getValue().disconnect(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender sender) {
                        Logger2.debug(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex SUCCESS");

                        Logger2.debug(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                        sender.destroy(TimeSpan.fromSeconds(30.0));
                        try {
                            Thread.sleep(240L);
                        } catch (Exception e) {
                            Logger2.info(TAG, "stopPresentationAndDetachMainActivity ::::" + e.getMessage());
                        }
                        System.exit(1);
                    }

                    @Override
                    public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                        Logger2.error(TAG, "stopPresentationAndDetachMainActivity - Disconnecting RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }

                        System.exit(1);
                    }
                });
            } else if (senderHolder.getValue().getLoadedState() == RenvoDexLoadedState.Loaded) {
                Logger2.info(TAG, "stopPresentationAndDetachMainActivity - Unloading RenvoDex Sender...");
                activityRef = null;
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                System.exit(1);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "disposeProxy  EXCEPTION  " + e);
        } finally {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Keeps only endpoints whose version is non-null and non-empty and converts each through the
     * mapper; a conversion that throws skips that one endpoint. Example: three endpoints, one with
     * no version and one the mapper rejects, yield a list of one. An empty result is still
     * delivered, and errors are passed on unchanged.
     */
    public final ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>> createDiscoveryCallback(final ResultCallback<List<ConnectedReceiverInfo>> callback) {
        return new ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
            @Override
            public void onComplete(RenvoDexSender sender, List<RenvoDexReceiverEndpoint> receiverEndPoints) {
                Logger2.debug(TAG, "onComplete Discovered Device Count " + receiverEndPoints.size());
                List<ConnectedReceiverInfo> endpoints = new ArrayList<>();
                for (RenvoDexReceiverEndpoint endpoint : receiverEndPoints) {
                    Logger2.debug(TAG, "onComplete Discovered Device Details " + endpoint.toJson());
                    if (endpoint.version() != null && !endpoint.version().isEmpty()) {
                        try {
                            Logger2.debug(TAG, "onComplete try convert to domain endpoint " + endpoint.toJson());
                            endpoints.add(AirMediaMapper.toReceiver(endpoint));
                        } catch (Exception ex) {
                            Logger2.error(TAG, "onComplete invalid device : " + endpoint.toJson());
                        }
                    }
                }
                callback.onComplete(endpoints);
            }

            @Override
            public void onError(RenvoDexSender sender, String module, int errorCode, String errorMessage) {
                Logger2.info(TAG, "Discovering devices onError: " + module + " Error message: " + errorMessage + " Error code: " + errorCode);
                callback.onError(module, errorCode, errorMessage);
            }
        };
    }


    /**
     * Provides the notification title: the app_name resource while the activity is alive,
     * otherwise a fixed fallback name.
     */
    public String getAppName() {
        if (activityRef != null && activityRef.get() != null) {
            String appName = activityRef.get().getResources().getString(R.string.app_name);
            return appName;
        }
        return "Gardatix RenvoDex";
    }

}
