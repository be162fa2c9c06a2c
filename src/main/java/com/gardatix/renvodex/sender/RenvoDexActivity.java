/*
 * An Android activity that drives the screen-casting sender singleton,
 * `RenvoDexSender.instance()`, as a panel of buttons, text fields and a status line. Button
 * handlers read any inputs on the UI thread and post the sender call to the background handler
 * `tasks_`, passing observers for the results. State changes come back through the event handlers
 * that `register` attaches. These log the change, refresh button enablement through
 * `updateButtons`, and post notification text. The UI helpers `set`, `enable` and `clearFocus` act
 * directly on the main looper and otherwise hop there with `runOnUiThread`. `onCreate` must run
 * `load` before any button posts work, and `onDestroy` detaches the handlers before unloading the
 * sender.
 */
package com.gardatix.renvodex.sender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.utilities.TaskHandler;
import com.gardatix.renvodex.utilities.ThreadTaskHandler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastChangedDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the UI side only; all casting state lives in the sender singleton, and this class keeps
 * just three flags that `updateButtonsTask` combines with the sender's states.
 */
public class RenvoDexActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag passed to every `Common.Logging` call in this class.
     */
    private final static String TAG = "RenvoDex.App" ;
    /**
     * Passed to `startActivityForResult` when asking for screen capture, and matched in
     * `onActivityResult` to route that result to `onScreenCastActivityResult`.
     */
    private static final int SCREEN_CAST_REQUEST_CODE = 1;

    /**
     * Background handler thread created in `load`; most button actions and the follow-up work of
     * sender events are posted here, so sender calls run off the UI thread. It stays null until
     * `load` has run from `onCreate`.
     */
    private TaskHandler tasks_;

    /**
     * Fires `updateTime` once a second; `loadUi` cancels any previous timer before creating this
     * one, and `unloadUi` cancels and clears it.
     */
    private Timer updateTimer_;

    /**
     * Clock view looked up in `loadUi` and written by `updateTime` from the timer thread.
     */
    private TextView textTime_;

    /**
     * True from the moment the system capture dialog is requested until its result is handled.
     * While set, the permission button stays disabled, so the dialog cannot be requested twice.
     */
    public boolean isRequestingScreenCapturePermission_ = false;

    /**
     * True while a `setScreenPosition` call waits for its observer; while set, `updateButtonsTask`
     * disables all five layout buttons.
     */
    public boolean isUpdatingScreenPosition_ = false;
    /**
     * Last known screen position. It is written by the position event handler and on each
     * `updateButtonsTask`, and read by `onPlayClicked` at click time.
     */
    public RenvoDexScreenPosition position_ = RenvoDexScreenPosition.Fullscreen;

    ////////////////////////////////////////////////////////////////////////////
    //  Event Handlers  ////////////////////////////////////////////////////////

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission> screenCapturePermissionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenCapturePermission>() {
        // Play, Pause, Stop and the permission button all depend on whether capture permission is
        // Acquired, so a permission change only needs a button refresh.
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexScreenCapturePermission value, RenvoDexScreenCapturePermission newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.screen-capture-permission  " + value + "  ==>  " + newValue);
            updateButtons();
        }
    };

    /**
     * Refreshes buttons, logs the sender version and each library entry once loading reaches
     * Loaded, then posts a notification update to the background thread.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState> loadedStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexLoadedState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexLoadedState value, RenvoDexLoadedState newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.loaded  " + value + "  ==>  " + newValue);
            updateButtons();
            if ((newValue == RenvoDexLoadedState.Loaded)) {
                Common.Logging.w(TAG, "RenvoDex.Sender  version= " + sender.getVersion());
                RenvoDexLibrary[] renvoDexLibraryVersions = sender.getLibraryVersions();
                for (RenvoDexLibrary renvoDexLibraryVersion : renvoDexLibraryVersions) {
                    Common.Logging.w(TAG, "RenvoDex.Sender  " + renvoDexLibraryVersion);
                }
            }
            // The posted task re-reads the loaded state from the singleton when it runs instead of
            // using `newValue`, so it reflects whatever state is current at that moment.
            tasks_.post(new Runnable() {
                @Override
                public void run() {
                    //  Update Notification dialog
                    RenvoDexSender sender = RenvoDexSender.instance();
                    switch (sender.getLoadedState())
                    {
                        // Only the Loaded state sets a notification; every other loaded state
                        // leaves the notification unchanged.
                        case Loaded:
                            sender.setNotification("RenvoDex Loaded", "Loaded and Ready!", new Observer<RenvoDexSender>());
                            break;
                    }
                }
            });
        }
    };

    /**
     * Refreshes buttons, then on the background thread updates the notification and locks or
     * unlocks the receiver and code fields to match the connection.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState> connectionStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexConnectionState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexConnectionState value, RenvoDexConnectionState newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.connection  " + value + "  ==>  " + newValue);
            updateButtons();
            tasks_.post(new Runnable() {
                @Override
                public void run() {
                    //  Updates the Notification dialog and the receiver/code inputs
                    RenvoDexSender sender = RenvoDexSender.instance();
                    // Read when the task runs, so it is the receiver the sender holds at that
                    // moment, not the one from the event.
                    RenvoDexReceiverEndpoint endpoint = sender.getReceiver();
                    switch (sender.getConnectionState())
                    {
                        // While connected, the receiver and code fields lose focus and are
                        // disabled, so the values used for the current connection cannot be
                        // edited.
                        case Connected:
                            sender.setNotification("RenvoDex Connected", "Connected to " + endpoint.hostname() + " (" + endpoint.address() + ")", new Observer<RenvoDexSender>());
                            clearFocus(R.id.contentReceiverText);
                            clearFocus(R.id.contentCodeText);
                            enable(R.id.contentReceiverText, false);
                            enable(R.id.contentCodeText, false);
                            break;

                        // Re-enables both input fields for the next connection. The notification
                        // changes only while the sender is still Loaded, with fixed fallback text
                        // when no receiver endpoint is known.
                        case Disconnected:
                            enable(R.id.contentReceiverText, true);
                            enable(R.id.contentCodeText, true);
                            if (sender.getLoadedState() == RenvoDexLoadedState.Loaded)
                                sender.setNotification("RenvoDex Disconnected", (endpoint != null) ? "Was connected to " + endpoint.hostname() + " (" + endpoint.address() + ")" : "Don't remember who?", new Observer<RenvoDexSender>());
                            break;
                    }
                }
            });
        }
    };

    /**
     * Refreshes buttons and, on the background thread, sets a notification matching the current
     * streaming state together with the receiver's hostname and address.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState> streamingStateChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexStreamingState>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexStreamingState value, RenvoDexStreamingState newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.streaming  " + value + "  ==>  " + newValue);
            updateButtons();
            tasks_.post(new Runnable() {
                @Override
                public void run() {
                    //  Today this is just for updating a Notification dialog
                    RenvoDexSender sender = RenvoDexSender.instance();
                    RenvoDexReceiverEndpoint endpoint = sender.getReceiver();
                    switch(sender.getStreamingState())
                    {
                        case Stopped:
                            // A Stopped notification is shown only while still connected; a stop
                            // caused by a disconnect is left to the connection handler.
                            if (sender.getConnectionState() == RenvoDexConnectionState.Connected)
                                sender.setNotification("RenvoDex Stopped", "Stopped projecting to " + endpoint.hostname() + " (" + endpoint.address() + ")", 2, new Observer<RenvoDexSender>());
                            break;

                        case Playing:
                            sender.setNotification("RenvoDex Playing", "Projecting to " + endpoint.hostname() + " (" + endpoint.address() + ")", 2, new Observer<RenvoDexSender>());
                            break;

                        case Paused:
                            sender.setNotification("RenvoDex Paused", "Paused projecting to " + endpoint.hostname() + " (" + endpoint.address() + ")", new Observer<RenvoDexSender>());
                            break;
                    }
                }
            });
        }
    };

    /**
     * Logging only: records old and new sizes with the ratio text from `Common.toRatioString`; no
     * UI change. The other size and format handlers below do the same.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> screenResolutionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size value, Size newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.preferred-resolution  " + value + " (" + Common.toRatioString(value) + ")  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> preferredFormatChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexEncoderFormat value, RenvoDexEncoderFormat newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.preferred-format  " + value + "  ==>  " + newValue);
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> negotiatedResolutionHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size value, Size newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.negotiated-resolution  " + value + " (" + Common.toRatioString(value) + ")  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat> negotiatedFormatHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexEncoderFormat value, RenvoDexEncoderFormat newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.negotiated-format  " + value + "  ==>  " + newValue);
        }
    };

    /**
     * Stores the new position before refreshing, although `updateButtonsTask` also overwrites
     * `position_` with the sender's current value.
     */
    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition> screenPositionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexScreenPosition>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexScreenPosition value, RenvoDexScreenPosition newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.screen-position  " + value + "  ==>  " + newValue);
            position_ = newValue;
            updateButtons();
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Size> receiverResolutionChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Size>() {
        @Override
        public void onEvent(RenvoDexSender sender, Size value, Size newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.receiver-resolution  " + value + " (" + Common.toRatioString(value) + ")  ==>  " + newValue + " (" + Common.toRatioString(newValue) + ")");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint> receiverChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, RenvoDexReceiverEndpoint>() {
        @Override
        public void onEvent(RenvoDexSender sender, RenvoDexReceiverEndpoint value, RenvoDexReceiverEndpoint newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.receiver  " + value + "  ==>  " + newValue);
        }
    };

    /**
     * Logs only that discovery fired; the endpoint list is logged by the observer passed in
     * `discover`.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>> receiversDiscoveredHandler_ = new MulticastMessageDelegate.Observer<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
        @Override
        public void onEvent(RenvoDexSender sender, List<RenvoDexReceiverEndpoint> value) {
            Common.Logging.w(TAG, "RenvoDex.event.discovered");
        }
    };

    private final MulticastChangedDelegate.Observer<RenvoDexSender, Integer> qualityChangedHandler_ = new MulticastChangedDelegate.Observer<RenvoDexSender, Integer>() {
        @Override
        public void onEvent(RenvoDexSender sender, Integer value, Integer newValue) {
            Common.Logging.w(TAG, "RenvoDex.event.quality  " + value + "  ==>  " + newValue);
        }
    };

    /**
     * A dismiss request raised by the sender leads to a disconnect, posted to the background
     * thread like the Disconnect button.
     */
    private final MulticastDelegate.Observer<RenvoDexSender> userDismissRequestHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Common.Logging.w(TAG, "RenvoDex.event.user.dismiss.request");
            tasks_.post(new Runnable() {
                @Override
                public void run() {
                    disconnectRenvoDex();
                }
            });
        }
    };

    /**
     * Logs only; pressing the notification causes no action here.
     */
    private final MulticastDelegate.Observer<RenvoDexSender> userPressedNotificationHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Common.Logging.w(TAG, "RenvoDex.event.user.pressed.notification");
        }
    };

    private final MulticastDelegate.Observer<RenvoDexSender> userPressedScreenPositionHandler_ = new MulticastDelegate.Observer<RenvoDexSender>() {
        @Override
        public void onEvent(RenvoDexSender sender) {
            Common.Logging.w(TAG, "RenvoDex.event.user.pressed.screen.position");
        }
    };

    /**
     * Only while connected, and only for a non-null message starting with "BAKED:", the text is
     * shown in the status view. `set(int, String)` moves that write to the UI thread if the event
     * arrives elsewhere. The next `updateButtonsTask` overwrites the same view.
     */
    private final MulticastMessageDelegate.Observer<RenvoDexSender, String> messageHandler_ = new MulticastMessageDelegate.Observer<RenvoDexSender, String>() {
        @Override
        public void onEvent(RenvoDexSender sender, String value) {
            Common.Logging.w(TAG, "RenvoDex.event.message  " + value);
            if ((sender.getConnectionState() == RenvoDexConnectionState.Connected)
                    && ((value != null) && (value.startsWith("BAKED:")))) {
                set(R.id.contentStatusText, value);
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////
    //  Lifecycle  /////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // `onCreate` sets up the window, toolbar, drawer and navigation, then calls `load`, which
        // needs the content view in place because `loadUi` looks up views.
        Common.Logging.e(TAG, "== onCreate ==");

        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though the layout holds
        // editable text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_air_media);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        //  Floating Action Button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button only shows a long Snackbar whose action has no listener.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        //  DrawerLayout (Menu Drawer)
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binds the drawer to the toolbar's navigation icon; `syncState` makes the icon match
        // whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //  NavigationView
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item taps arrive in `onNavigationItemSelected`.
        navigationView.setNavigationItemSelectedListener(this);

        //  Request initial focus
        ScrollView scrollView = (ScrollView) findViewById(R.id.contentScrollView);
        // Gives the scroll view the initial focus, so neither input field starts focused.
        scrollView.requestFocus();

        load();
    }

    /**
     * Like `onPostCreate`, `onPostResume`, `onRestart`, `onResume`, `onStart` and `onStop`, this
     * only logs the lifecycle step and defers to the base class.
     */
    @Override
    public void onPause() {
        
        Common.Logging.e(TAG, "== onPause ==");

        super.onPause();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        Common.Logging.e(TAG, "== onPostCreate ==");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        Common.Logging.e(TAG, "== onPostResume ==");
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        Common.Logging.e(TAG, "== onRestart ==");
        super.onRestart();
    }

    @Override
    public void onResume() {
        Common.Logging.e(TAG, "== onResume ==");
        super.onResume();
    }

    @Override
    public void onStart() {
        Common.Logging.e(TAG, "== onStart ==");
        super.onStart();
    }

    @Override
    public void onStop() {
        Common.Logging.e(TAG, "== onStop ==");
        super.onStop();
    }

    /**
     * Tears down in a fixed order: detach every handler from the sender, then unload the sender
     * and UI, then let the base class finish.
     */
    @Override
    public void onDestroy() {
        Common.Logging.e(TAG, "== onDestroy ==");
        
        // Unregistering first stops events raised during disposal from reaching this activity's
        // handlers while it is being destroyed.
        unregister(RenvoDexSender.instance());
        // Passing false makes `unloadTechnology` call `dispose` rather than `destroy`.
        unload(false);

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Internals  /////////////////////////////////////////////////////////////

    private void load() {
        // Sets up the UI first, which starts the clock and disables buttons by state, then creates
        // and starts the background handler and queues `loadTechnology` on it.
        Common.Logging.e(TAG, "load");

        loadUi();

        // `tasks_` is assigned here and nowhere else; any post made before this line would find it
        // null.
        tasks_ = new ThreadTaskHandler("tasks.renvodex.app");
        tasks_.start();
        tasks_.post(new Runnable() { public void run() { loadTechnology(); } });
    }

    /**
     * Compares the main looper with the calling thread's looper. `myLooper` returns null on
     * threads without a looper, and `equals(null)` is false, so such threads count as non-UI.
     */
    private static boolean isUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * Runs on the background thread at startup but only logs; the sender is initialized and loaded
     * later through the Initialize and Load buttons.
     */
    private void loadTechnology() {
        Common.Logging.e(TAG, "loadTechnology");
    }

    /**
     * Ends the sender with a 30-second time span: `destroy` when `immediate` is true (the Close
     * and Kill paths), `dispose` otherwise (from `onDestroy`).
     */
    private void unloadTechnology(boolean immediate) {
        Common.Logging.e(TAG, "unloadTechnology");
        RenvoDexSender sender = RenvoDexSender.instance();
        if (immediate) sender.destroy(TimeSpan.fromSeconds(30.0));
        else sender.dispose(TimeSpan.fromSeconds(30.0));
    }

    /**
     * Prefills the receiver field with a fixed address, empties the code field, starts the
     * one-second clock and sets the initial button states.
     */
    private void loadUi() {
        Common.Logging.e(TAG, "loadUi");

        //  Initialize Views
        set(R.id.contentReceiverText, "10.0.1.12");
        set(R.id.contentCodeText, "");
        // Cached so `updateTime` can write the clock without looking the view up every second.
        textTime_ = (TextView) findViewById(R.id.contentTimeText);

        //  Refresh the clock once a second
        updateTime();
        // Cancelling any earlier timer first means calling `loadUi` again never leaves two timers
        // updating the clock.
        if (updateTimer_ != null) {
            updateTimer_.cancel();
            updateTimer_ = null;
        }
        updateTimer_ = new Timer();
        // One second converted to whole milliseconds for `java.util.Timer`.
        int updatePeriod = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        // The first tick comes one period after scheduling, and later ticks at fixed one-second
        // intervals. `TimerTask` runs on the Timer's own thread, so `updateTime` relies on `set`
        // to reach the UI thread.
        updateTimer_.scheduleAtFixedRate(new TimerTask() { @Override public void run() { updateTime(); } }, updatePeriod, updatePeriod);

        updateButtons();
    }

    /**
     * Stops the clock and refreshes the buttons; the views and `tasks_` remain in place.
     */
    private void unloadUi() {
        Common.Logging.e(TAG, "unloadUi");

        if (updateTimer_ != null) {
            updateTimer_.cancel();
            updateTimer_ = null;
        }
        updateButtons();
    }

    /**
     * First step of Close, one second after the click: unload immediately, then schedule
     * `delayCloseFinnish`. Each step posts the next from inside its own runnable on the `tasks_`
     * handler, so the steps are spaced one second apart.
     */
    private void delayCloseUnload() {
        int delay = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        tasks_.handler().postDelayed(new Runnable() { @Override public void run() { unload(true); delayCloseFinnish(); } }, delay);
    }

    /**
     * Second step of Close: finishes the activity one second after the unload step.
     */
    private void delayCloseFinnish() {
        int delay = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        tasks_.handler().postDelayed(new Runnable() { @Override public void run() { finish(); } }, delay);
    }

    /**
     * First step of Kill: unload immediately after one second, then continue with
     * `delayKillFinnish`. The whole chain finishes about three seconds after the click.
     */
    private void delayKillUnload() {
        int delay = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        tasks_.handler().postDelayed(new Runnable() { @Override public void run() { unload(true); delayKillFinnish(); } }, delay);
    }

    /**
     * Second step of Kill: finishes the activity and removes its task from recents, then schedules
     * the process exit.
     */
    private void delayKillFinnish() {
        int delay = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        tasks_.handler().postDelayed(new Runnable() { @Override public void run() { finishAndRemoveTask(); delayKillExit(); } }, delay);
    }

    /**
     * Last step of Kill: ends the whole process with status 1 one second after the task is
     * removed.
     */
    private void delayKillExit() {
        int delay = TimeSpan.toInt(TimeSpan.fromSeconds(1.0).total().milliseconds());
        tasks_.handler().postDelayed(new Runnable() { @Override public void run() { System.exit(1); } }, delay);
    }

    /**
     * Unloads the sender before the UI, so the final `updateButtons` in `unloadUi` reads the
     * sender's post-unload state.
     */
    private void unload(boolean immediate) {
        Common.Logging.e(TAG, "unload");

        unloadTechnology(immediate);
        unloadUi();
    }

    /**
     * Writes the current date and time as formatted by `Date.toString`; it is called from the
     * timer thread as well as from `loadUi`.
     */
    private void updateTime() {
        set(textTime_, Calendar.getInstance().getTime().toString());
    }

    /**
     * Reads a field's text by view id; callers in the click handlers run it on the UI thread
     * before posting to the background.
     */
    private String get(int viewId) {
        return get((TextView) findViewById(viewId));
    }

    private String get(TextView viewText) {
        return viewText.getText().toString();
    }

    /**
     * On the UI thread the view is updated at once; otherwise the id and text are copied into a
     * runnable for `runOnUiThread`. A missing view is skipped, and any exception in the posted
     * write is swallowed.
     */
    private void set(int viewId, String message) {
        if (isUiThread()) {
            TextView viewText = (TextView) findViewById(viewId);
            if (viewText != null) viewText.setText(message);
        } else runOnUiThread(new Runnable() {
            private String message_ ;
            private int id_ ;
            // The builder-style `set` fills the runnable's fields and returns it, so the values
            // are captured when the runnable is posted rather than read later.
            public Runnable set(int id, String message) { id_ = id; message_ = message; return this; }
            public void run() {
                try {
                    TextView viewText = (TextView) findViewById(id_);
                    if (viewText != null) viewText.setText(message_);
                } catch (Exception ex) { }
            }
        } .set(viewId, message) );
    }

    /**
     * Same hop to the UI thread as the id-based setter, but sets editable text on an
     * already-resolved `EditText`; a null view is ignored.
     */
    private void set(EditText viewText, String message) {
        if (viewText == null) return;
        if (isUiThread()) viewText.setText(message, TextView.BufferType.EDITABLE);
        else runOnUiThread(new Runnable() {
            private String message_ ;
            private EditText view_ ;
            public Runnable set(EditText view, String message) { view_ = view; message_ = message; return this; }
            public void run() { view_.setText(message_, TextView.BufferType.EDITABLE); }
        } .set(viewText, message) );
    }

    /**
     * Used for the clock: writes a resolved `TextView` on the UI thread, posting there when called
     * from the timer thread.
     */
    private void set(TextView viewText, String message) {
        if (viewText == null) return;
        if (isUiThread()) viewText.setText(message);
        else runOnUiThread(new Runnable() {
            private String message_ ;
            private TextView view_ ;
            public Runnable set(TextView view, String message) { view_ = view; message_ = message; return this; }
            public void run() { view_.setText(message_); }
        } .set(viewText, message) );
    }

    /**
     * Clears focus on the view with this id, on the UI thread; an id with no matching view is
     * ignored.
     */
    private void clearFocus(int viewId) {
        if (isUiThread()) {
            TextView viewText = (TextView) findViewById(viewId);
            if (viewText != null) viewText.clearFocus();
        } else runOnUiThread(new Runnable() {
            private int id_ ;
            public Runnable set(int id) { id_ = id; return this; }
            public void run() {
                TextView viewText = (TextView) findViewById(id_);
                if (viewText != null) viewText.clearFocus();
            }
        } .set(viewId) );
    }

    /**
     * Same as the id-based version for a resolved view; a null view returns early.
     */
    private void clearFocus(TextView viewText) {
        if (viewText == null) return;
        if (isUiThread()) viewText.clearFocus();
        else runOnUiThread(new Runnable() {
            private TextView view_ ;
            public Runnable set(TextView view) { view_ = view; return this; }
            public void run() { view_.clearFocus(); }
        } .set(viewText) );
    }

    /**
     * Sets a view's enabled state by id, posting to the UI thread when needed. `updateButtonsTask`
     * and the connection handler rely on it from any thread.
     */
    private void enable(int viewId, boolean enable) {
        if (isUiThread()) {
            TextView viewText = (TextView) findViewById(viewId);
            if (viewText != null) viewText.setEnabled(enable);
        } else runOnUiThread(new Runnable() {
            private int id_ ;
            private boolean enabled_ ;
            public Runnable set(int id, boolean enable) { id_ = id; enabled_ = enable; return this; }
            public void run() {
                TextView viewText = (TextView) findViewById(id_);
                if (viewText != null) viewText.setEnabled(enabled_);
            }
        } .set(viewId, enable) );
    }

    /**
     * Enables or disables a resolved view on the UI thread; a null view is ignored.
     */
    private void enable(TextView viewText, boolean enable) {
        if (viewText == null) return;
        if (isUiThread()) viewText.setEnabled(enable);
        else runOnUiThread(new Runnable() {
            private TextView view_ ;
            private boolean enabled_ ;
            public Runnable set(TextView view, boolean enable) { view_ = view; enabled_ = enable; return this; }
            public void run() { view_.setEnabled(enabled_); }
        } .set(viewText, enable) );
    }

    /**
     * Asks the sender to load, with an observer that overrides nothing. The resulting state
     * arrives through `loadedStateChangedHandler_`, and exceptions are only logged.
     */
    private void loadRenvoDexService() {
        Common.Logging.v(TAG, "loadRenvoDexService");
        try { RenvoDexSender.instance().load(new Observer<RenvoDexSender>() {}); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "loadRenvoDexService  EXCEPTION  " + ex);
        }
    }

    /**
     * Asks the sender to unload; as with loading, the outcome is seen only through the
     * loaded-state event, and exceptions are logged.
     */
    private void unloadRenvoDexService() {
        Common.Logging.v(TAG, "unloadRenvoDexService");
        try { RenvoDexSender.instance().unload(new Observer<RenvoDexSender>() {}); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "loadRenvoDexService  EXCEPTION  " + ex);
        }
    }

    /**
     * Registers all event handlers before calling `initialize`, so state events raised during
     * initialization are already observed. Buttons are refreshed right after the call and again on
     * completion or error.
     */
    private void initializeProxy() {
        Common.Logging.v(TAG, "initializeProxy");
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            register(sender);
            sender.initialize(this, new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender value) {
                    updateButtons();
                }

                @Override
                public void onError(RenvoDexSender value, String module, int code, String message) {
                    updateButtons();
                }
            });
            updateButtons();
        }
        catch(Exception ex) {
            Common.Logging.e(TAG, "initializeProxy  EXCEPTION  " + ex);
        }
    }

    /**
     * Detaches the handlers first, then disposes the sender with a 60-second time span and
     * refreshes the buttons.
     */
    private void disposeProxy() {
        Common.Logging.v(TAG, "disposeProxy");
        try {
            RenvoDexSender sender = RenvoDexSender.instance();
            unregister(sender);
            sender.dispose(TimeSpan.fromSeconds(60.0));
            updateButtons();
        }
        catch(Exception ex) {
            Common.Logging.e(TAG, "disposeProxy  EXCEPTION  " + ex);
        }
    }

    /**
     * Errors are logged only; a successful connection is seen through
     * `connectionStateChangedHandler_`, which then locks the input fields.
     */
    private void connectRenvoDex(String receiver, String name, String code) {
        Common.Logging.v(TAG, "connectRenvoDex");
        try { RenvoDexSender.instance().connect(receiver, name, code, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
            @Override
            public void onError(RenvoDexSender value, String module, int code, String message) {
                Common.Logging.e(TAG, "connectRenvoDex  ERROR  module= " + module + "  code= " + code + "  message= " + message);
            }
        }); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "connectRenvoDex  EXCEPTION  " + ex);
        }
    }

    /**
     * Used both by the Disconnect button and by the sender's dismiss request.
     */
    private void disconnectRenvoDex() {
        Common.Logging.v(TAG, "disconnectRenvoDex");
        try { RenvoDexSender.instance().disconnect(new Observer<RenvoDexSender>() {}); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "disconnectRenvoDex  EXCEPTION  " + ex);
        }
    }

    /**
     * Calls `clear` with a plain observer that overrides no callback, so the result is not
     * observed here.
     */
    private void clearRenvoDex() {
        Common.Logging.v(TAG, "clearRenvoDex");
        try { RenvoDexSender.instance().clear(new Observer<RenvoDexSender>()); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "clearRenvoDex  EXCEPTION  " + ex);
        }
    }

    /**
     * On success logs the endpoint count and each endpoint; on failure logs the module, code and
     * message.
     */
    private void discover() {
        Common.Logging.v(TAG, "discover");
        try { RenvoDexSender.instance().discover(new ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
            @Override
            public void onComplete(RenvoDexSender value, List<RenvoDexReceiverEndpoint> endpoints) {
                Common.Logging.e(TAG, "discover  SUCCESS    count= " + endpoints.size());
                for(RenvoDexReceiverEndpoint endpoint : endpoints)
                    Common.Logging.e(TAG, "discover    endpoint= " + endpoint);
            }
            @Override
            public void onError(RenvoDexSender value, String module, int code, String message) {
                Common.Logging.e(TAG, "discover  FAILED to discover  module= " + module +"  code= " + code + "  message= " + message);
            }
        }); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "discover  EXCEPTION  " + ex);
        }
    }

    /**
     * The observer keeps the queried address in a field, set as part of the argument expression
     * before `queryReceiver` receives it, so both callbacks can log which address they answer.
     */
    private void queryReceiver(String address) {
        Common.Logging.v(TAG, "queryReceiver  address= " + address);
        try { RenvoDexSender.instance().queryReceiver(address, new ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint>() {
            private String address_ ;
            public ObserverResult<RenvoDexSender, RenvoDexReceiverEndpoint> set(String address) { address_ = address; return this; }
            @Override
            public void onComplete(RenvoDexSender value, RenvoDexReceiverEndpoint endpoint) {
                Common.Logging.e(TAG, "queryReceiver  SUCCESS  address= " + address_ + "  endpoint= " + endpoint);
            }
            @Override
            public void onError(RenvoDexSender value, String module, int code, String message) {
                Common.Logging.e(TAG, "queryReceiver  FAILED to query  address= " + address_ + "  module= " + module +"  code= " + code + "  message= " + message);
            }
        }.set(address)); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "queryReceiver  EXCEPTION  " + ex);
        }
    }

    /**
     * Attaches all 17 handler fields; `unregister` must list the same fields, because removal
     * matches these exact final instances.
     */
    private void register(RenvoDexSender sender) {
        sender.screenCapturePermissionChangedEvent().register(screenCapturePermissionChangedHandler_);
        sender.loadedStateChangedEvent().register(loadedStateChangedHandler_);
        sender.connectionStateChangedEvent().register(connectionStateChangedHandler_);
        sender.streamingStateChangedEvent().register(streamingStateChangedHandler_);
        sender.screenResolutionChangedEvent().register(screenResolutionChangedHandler_);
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
        sender.messageEvent().register(messageHandler_);
    }

    /**
     * Mirrors `register` handler by handler; leaving one out would keep it attached to the
     * singleton after this activity is gone.
     */
    private void unregister(RenvoDexSender sender) {
        sender.screenCapturePermissionChangedEvent().unregister(screenCapturePermissionChangedHandler_);
        sender.loadedStateChangedEvent().unregister(loadedStateChangedHandler_);
        sender.connectionStateChangedEvent().unregister(connectionStateChangedHandler_);
        sender.streamingStateChangedEvent().unregister(streamingStateChangedHandler_);
        sender.screenResolutionChangedEvent().unregister(screenResolutionChangedHandler_);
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
        sender.messageEvent().unregister(messageHandler_);
    }

    /**
     * Posted from the permission button to the background thread. It sets the pending flag and
     * refreshes buttons before launching the system capture dialog.
     */
    private void requestScreenCapturePermission() {
        isRequestingScreenCapturePermission_ = true;
        updateButtons();
        MediaProjectionManager manager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's answer comes back in `onActivityResult` under `SCREEN_CAST_REQUEST_CODE`.
        startActivityForResult(manager.createScreenCaptureIntent(), RenvoDexActivity.SCREEN_CAST_REQUEST_CODE);
    }

    /**
     * Clears the pending flag and refreshes, which re-enables the permission button unless
     * permission is now Acquired.
     */
    private void requestScreenCapturePermissionComplete() {
        isRequestingScreenCapturePermission_ = false;
        updateButtons();
    }

    /**
     * Each branch ends in `requestScreenCapturePermissionComplete`, directly or through the
     * observer, so the pending flag is cleared after a grant, a denial or an exception.
     */
    private void onScreenCastActivityResult(int result, Intent data) {
        Common.Logging.v(TAG, "onScreenCastActivityResult");
        try {
            if (result == Activity.RESULT_OK) {
                // The result code and intent from the system dialog are handed to the sender; the
                // permission event then reports whether capture was Acquired.
                RenvoDexSender.instance().setScreenCapturePermission(result, data, new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender value) {
                        requestScreenCapturePermissionComplete();
                    }

                    @Override
                    public void onError(RenvoDexSender value, String module, int code, String message) {
                        requestScreenCapturePermissionComplete();
                    }
                });
            } else {
                Common.Logging.e(TAG, "onScreenCastActivityResult  screen capture request DENIED");
                requestScreenCapturePermissionComplete();
            }
        }
        catch(Exception ex) {
            Common.Logging.e(TAG, "onScreenCastActivityResult  EXCEPTION  " + ex);
            requestScreenCapturePermissionComplete();
        }
    }

    /**
     * Starts streaming at the position captured when Play was clicked; errors are only logged.
     */
    private void playRenvoDex(RenvoDexScreenPosition view) {
        Common.Logging.v(TAG, "playRenvoDex");
        try { RenvoDexSender.instance().play(view, new Observer<RenvoDexSender>() {
            @Override
            public void onError(RenvoDexSender value, String module, int code, String message) {
                Common.Logging.e(TAG, "playRenvoDex  ERROR  module= " + module +"  code= " + code + "  message= " + message);
            }
        }); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "playRenvoDex  EXCEPTION  " + ex);
        }
    }

    /**
     * Pause and Stop pass plain observers, so only exceptions thrown by the call itself are
     * logged.
     */
    private void pauseRenvoDex() {
        Common.Logging.v(TAG, "pauseRenvoDex");
        try { RenvoDexSender.instance().pause(new Observer<RenvoDexSender>()); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "pauseRenvoDex  EXCEPTION  " + ex);
        }
    }

    private void stopRenvoDex() {
        Common.Logging.v(TAG, "stopRenvoDex");
        try { RenvoDexSender.instance().stop(new Observer<RenvoDexSender>()); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "stopRenvoDex  EXCEPTION  " + ex);
        }
    }

    /**
     * Sets the updating flag before the call, and both observer callbacks clear it and refresh the
     * buttons.
     */
    private void setScreenPosition(RenvoDexScreenPosition view) {
        Common.Logging.v(TAG, "setScreenPosition  view= " + view);
        isUpdatingScreenPosition_ = true;
        try { RenvoDexSender.instance().setScreenPosition(view, new Observer<RenvoDexSender>() {
            @Override
            public void onComplete(RenvoDexSender value) {
                isUpdatingScreenPosition_ = false;
                updateButtons();
            }

            @Override
            public void onError(RenvoDexSender value, String module, int code, String message) {
                isUpdatingScreenPosition_ = false;
                updateButtons();
            }
        }); }
        catch(Exception ex) {
            Common.Logging.e(TAG, "setScreenPosition  EXCEPTION  " + ex);
        }
    }

    /**
     * Moves the whole refresh onto the UI thread, so callers on the background, timer or sender
     * threads can all use it.
     */
    private void updateButtons() {
        if (isUiThread())
            updateButtonsTask();
        else runOnUiThread(new Runnable() { public void run() { updateButtonsTask(); } } );
    }

    private void updateButtonsTask()
    {
        // Reads every state from the singleton at the same moment; the last argument also writes
        // the sender's position into `position_`.
        RenvoDexSender sender = RenvoDexSender.instance();
        updateButtonsTask(sender.getInitializationState(), sender.getLoadedState(), sender.getConnectionState(), sender.getStreamingState(), sender.getScreenCapturePermissionState(), position_ = sender.getScreenPosition());
    }

    /**
     * Combines sender states and local flags into button enablement and status text. Each derived
     * flag requires the one before: loaded needs initialized, and connected needs loaded.
     */
    private void updateButtonsTask(RenvoDexInitializationState initializationState, RenvoDexLoadedState loadedState, RenvoDexConnectionState connectionState, RenvoDexStreamingState streamingState, RenvoDexScreenCapturePermission capturePermissionState, RenvoDexScreenPosition screenPositionState)
    {
        boolean isInitialized   = (initializationState == RenvoDexInitializationState.Initialized);
        boolean isLoaded        = (isInitialized && (loadedState == RenvoDexLoadedState.Loaded));
        boolean isConnected     = (isLoaded && (connectionState == RenvoDexConnectionState.Connected));
        // Capture permission is not chained to the loaded state; it is combined with connected
        // only for the streaming buttons.
        boolean isScreenCapture = (capturePermissionState == RenvoDexScreenCapturePermission.Acquired);

        //  Common
        enable(R.id.buttonInitialize, (initializationState == RenvoDexInitializationState.Uninitialized));
        // Each lifecycle button is enabled only in the state it moves from: Initialize when
        // Uninitialized, Load when initialized and Unloaded, and Dispose and Unload once their
        // step is done.
        enable(R.id.buttonDispose,   isInitialized);
        enable(R.id.buttonLoad,      (isInitialized && (loadedState == RenvoDexLoadedState.Unloaded)));
        enable(R.id.buttonUnload,    isLoaded);

        // Enabled only when loaded, permission not yet Acquired, and no request pending.
        enable(R.id.buttonPermissionRequest, !isRequestingScreenCapturePermission_ && isLoaded && !isScreenCapture);

        //  Session
        enable(R.id.buttonConnect,    isLoaded && (connectionState == RenvoDexConnectionState.Disconnected));
        // Connect is allowed only from Disconnected while loaded; Disconnect and Clear only while
        // connected.
        enable(R.id.buttonDisconnect, isConnected);
        enable(R.id.buttonClear,      isConnected);

        //  Streaming
        enable(R.id.buttonPlay,  isConnected && isScreenCapture && (streamingState != RenvoDexStreamingState.Playing));
        // All three need a connection and capture permission. For example, Connected, Acquired and
        // Paused gives Play on (not Playing), Pause off (not Playing) and Stop on (not Stopped).
        enable(R.id.buttonPause, isConnected && isScreenCapture && (streamingState == RenvoDexStreamingState.Playing));
        enable(R.id.buttonStop,  isConnected && isScreenCapture && (streamingState != RenvoDexStreamingState.Stopped));

        //  View Layout
        enable(R.id.buttonViewFullscreen, !isUpdatingScreenPosition_ && isLoaded && (RenvoDexScreenPosition.Fullscreen != screenPositionState));
        // The button for the current position stays disabled. For example, at UpperLeft the other
        // four are enabled if loaded, and all five are off while a position change is pending.
        enable(R.id.buttonViewUpperLeft,  !isUpdatingScreenPosition_ && isLoaded && (RenvoDexScreenPosition.UpperLeft  != screenPositionState));
        enable(R.id.buttonViewUpperRight, !isUpdatingScreenPosition_ && isLoaded && (RenvoDexScreenPosition.UpperRight != screenPositionState));
        enable(R.id.buttonViewLowerLeft,  !isUpdatingScreenPosition_ && isLoaded && (RenvoDexScreenPosition.LowerLeft  != screenPositionState));
        enable(R.id.buttonViewLowerRight, !isUpdatingScreenPosition_ && isLoaded && (RenvoDexScreenPosition.LowerRight != screenPositionState));

        //  Discovery
        enable(R.id.buttonQuery,    isLoaded);
        // Query and Discover need only the loaded state, not a connection.
        enable(R.id.buttonDiscover, isLoaded);

        //  Status
        if (isConnected) set(R.id.contentStatusText, streamingState.toString() + "  " + RenvoDexSender.instance().getReceiver());
        else if (!isLoaded) {
            // Status text: when connected it shows the streaming state and the receiver. When not
            // loaded it shows "Proxy" plus the initialization state while uninitialized or
            // Unloaded, and "RenvoDex" plus the loaded state for any other loaded value. When
            // loaded but not connected it shows "RenvoDex" plus the connection state.
            if (!isInitialized) set(R.id.contentStatusText, "Proxy " + initializationState.toString());
            else if (loadedState == RenvoDexLoadedState.Unloaded) set(R.id.contentStatusText, "Proxy " + initializationState.toString());
            else set(R.id.contentStatusText, "RenvoDex " + loadedState.toString());
        }
        else set(R.id.contentStatusText, "RenvoDex " + connectionState.toString());
    }


    ////////////////////////////////////////////////////////////////////////////
    //  Button Actions  ////////////////////////////////////////////////////////

    public void onLoadServiceClicked(View view) {
        // Like the other click handlers below, this only queues the sender call on `tasks_`, so it
        // runs on the background thread and not the UI thread.
        tasks_.post(new Runnable() { public void run() { loadRenvoDexService(); } });
    }

    public void onUnloadServiceClicked(View view) {
        tasks_.post(new Runnable() { public void run() { unloadRenvoDexService(); } });
    }

    public void onInitializeProxyClicked(View view) {
        tasks_.post(new Runnable() { public void run() { initializeProxy(); } });
    }

    public void onDisposeProxyClicked(View view) {
        tasks_.post(new Runnable() { public void run() { disposeProxy(); } });
    }

    public void onLoginClicked(View view) {
        // Both fields are read here on the UI thread, and the values are copied into the runnable;
        // the background thread never touches the views.
        final String receiver = get(R.id.contentReceiverText);
        final String code = get(R.id.contentCodeText);
        // Connects with a fixed display name and the receiver and code typed at click time.
        tasks_.post(new Runnable() { public String address_, code_ ; public Runnable set(String receiver, String code) { address_ = receiver; code_ = code; return this; } public void run() { connectRenvoDex(address_, "Android User", code_); } } .set(receiver, code) );
    }

    public void onLogoutClicked(View view) {
        tasks_.post(new Runnable() { public void run() { disconnectRenvoDex(); } });
    }

    public void onClearClicked(View view) {
        tasks_.post(new Runnable() { public void run() { clearRenvoDex(); } });
    }

    public void onDiscoverClicked(View view) {
        tasks_.post(new Runnable() { public void run() { discover(); } });
    }

    public void onQueryClicked(View view) {
        // The receiver field is read at click time and copied into the posted runnable.
        final String receiver = get(R.id.contentReceiverText);
        tasks_.post(new Runnable() { public String address_; public Runnable set(String receiver) { address_ = receiver; return this; } public void run() { queryReceiver(address_); } } .set(receiver) );
    }

    public void onPermissionRequestClicked(View view) {
        // The permission flow starts on the background thread; `requestScreenCapturePermission`
        // refreshes buttons through `updateButtons`, which hops to the UI thread.
        tasks_.post(new Runnable() { public void run() { requestScreenCapturePermission(); } });
    }

    public void onPlayClicked(View view) {
        // Captures `position_` at click time, so a later position change does not alter this Play
        // request.
        tasks_.post(new Runnable() { public RenvoDexScreenPosition p_; public Runnable set(RenvoDexScreenPosition p) { p_ = p; return this; } public void run() { playRenvoDex(p_); } } .set(position_) );
    }

    public void onPauseClicked(View view) {
        tasks_.post(new Runnable() { public void run() { pauseRenvoDex(); } });
    }

    public void onStopClicked(View view) {
        tasks_.post(new Runnable() { public void run() { stopRenvoDex(); } });
    }

    public void onAppCloseClicked(View view) {
        Common.Logging.v(TAG, "onAppCloseClicked");
        // Shows a short toast and moves the task to the back before the one-second delayed unload
        // and finish start.
        Toast.makeText(this, "Closing...", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
        delayCloseUnload();
    }

    public void onAppKillClicked(View view) {
        Common.Logging.v(TAG, "onAppKillClicked");
        // Same start as Close, but the delayed chain also removes the task and ends the process.
        Toast.makeText(this, "Killing...", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
        delayKillUnload();
    }

    /**
     * Each layout button posts `setScreenPosition` with its own fixed position; this one selects
     * Fullscreen.
     */
    public void onViewUpperFullscreenClicked(View view) {
        tasks_.post(new Runnable() { public void run() { setScreenPosition(RenvoDexScreenPosition.Fullscreen); } });
    }

    public void onViewUpperLeftClicked(View view) {
        tasks_.post(new Runnable() { public void run() { setScreenPosition(RenvoDexScreenPosition.UpperLeft); } });
    }

    public void onViewUpperRightClicked(View view) {
        tasks_.post(new Runnable() { public void run() { setScreenPosition(RenvoDexScreenPosition.UpperRight); } });
    }

    public void onViewLowerLeftClicked(View view) {
        tasks_.post(new Runnable() { public void run() { setScreenPosition(RenvoDexScreenPosition.LowerLeft); } });
    }

    public void onViewLowerRightClicked(View view) {
        tasks_.post(new Runnable() { public void run() { setScreenPosition(RenvoDexScreenPosition.LowerRight); } });
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Overrides  /////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Only the screen-capture request is handled here; its result and intent are copied into a
        // runnable and processed on the background thread.
        Common.Logging.e(TAG, "onActivityResult  request= " + request + "  result= " + result);
        switch(request) {
            case SCREEN_CAST_REQUEST_CODE:
                tasks_.post(new Runnable() { public int result_ ; public Intent data_ ; public Runnable set(int result, Intent data) { result_ = result; data_ = data; return this; } public void run() { onScreenCastActivityResult(result_, data_); } } .set(result, data) );
                break ;

            default:
                // Any other request code goes to the base class and is logged as unknown.
                super.onActivityResult(request, result, data);
                Common.Logging.e(TAG, "Unknown request  code= " + request);
                break ;
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the action bar menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.air_media, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        // Any drawer item just closes the drawer; the selected id triggers no action.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells `NavigationView` to show the tapped item as selected.
        return true;
    }
}
