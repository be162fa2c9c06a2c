/*
 * Receives VIEW intents whose scheme is renvodex, present or gardatix-renvodex. It strips the
 * scheme prefix and splits the rest at "?" into an address and the query parameters code, user and
 * action. It stores the address and sets "BrowserSchemaFlag" in the "BrowserURL" preferences,
 * where HomeRenvoDexActivity reads the flag. It then starts RenvoDexSplashScreen, with
 * "RENVODEX_INFO" set to the address plus any code and "RENVODEX_USER" set to the user. onCreate
 * and onNewIntent run the same steps and finish right away.
 */
package com.gardatix.pinpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.library.utils.FileLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
* This class get intent from other application to PinPoint and allow to redirect to splash screen.
*/

public class RedirectActivity extends AppCompatActivity {

    private static final String TAG = RedirectActivity.class.getSimpleName();

    /**
     * formUrlString fills these fields. They stay empty when a link has no "?" part.
     */
    private String ipAddress = "";
    private String code = "";
    private String user = "";
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only VIEW intents are parsed. Any other intent goes straight to the splash screen with
        // no extras.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                handleCallFromOtherApplication(intent);
            } catch (UnsupportedEncodingException e) {
            }
        }
        Intent newintent = new Intent(this, RenvoDexSplashScreen.class);
        if (ipAddress.length() > 0) {
            String command = ipAddress;
            if (code.length() > 0) {
                command += " " + code;
            }
            newintent.putExtra("RENVODEX_INFO", command);
            if (user.length() > 0) {
                newintent.putExtra("RENVODEX_USER", user);
            }
        }
        newintent.setAction(Intent.ACTION_MAIN);
        newintent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With CLEAR_TOP and SINGLE_TOP, an existing splash instance is reused and the activities
        // above it are cleared.
        newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.i(TAG, "Starting HomeActivity");
        startActivity(newintent);
        // Finishing at once keeps this activity off the back stack.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs on the same instance, so values parsed from an earlier link stay in the fields
        // unless the new link overwrites them.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                handleCallFromOtherApplication(intent);
            } catch (UnsupportedEncodingException e) {
            }
        }

        Intent newintent = new Intent(this, RenvoDexSplashScreen.class);
        if (ipAddress.length() > 0) {
            String command = ipAddress;
            if (code.length() > 0) {
                command += " " + code;
            }
            newintent.putExtra("RENVODEX_INFO", command);
            if (user.length() > 0) {
                newintent.putExtra("RENVODEX_USER", user);
            }
        }
        newintent.setAction(Intent.ACTION_MAIN);
        newintent.addCategory(Intent.CATEGORY_LAUNCHER);
        newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.i(TAG, "Starting HomeActivity");
        startActivity(newintent);
        finish();
    }

    private void handleCallFromOtherApplication(Intent intent) throws UnsupportedEncodingException {
        Uri uri = intent.getData();
        if (uri != null) {
            String customSchemeURL = "";
            // Schemes are matched ignoring case. Any other scheme leaves customSchemeURL empty, so
            // nothing is parsed or stored.
            if (uri.getScheme().compareToIgnoreCase("renvodex") == 0) {
                customSchemeURL = uri.toString().replaceAll("renvodex://", "");
            } else if (uri.getScheme().compareToIgnoreCase("present") == 0) {
                customSchemeURL = uri.toString().replaceAll("present://", "");
            } else if (uri.getScheme().compareToIgnoreCase("gardatix-renvodex") == 0) {
                customSchemeURL = uri.toString().replaceAll("gardatix-renvodex://", "");
            }

            formUrlString(customSchemeURL);
            storeIPAddressFromUrlString(ipAddress.length() > 0 ? ipAddress : customSchemeURL);
        } else {
            FileLog.d(TAG, "customSchemeURL Null\n");
        }
    }

    private void formUrlString(String customSchemeURL) throws UnsupportedEncodingException {
        if (customSchemeURL != null && customSchemeURL.length() > 0) {
            // Without a "?", nothing is parsed and the fields keep their previous values.
            String address[] = customSchemeURL.split("\\?");
            if (address.length > 1) {
                ipAddress = address[0];

                String param[] = address[1].split("&");
                for (int i = 0; i < param.length; i++) {
                    // A parameter without "=" gets an empty value, and pieces after a second "="
                    // are dropped. For example, "code=a=b" yields "a".
                    String value[] = param[i].split("=");
                    String token;
                    String sValue = "";
                    try {
                        token = URLDecoder.decode(value[0], "UTF-8");
                        if (value.length > 1) {
                            sValue = URLDecoder.decode(value[1], "UTF-8");
                        }
                    } catch (IllegalArgumentException e) {
                        // URLDecoder throws IllegalArgumentException on a bad percent escape, so
                        // only that parameter is skipped.
                        FileLog.d(TAG, "Skipping malformed parameter\n");
                        continue;
                    }
                    // Names are compared ignoring case. A repeated parameter takes its last value.
                    if (token.compareToIgnoreCase("code") == 0) {
                        code = sValue;
                    } else if (token.compareToIgnoreCase("user") == 0) {
                        user = sValue;
                    } else if (token.compareToIgnoreCase("action") == 0) {
                        action = sValue;
                    }
                }
            }
        }
    }

    private void storeIPAddressFromUrlString(String customSchemeURL) {
        // An empty string is not stored. Otherwise the address and the flag are written together
        // in one synchronous commit.
        if (customSchemeURL != null && !customSchemeURL.isEmpty()) {
            SharedPreferences browserPrefs = getSharedPreferences("BrowserURL", MODE_PRIVATE);
            if (browserPrefs != null) {
                SharedPreferences.Editor prefs = browserPrefs.edit();
                prefs.putString("IPAddress", customSchemeURL);
                prefs.putBoolean("BrowserSchemaFlag", true);
                prefs.commit();
            }
        }
    }
}
