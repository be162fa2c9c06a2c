/*
 * Edits the app's advanced settings held in the "PinPoint_Preferences" shared preferences: a host
 * domain, logging, SSL and crash-report switches, and a log level label. onCreate binds the views,
 * and loadSettings then fills them from stored values and attaches switch listeners that commit
 * separate result flags on every toggle. The log level is picked in a dialog that applies it to
 * FileLog at once and keeps the logging switch in step with it. The save button writes the shown
 * values under the main keys, sends a local "AdvancedSettingsChanged" broadcast, then closes the
 * screen with a slide-out animation.
 */
package com.gardatix.pinpoint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.library.utils.FileLog;

public class AdvancedSettingsActivity extends AppCompatActivity {
    private final static String TAG = AdvancedSettingsActivity.class.getSimpleName();
    private TextView mAdvanceSettingAppTxt;
    private ImageButton mAdvanceSettingBackBtn;
    private Button mAdvanceSettingSaveBtn;
    EditText hostDomain;
    Switch loggingEnabledSwitch;
    Switch SSLSwitch;
    Switch crashReportsSwitch;
    /**
     * The array index is the numeric FileLog level: onLevelClick passes the chosen index to
     * FileLog.setLogLevel, and index 5 ("Disable") is treated as logging off here and in
     * loadSettings.
     */
    final CharSequence[] levels      = {"Verbose", "Debug", "Info", "Warn", "Error", "Disable"};
    /**
     * Cached FileLog level, compared against 5 so that the logging switch shows off whenever
     * logging is disabled by level, even if LoggingEnabled is stored as true.
     */
    int logLvl;
    TextView level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_settings);

        setupAdvanceSettingActionBar();

        mAdvanceSettingBackBtn = (ImageButton) findViewById(R.id.advance_setting_back_btn);
        mAdvanceSettingSaveBtn = (Button) findViewById(R.id.advance_setting_save_button);

        hostDomain = (EditText)findViewById(R.id.domain_host_value);
        loggingEnabledSwitch = (Switch)findViewById(R.id.logging_enabled_switch);
        SSLSwitch = (Switch)findViewById(R.id.ssl_switch);
        level = (TextView) findViewById(R.id.log_level);
        logLvl = FileLog.getLogLevel(getApplicationContext());
        // The stored level is used directly as an index, so it must be 0 to 5 or this lookup
        // throws.
        String strlog = "Log Level: " + levels[FileLog.getLogLevel(getApplicationContext())].toString();
        FileLog.d(TAG, "Log Level:" + strlog);
        if(level != null) {
            level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLevelClick();
                }
            });
        }
        crashReportsSwitch = (Switch)findViewById(R.id.crash_reports_switch);

        // Runs only after every view above has been looked up, because it sets their initial
        // states and attaches listeners to them.
        loadSettings();

        mAdvanceSettingBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();  // Activity destroy
                slideOutTransition();
            }
        });

        mAdvanceSettingSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
                finish();  // Activity destroy
                slideOutTransition();
            }
        });
    }


    /**
     * Android applies overridePendingTransition only when it is called right after finish or
     * startActivity, so callers invoke this immediately after finishing.
     */
    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * The SSL and logging switches are set only when their keys exist; otherwise they keep their
     * layout defaults. For example, a stored LoggingEnabled=true with log level 5 leaves the
     * logging switch unchecked.
     */
    private void loadSettings() {
        SharedPreferences sharedPref = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        boolean crashReportsEnabled = true;
        String domainHost = "";
        String logLEnabled;
        if(sharedPref != null) {
            if(sharedPref.contains("SSLEnable")) {
                boolean sslSwitchStatetemp = sharedPref.getBoolean("SSLEnable", true);
                if (SSLSwitch != null) {
                    if(sslSwitchStatetemp)
                        SSLSwitch.setChecked(true);
                    else
                        SSLSwitch.setChecked(false);
                }
            }
        }

        if(sharedPref != null) {
            if(sharedPref.contains("LoggingEnabled")) {
                boolean loggingSwitchState = sharedPref.getBoolean("LoggingEnabled", true);
                if (loggingEnabledSwitch != null) {
                    if(loggingSwitchState && (logLvl != 5))
                        loggingEnabledSwitch.setChecked(true);
                    else
                        loggingEnabledSwitch.setChecked(false);
                }
            }
        }

        // Falls back to an empty host when nothing is saved; crash reports fall back to enabled
        // below.
        domainHost = sharedPref.getString("Fusion_Domain_Host", "");
        logLvl = FileLog.getLogLevel(getApplicationContext());
        if (loggingEnabledSwitch != null) {
            // Every toggle from this point on, including the setChecked calls in onLevelClick,
            // immediately commits "loggingresult". This is separate from "LoggingEnabled", which
            // only saveSettings writes.
            loggingEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    SharedPreferences sharedPreferences = null;
                    sharedPreferences = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (isChecked) {
                        editor.putBoolean("loggingresult", true);
                        FileLog.d(TAG, "&&&&&" + "true");
                    } else {
                        editor.putBoolean("loggingresult", false);
                        FileLog.d(TAG, "&&&&&" + "false");
                    }
                    editor.commit();
                }
            });
        }
        crashReportsEnabled = sharedPref.getBoolean("CrashReportsEnabled", true);

        if (hostDomain != null) {
            hostDomain.setText(domainHost);
        }
        if (crashReportsSwitch != null) {
            crashReportsSwitch.setChecked(crashReportsEnabled);
        }

        if(SSLSwitch != null){
            // As with the logging switch, each change commits "sslstateresult" at once,
            // independent of the "SSLEnable" key that is written on save.
            SSLSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    SharedPreferences sharedPreferences = null;
                    sharedPreferences = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (isChecked) {
                        editor.putBoolean("sslstateresult", true);
                        FileLog.d(TAG, ":::::" + "true");
                    } else {
                        editor.putBoolean("sslstateresult", false);
                        FileLog.d(TAG, "*****" + "false");
                    }
                    editor.commit();
                }
            });
        }
        if(sharedPref != null) {
            // The label is restored only if one was saved earlier. The stored value is the full
            // label text, for example "Log Level: Warn", and it is shown as is.
            if(sharedPref.contains("LogLevelEnabled")) {
                logLEnabled = sharedPref.getString("LogLevelEnabled", "");
                boolean loggingSwitchState = sharedPref.getBoolean("LoggingEnabled", true);
                level.setText(logLEnabled);
                if (loggingEnabledSwitch != null) {
                    if(loggingSwitchState && (logLvl != 5))
                        loggingEnabledSwitch.setChecked(true);
                    else
                        loggingEnabledSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * Writes the current widget states under the keys that loadSettings reads. The log level is
     * stored as its label text; the numeric level is already kept by FileLog from onLevelClick.
     */
    private void saveSettings() {
        SharedPreferences sharedPref = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("Fusion_Domain_Host", hostDomain.getText().toString());

        editor.putBoolean("LoggingEnabled", loggingEnabledSwitch.isChecked());
        editor.putBoolean("CrashReportsEnabled", crashReportsSwitch.isChecked());
        editor.putBoolean("SSLEnable", SSLSwitch.isChecked());
        editor.putString("LogLevelEnabled", level.getText().toString());
        editor.commit();
        editor.apply();

        // Sends the broadcast only after the writes above, so in-process receivers of this action
        // read the new values.
        Intent intent = new Intent("AdvancedSettingsChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The chosen level takes effect in FileLog immediately, even if the user leaves without
     * saving; only the label text depends on saveSettings. For example, picking item 3 sets the
     * label to "Log Level: Warn", sets FileLog level 3 and checks the logging switch.
     */
    public void onLevelClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose log level");
        builder.setItems(levels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String strlog = "Log Level: " + levels[item].toString();
                level.setText(strlog);
                FileLog.setLogLevel(item, getApplicationContext());
                if (loggingEnabledSwitch != null) {
                    if(item == 5)
                        loggingEnabledSwitch.setChecked(false);
                    else
                        loggingEnabledSwitch.setChecked(true);

                }
            }
        });
        builder.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();  // Activity destroy
    }


    /**
     * Replaces the default title with a custom action bar view whose text comes from a string
     * resource; nothing is done when no action bar exists.
     */
    private void setupAdvanceSettingActionBar() {
        ActionBar myActionBar = getSupportActionBar();
        if (myActionBar != null) {
            myActionBar.setTitle("");
            myActionBar.setDisplayShowTitleEnabled(false);
            myActionBar.setDisplayShowCustomEnabled(true);
            myActionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View AdvanceSettingActionBar = inflater.inflate(R.layout.advance_settings_action_bar, null);
            mAdvanceSettingAppTxt = (TextView)AdvanceSettingActionBar.findViewById(R.id.advance_setting_txt);

            mAdvanceSettingAppTxt.setText(getResources().getText(R.string.AIR_MEDIA_ADVANCED_SETTING));

            myActionBar.setCustomView(AdvanceSettingActionBar);
        }
    }
}
