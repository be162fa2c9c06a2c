/*
 * Home screen for the RenvoDex variant, built on HomeActivity. On creation it checks the
 * "BrowserSchemaFlag" stored in the "BrowserURL" preferences, which RedirectActivity sets after a
 * custom-scheme link. When the flag is set, it opens ShareMyScreenRenvoDexActivity with the
 * launching intent's extras. It points the inherited settings button at SettingsRenvoDexActivity
 * and overrides the location permission request and the client upgrade dialog. Cancelling the
 * upgrade records a failed login in preferences and broadcasts "LoginStatusNotification".
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.library.utils.Constants;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.sjl.foreground.Foreground;

/*
 * HomeRenvoDexActivity class is the home screen of the RenvoDex app.
 */

public class HomeRenvoDexActivity extends HomeActivity implements Foreground.Listener, RenvoDexPresenter {

    protected static final String TAG = "HomeRenvoDexActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensure we go to Share My Screen
        if (getIPAddressFromSharedPreferences()) {
            // was call from other app
            Intent intent = new Intent(getApplicationContext(), ShareMyScreenRenvoDexActivity.class).putExtras(getIntent());
            // The share screen is started on top of this activity, with every extra of the
            // launching intent copied over.
            startActivity(intent);
        }
        mSettingsButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextActivity = new Intent(v.getContext(), SettingsRenvoDexActivity.class);
                startActivity(nextActivity);
                // The inherited slide-in animation is applied after the settings screen is
                // started.
                slideInTransition();
            }
        });
    }

    @Override
    void requestLocationPermissions() {
        // Only asks after a previous login. Both branches request fine and coarse location with
        // request code 2. The second branch, taken when the system says a rationale should be
        // shown, only adds a log line.
        if (Application.getInstance().previouslyLoggedIn()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Location permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
            } else {
                // Permissions were declined previously.
                FileLog.i(TAG, "Displaying Location Service permission rationale to provide additional context.");
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
            }
        }
    }

    @Override
    void updateClientDialog(final String clientUpgradeURL) {

        // Logs the priority of the current thread.
        FileLog.i(TAG, "ThreadID: " + Process.getThreadPriority(Process.myTid()));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_login_upgrade);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
        final Button okButton = (Button) dialog.findViewById(R.id.update_ok_btn);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.textViewUpgradeTitle);
        titleTextView.setText(R.string.UPDATE_TITLE_RENVODEX);
        // The OK label changes to UPDATE only for a non-empty URL. Otherwise the layout's default
        // label stays, and OK just dismisses the dialog.
        if (clientUpgradeURL != null && clientUpgradeURL.length() > 0) {
            okButton.setText(getString(R.string.UPDATE));
        }
        Button cancelButton = (Button) dialog.findViewById(R.id.update_cancel_btn);
        dialog.show();
        // Taps outside the dialog do not close it, so the user must choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clientUpgradeURL != null && clientUpgradeURL.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(clientUpgradeURL));
                    startActivity(intent);
                }
            }
        });
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The cancel path clears mAuthenticating, shows the tutorial if possible, and then
                // commits LOGIN_STATUS_FAILED under "LoginStatus". commit writes synchronously, so
                // the status is saved before the local broadcast goes out.
                mAuthenticating = false;
                showTutorialIfPossible();

                SharedPreferences.Editor prefs = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).edit();
                prefs.putInt("LoginStatus", Constants.LOGIN_STATUS_FAILED);
                prefs.commit();
                Intent intent = new Intent("LoginStatusNotification");
                LocalBroadcastManager.getInstance(HomeRenvoDexActivity.this).sendBroadcast(intent);
            }
        });
    }

    /**
     * Returns the "BrowserSchemaFlag" value from the "BrowserURL" preferences, and false when it
     * has never been written.
     */
    private boolean getIPAddressFromSharedPreferences() {
        SharedPreferences browserPrefs = getSharedPreferences("BrowserURL", MODE_PRIVATE);
        if (browserPrefs != null && browserPrefs.getBoolean("BrowserSchemaFlag", false)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the browser-link flag with a synchronous commit.
     */
    private void setBrowserPreferenceValue(boolean value) {
        SharedPreferences browserPrefs = getSharedPreferences("BrowserURL", MODE_PRIVATE);
        if (browserPrefs != null) {
            SharedPreferences.Editor prefs = browserPrefs.edit();
            prefs.putBoolean("BrowserSchemaFlag", value);
            prefs.commit();
        }

        return;
    }
}
