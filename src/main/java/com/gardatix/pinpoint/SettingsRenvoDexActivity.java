/*
 * Specializes the shared settings screen with its own list adapter and item actions for a
 * logged-off user. onCreate checks for saved credentials to decide on an authenticating progress
 * indicator, then queues setListOnClickListener through Application.executeOn. That method binds
 * list positions 0 to 5 to local actions when FusionManager reports no logged-on user, and
 * otherwise defers to the superclass. onPostLogout sets backToShareMyScreen and rebinds the list,
 * after which Back restarts ShareMyScreenRenvoDexActivity in a fresh task. Dialogs edit the stored
 * user name and show the app version, and exportLogs mails the cached log files through Gmail.
 */
package com.gardatix.pinpoint;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.adapters.SettingsRenvoDexAdapter;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.securepreferences.SecurePreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 *
 * SettingsRenvoDexActivity class is an extension of {@link SettingsActivity}
 *
 * SettingsRenvoDexActivity handles the settings list of the RenvoDex app.
 */
public class SettingsRenvoDexActivity extends SettingsActivity {

    private static final String TAG = SettingsRenvoDexActivity.class.getSimpleName();
    /**
     * File name of the SecurePreferences store that holds the saved credentials.
     */
    private static final String SECUREPREFS = "configuration.xml";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private boolean mLoginStatus;
    /**
     * Set by onPostLogout; once true, onBackPressed opens the share screen in a fresh task instead
     * of going back normally.
     */
    boolean backToShareMyScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLog.i(TAG, "App Is RenvoDex");
        mLoginStatus = checkLoginStatus();

        // Progress is shown only when credentials are saved, Wi-Fi is connected and no user is
        // logged on yet.
        if (mLoginStatus && mCheckWifiConnection.checkWIFIConnection() && !(FusionManager.getInstance().getmUserIsLoggedOn())) {
            showProgress(getString(R.string.AUTHENTICATING));
        }

        mAdapter = new SettingsRenvoDexAdapter(this);
        mSettingsListView.setAdapter(mAdapter);

        // The list listener is bound through Application.executeOn rather than directly here,
        // after the adapter is set.
        Application.executeOn(3, new ICBlock() {

            @Override
            public void run() {
                setListOnClickListener();
            }

        });
    }

    @Override
    public void setListOnClickListener() {

        // The logged-on state is read when this runs, so the mapping depends on when the queued
        // block executes; onPostLogout calls it again to rebind.
        if (!(FusionManager.getInstance().getmUserIsLoggedOn())) {

            mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Positions follow the row order of SettingsRenvoDexAdapter; any position
                    // above 5 does nothing.
                    switch (position) {

                        case 0:
                            userNameInfoDialog();
                            slideInTransition();
                            break;
                        case 1:
                            // The boolean result is ignored here; exportLogs reports failures
                            // itself through toasts, logs or the logging dialog.
                            exportLogs();
                            break;

                        case 2:
                            appInfoDialog();
                            break;

                        case 3:
                            Intent renvoDexHelpIntent = new Intent(getApplicationContext(), RenvoDexHelpActivity.class);
                            startActivity(renvoDexHelpIntent);
                            slideInTransition();
                            break;

                        case 4:
                            Intent termsIntent = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
                            startActivity(termsIntent);
                            slideInTransition();
                            break;

                        case 5:
                            Intent advancedIntent = new Intent(getApplicationContext(), AdvancedSettingsActivity.class);
                            startActivity(advancedIntent);
                            slideInTransition();
                            break;

                        default:
                            break;

                    }

                }
            });

        } else {

            super.setListOnClickListener();

        }


    }

    @Override
    void onPostLogout() {
        super.onPostLogout();
        // Set after the superclass logout handling so the next Back press leaves through
        // transitionToShareMyScreenActivity.
        backToShareMyScreen = true;

        Application.executeOn(3, new ICBlock() {

            @Override
            public void run() {
                setListOnClickListener();
            }

        });
    }

    @Override
    public void onBackPressed() {
        if(backToShareMyScreen) {
            transitionToShareMyScreenActivity();
        }
        else {
            super.onBackPressed();
        }
    }

    private void transitionToShareMyScreenActivity() {

        Intent intent = new Intent(this, ShareMyScreenRenvoDexActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task, so this settings screen and
        // everything under it are gone once the share screen starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        slideOutTransition();
    }

    @Override
    void appInfoDialog() {

        final Dialog d = new Dialog(this);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.setting_about_app_dialog);

        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners);
        d.getWindow().setBackgroundDrawable(drawable);

        TextView ver = d.findViewById(R.id.textersion);
        // Reads the version through reflection, e.g. name 1.2 and code 34 give "<VERSION> 1.2
        // (34)". A failed lookup returns null, and string concatenation prints it as "null".
        ver.setText(getString(R.string.VERSION)+ " " + getBuildConfigValue(this, "VERSION_NAME") + " (" + getBuildConfigValue(this, "VERSION_CODE") + ")");

        final Button okBtn = d.findViewById(R.id.settings_ok_btn);

        d.show();
        // Outside touches are ignored, so only the OK button closes the dialog.
        d.setCanceledOnTouchOutside(false);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    @Override
    boolean exportLogs() {

        SharedPreferences pinPointPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        boolean loggingEnabled = pinPointPreferences.getBoolean("LoggingEnabled", false);
        boolean showToast = false;
        File InFile = null;

        if (loggingEnabled) {

            // Logs.txt is the current log and Logs2.txt the older one, both in the app cache
            // directory.
            InFile = new File(getApplicationContext().getCacheDir().getAbsolutePath() + "/" + "Logs.txt");
            File InFile2 = new File(getApplicationContext().getCacheDir().getAbsolutePath() + "/" + "Logs2.txt");

            Uri uri = null;

            FileLog.i(TAG, "Log file size = " + InFile.length());
            FileLog.i(TAG, "Old Log file size = " + InFile2.length());

            // Both files present: both are sent in one ACTION_SEND_MULTIPLE intent, with each file
            // referenced by a content URI on the app's attachment provider.
            if (InFile.exists() && InFile2.exists()) {

                try {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LOGS");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "RenvoDex® for Android Logs");
                    ArrayList<Uri> uris = new ArrayList<>();
                    uri = Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs.txt");
                    uris.add(uri);
                    uri = Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs2.txt");
                    uris.add(uri);

                    // Limiting the intent to the Gmail package means resolveActivity fails when
                    // Gmail is absent; this branch then returns false without a toast.
                    emailIntent.setPackage("com.google.android.gm");
                    emailIntent.setType("application/octet-stream");
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                    else {
                        return false;
                    }


                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                catch (RuntimeException exception) {
                    Toast.makeText(this, "There was an error exporting the logs in this device.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                catch (Exception exception) {
                    FileLog.e(TAG, exception.getMessage().toString());
                    return false;
                }
            } else if (!InFile.exists()) {
                FileLog.e(TAG, "Unable to send file, the log file does not exist");
                return false;
            } else {
                // Only the current log file exists, send it alone
                showToast = true;
            }
        } else {
            loggingEnabledDialog();
        }

        if (showToast) {
            try {
                Uri uri = Uri.fromFile(InFile);

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LOGS");
                if (uri != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    emailIntent.setPackage("com.google.android.gm");
                    emailIntent.setType("application/octet-stream");
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, "RenvoDex® for Android Logs");
                Uri lognew= Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs.txt");
                // putExtra with the same key replaces the earlier EXTRA_STREAM value, so the
                // intent carries this provider URI.
                emailIntent.putExtra(Intent.EXTRA_STREAM, lognew);

                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                else {
                    Toast.makeText(this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
                return false;
            }

            catch (RuntimeException exception) {
                Toast.makeText(this, "There was an error exporting the logs in this device.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reached after a successful send or when logging is off, so the logging flag doubles as
        // the success result.
        return loggingEnabled;

    }

    /**
     * Loads the class named "<package name>.BuildConfig" and reads the public static field
     * fieldName, passing null as the instance. It returns null when the class or field is missing
     * or cannot be accessed, after printing the stack trace.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing keys default to "", so the result is true only when both a user name and a password
     * are stored.
     */
    private boolean checkLoginStatus() {

        boolean loginStatus = false;

        SharedPreferences sharedPref = new SecurePreferences(getApplicationContext(), "", SECUREPREFS);

        String savedusername = sharedPref.getString(USERNAME, "");

        String savedpassword = sharedPref.getString(PASSWORD, "");

        if (savedusername.length() > 0 && savedpassword.length() > 0) {

            loginStatus = true;
        }


        return loginStatus;

    }



    void userNameInfoDialog() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.setting_user_name_dialog);

        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners);
        d.getWindow().setBackgroundDrawable(drawable);

        final Button cancelBtn = d.findViewById(R.id.device_name_cancel_btn);
        final Button saveBtn = d.findViewById(R.id.device_name_save_btn);
        final EditText userNameTxt = d.findViewById(R.id.device_name_editText);

        final String userName = getUserName();
        SharedPreferences pinPointPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        String savedUserName = pinPointPreferences.getString("User_Name", "");

        // A stored single space is treated like no saved name.
        if (savedUserName.equals(" "))
        {
            savedUserName = "";
        }
        // With no saved name, the field is prefilled with the device label from getUserName.
        if (savedUserName.equals("")) {
            if(!userName.isEmpty()) {
                userNameTxt.setText(userName);
            }else {
                userNameTxt.setText("Gardatix_RenvoDex2");
            }
        }else {
            userNameTxt.setText(savedUserName);
        }

        d.show();
        d.setCanceledOnTouchOutside(false);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String userNameTxtStr = userNameTxt.getText().toString();
                // An empty entry falls back to the device label captured when the dialog opened,
                // so an empty name is never saved.
                if (userNameTxtStr == null || userNameTxtStr.length() == 0) {
                    userNameTxtStr = userName;
                }

                SharedPreferences pinPointPreferences = getSharedPreferences("PinPoint_Preferences", 0);
                SharedPreferences.Editor preferenceEditor = pinPointPreferences.edit();
                preferenceEditor.putString("User_Name", userNameTxtStr);
                // commit writes synchronously before the dialog closes.
                preferenceEditor.commit();

                d.dismiss();

            }
        });

    }

    /**
     * Joins the device brand and model with " - ", e.g. brand "acme" and model "X1" give "acme -
     * X1".
     */
    public String getUserName() {

        String manufacturer = Build.BRAND;

        String model = Build.MODEL;

        return  manufacturer + " - " + model;

    }

}
