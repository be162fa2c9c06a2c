/*
 * Routes the launch of the RenvoDex app. onCreate starts ApplicationKilledService. The first
 * onResume reads the saved username and password from SecurePreferences and opens
 * HomeRenvoDexActivity when both are non-empty, or ShareMyScreenRenvoDexActivity otherwise,
 * forwarding the intent's extras. Any resume after a pause closes this activity with a fade
 * instead of routing again. onDestroy stops a running presentation through RenvoDexManager, or
 * otherwise tears down the RenvoDexSender.
 */
package com.gardatix.pinpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.securepreferences.SecurePreferences;

/*
* This file routes the RenvoDex app to the home screen or to Share My Screen depending on saved credentials.
* */
public class NavigationActivity extends AppCompatActivity {

    protected static final String TAG = NavigationActivity.class.getSimpleName();

    //##############################################################################################
    // SharedPrefs Constants for username, password keys
    //##############################################################################################
    public static final String  SECUREPREFS  = "configuration.xml",
            USERNAME     = "Username",
            PASSWORD     = "Password";

    private RenvoDexManager mRenvoDexManager;
    /**
     * onPause sets this flag and onResume checks it, which tells the first resume apart from a
     * return to this screen.
     */
    boolean activityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // The service is started before any routing happens.
        startService(new Intent(this, ApplicationKilledService.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The manager is obtained only on Lollipop and later.
            mRenvoDexManager = RenvoDexManager.getInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume after a pause means the routed screen was left, so this activity finishes
        // instead of routing again.
        if (activityPaused) {
            slideOutTransition();
            finish();
        } else {
            FileLog.i(TAG, "App Is RenvoDex");

            //##############################################################################################
            // Check if the Device is logging in for the first time
            //##############################################################################################
            SharedPreferences prefs = new SecurePreferences(getApplicationContext(), "", SECUREPREFS);
            String savedUsername = prefs.getString(USERNAME, "");
            String savedPassword = prefs.getString(PASSWORD, "");
            Intent activityIntent;
            // Both values must be non-empty. For example, a saved username with an empty password
            // routes to the share screen.
            boolean previouslyLoggedIn = savedUsername.length() > 0 && savedPassword.length() > 0;
            if (previouslyLoggedIn) {
                // Proceed to the main RenvoDex activity
                FileLog.i(TAG, "Previously Logged In");
                activityIntent = new Intent(getApplicationContext(), HomeRenvoDexActivity.class);
            } else {
                FileLog.i(TAG, "NOT Previously Logged In");
                // We have not saved any username and password, go to Share My Screen
                activityIntent = new Intent(getApplicationContext(), ShareMyScreenRenvoDexActivity.class);
                // REORDER_TO_FRONT brings an existing share screen instance forward instead of
                // stacking a new one.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivity(activityIntent.putExtras(getIntent()));
            // The hop to the routed screen is made without an animation.
            overridePendingTransition(0, 0);
        }
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, 0); // stay and fade out
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FileLog.i(TAG, "NavigationActivity:::onDestroy");
        activityPaused = false;

        // The presentation is stopped and this activity detached only when the service is both
        // started and playing. Otherwise the sender singleton is destroyed with a 30-second time
        // span, followed by a 240 ms sleep.
        boolean shuttingDownService = mRenvoDexManager.isServiceStarted() && mRenvoDexManager.isServicePlaying();

        if (shuttingDownService) {
            // Still presenting: stop the presentation
            mRenvoDexManager.stopPresentationAndDetachMainActivity(this);
        } else {
            RenvoDexSender.instance().destroy(TimeSpan.fromSeconds(30));
            try {
                Thread.sleep(240);
            } catch (Exception e) {
                FileLog.i(TAG,"NavigationActivity:::onDestroy ::::" + e.getMessage());
            }
        }
    }
}
