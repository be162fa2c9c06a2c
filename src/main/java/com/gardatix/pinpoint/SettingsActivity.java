/*
 * Runs the settings screen: a list backed by SettingsAdapter whose rows, by position, run
 * different actions depending on whether FusionManager reports a logged-in user. A tap opens a
 * child screen, shows a modal dialog that writes to the PinPoint_Preferences store and pushes the
 * change to the cached APIUser through FusionManager, or flips an adapter switch. Most changes
 * then send a local broadcast so card screens rebuild or refresh. The location picker (request 1)
 * and the calendar picker (request 2) report back through onActivityResult. A local receiver for
 * login changes redraws the list and re-installs the row handler, and onDestroy removes it. One
 * progress HUD is shared by every message this screen shows; errors and confirmations close
 * themselves after three seconds.
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.adapters.SettingsAdapter;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.adal.AzureADManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps one HUD, one list and one adapter for its whole life. The adapter is built with this
 * activity as its context.
 */
public class SettingsActivity extends AppCompatActivity {
  private static final String TAG = SettingsActivity.class.getSimpleName();
  /**
   * Shared by showProgress, showError, showSuccess and the login receiver. Each of them dismisses
   * what the HUD currently shows before showing anything new.
   */
  private GardatixProgressHUD mProgressHUD;
  private ImageButton mSettingsBackBtn;
  public ListView mSettingsListView;
  SettingsAdapter mAdapter;
  boolean switchStatus;
  /**
   * Last location chosen in the location picker, set in onActivityResult. There the sentinel
   * Current_Location is stored locally as is, but it becomes an empty string before it goes to the
   * server.
   */
  public String selectedCountryName = "";
  public CheckWifiConnection mCheckWifiConnection;
  /**
   * Builds the action bar, the HUD and the list. It then installs the row handler through
   * Application.executeOn and starts listening for LoginStatusNotification. The receiver
   * registered here is removed in onDestroy, so the two calls must stay paired.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    setupSettingsActionBar();
    mProgressHUD = new GardatixProgressHUD();
    //check for internet connection.
    mCheckWifiConnection = new CheckWifiConnection(this);
    // The back button in the custom layout goes through onBackPressed, so it gets the same
    // slide-out animation as the system back key.
    mSettingsBackBtn = (ImageButton) findViewById(R.id.settings_back_button);
    mSettingsBackBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        SettingsActivity.this.onBackPressed();
      }
    });
    mSettingsListView = (ListView) findViewById(R.id.settings_list_view);
    // The adapter is created before the receiver is registered, so refreshSettings finds it
    // non-null on any broadcast that arrives after onCreate.
    mAdapter = new SettingsAdapter(SettingsActivity.this);
    mSettingsListView.setAdapter(mAdapter);

    // Queued rather than set inline. setListOnClickListener queues its own work through
    // executeOn(3) again, so the listener is in place only after two passes through that queue.
    Application.executeOn(3, new ICBlock() {
      @Override
      public void run() {
        setListOnClickListener();
      }
    });

    // Hears only broadcasts sent through LocalBroadcastManager in this app process with the exact
    // action LoginStatusNotification.
    LocalBroadcastManager.getInstance(SettingsActivity.this).registerReceiver(refreshSettings,  new IntentFilter("LoginStatusNotification"));

  }

  /**
   * Handles a change of login state. Rows mean different things when logged in or not, so the list
   * is redrawn and the click handler installed again. A HUD left open by an earlier step, such as
   * a login in progress, is dismissed first.
   */
  private BroadcastReceiver refreshSettings = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent)
    {
            // Guard for a broadcast that arrives before the adapter exists; without it
            // notifyDataSetChanged would be called on null.
            if(mAdapter!=null) {
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        mAdapter.notifyDataSetChanged();
                        setListOnClickListener();
                    }
                });
            }
     }

  };

  /**
   * Installs one OnItemClickListener that reads FusionManager's login flag at tap time, so one
   * position can run two different actions. For example, position 2 opens SettingsCalendars when
   * logged in, but calls logOutDialog, which then starts LoginActivity, when not. Positions 9 to
   * 11 ignore the flag. Each call replaces the listener set before.
   */
  public void setListOnClickListener(){
    Application.executeOn(3, new ICBlock() {
      @Override
      public void run() {
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View container, int position, long id) {

            // Logged-in order: location, default subject, calendars, reset cards, log out, export
            // logs, app info, main switch, hide-event switch, help, terms, advanced. Logged-out
            // order: calendars, reset cards, log in, export logs, app info, main switch,
            // hide-event switch, help, advanced, then 9 to 11 as listed.
            switch (position) {

              // For logged in user
              case 0:
                // case to change current location in settings
                if(FusionManager.getInstance().getmUserIsLoggedOn()) {
                  // Request code 1 ties the picker's result to the location branch of
                  // onActivityResult.
                  Intent intent = new Intent(getApplicationContext(), CurrentLocation.class);

                  Bundle bundle = new Bundle();
                  Gson gson = new Gson();
                  // The TypeToken passes the APIUser type, so Gson serialises the cached user as
                  // that class. The JSON travels in the bundle under the key user.
                  Type userTypeForGSON = new TypeToken<APIUser>(){}.getType();
                  APIUser user = FusionManager.getInstance().getCachedUserResource();
                  // With no cached user, the picker starts without the user extra.
                  if (user != null){
                    String jsonUser = gson.toJson(user, userTypeForGSON);
                    bundle.putString("user", jsonUser);
                    intent.putExtras(bundle);
                  }

                  startActivityForResult(intent, 1);
                } else {
                  // Settings for non logged in user
                  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // If either calendar permission is missing, the HUD shows the error and the
                    // return leaves the click handler without starting anything.
                    if (CheckIfPermissionNotGranted(getApplicationContext())){
                      showError(getString(R.string.ACCESS_CALENDAR_NOT_GRANTED));
                      return;
                    }
                  }

                  // calendar settings
                  Intent intent = new Intent(getApplicationContext(), SettingsCalendars.class);
                  // Request code 2: a RESULT_OK from the calendar screen makes onActivityResult
                  // ask for every card to be rebuilt.
                  startActivityForResult(intent, 2);
                }
                break;
                // For LoggedIn User
              case 1 :

                //If logged in
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                  // case to change default subject
                  defaultSubjectDialog();
                }
                // For non-logged in user
                else{
                  // Logged out, position 1 is the reset dialog that sits at position 3 when logged
                  // in.
                  resetCardsDialog();
                }
                break;

              // For Logged in users
              case 2:

                // Calendar settings
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {

                  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (CheckIfPermissionNotGranted(getApplicationContext())){
                      showError(getString(R.string.ACCESS_CALENDAR_NOT_GRANTED));
                      return;
                    }
                  }

                  // calendar settings
                  Intent intent = new Intent(getApplicationContext(), SettingsCalendars.class);
                  startActivityForResult(intent, 2);

                } else {

                  // Not logged in, so this opens the login screen
                  logOutDialog();
                }
                break;

              // For Logged in user
              case 3:
                // remove resolved cards
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                  resetCardsDialog();
                }
                // For non logged in user
                else{

                  // export logs
                  exportLogs();
                }
                break;

              // For non Logged in user
              case 4:
                  if(FusionManager.getInstance().getmUserIsLoggedOn()) {
                    logOutDialog();
                  }
                  else {
                    appInfoDialog();
                  }
                break;

              // For non logged in user
              case 5:
                  if(FusionManager.getInstance().getmUserIsLoggedOn()) {
                    exportLogs();
                  }
                  else {
                    // Flips the switch the adapter exposes through getSwitch rather than a stored
                    // flag; the state read before the flip is only logged. Focus is requested
                    // before toggle() and cleared after it. The broadcast then asks card screens
                    // to rebuild.
                    boolean switchStatus = mAdapter.getToggleStatus();
                    FileLog.i(TAG, "Toggle status=" + switchStatus);
                    SwitchCompat toggle = mAdapter.getSwitch();
                    FileLog.d(TAG, "SwitchCompat. "+ toggle);
                    toggle.requestFocus();
                    toggle.toggle();
                    toggle.clearFocus();
                    // Same action as after a card reset, a logout or a calendar change, so
                    // listeners rebuild all cards.
                    Intent intent = new Intent("Recreate_All_Cards_Without_Location_Notification");
                    LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);

                  }
                break;

              // For Logged In user
              case 6:

                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                  appInfoDialog();
                } else {
                  //case for hideEvents
                  boolean hideEvent = mAdapter.getHideEventCardToggleStatus();
                  FileLog.i(TAG, "Toggle status=" + hideEvent);
                  SwitchCompat toggle = mAdapter.getHideEventCardSwitch();
                  FileLog.d(TAG, "SwitchCompat. "+ toggle);
                  toggle.requestFocus();
                  toggle.toggle();
                  toggle.clearFocus();
                  Intent intent = new Intent("Refresh_Cards_Notification");
                  LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);

                }

                break;

              // For logged in user
              case 7:
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                  //If logged in
                  boolean switchStatus = mAdapter.getToggleStatus();
                  FileLog.i(TAG, "Toggle status=" + switchStatus);
                  SwitchCompat toggle = mAdapter.getSwitch();
                  FileLog.d(TAG, "SwitchCompat. "+ toggle);
                  toggle.requestFocus();
                  toggle.toggle();
                  toggle.clearFocus();
                  Intent intent = new Intent("Recreate_All_Cards_Without_Location_Notification");
                  LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
                  break;
                }
                else{
                  Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), RenvoDexHelpActivity.class);
                  startActivity(intent);
                  // overridePendingTransition only takes effect right after startActivity or
                  // finish, so slideInTransition must come directly after startActivity.
                  slideInTransition();
                }
                break;

              // For logged in user
              case 8:
                if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                  //case for hideEvents
                  boolean hideEvent = mAdapter.getHideEventCardToggleStatus();
                  FileLog.i(TAG, "Toggle status=" + hideEvent);
                  SwitchCompat toggle = mAdapter.getHideEventCardSwitch();
                  FileLog.d(TAG, "SwitchCompat. "+ toggle);
                  toggle.requestFocus();
                  toggle.toggle();
                  toggle.clearFocus();
                  Intent intent = new Intent("Refresh_Cards_Notification");
                  LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
                  break;
                }
                else {

                  // For non logged in user
                  Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), AdvancedSettingsActivity.class);
                  startActivity(intent);
                  slideInTransition();
                }
                break;

              // For renvodex tutorial
              case 9:
                // case for renvodex tutorial
                Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), RenvoDexHelpActivity.class);
                startActivity(intent);
                slideInTransition();
                break;

              // For terms and condition section
              case 10:
                // Display terms and condition section
                intent = new Intent(SettingsActivity.this.getApplicationContext(), TermsAndConditionsActivity.class);
                startActivity(intent);
                slideInTransition();
                break;

              // For Logged in user
              case 11:
                // Display AdvancedSettings section for logged in section
                intent = new Intent(SettingsActivity.this.getApplicationContext(), AdvancedSettingsActivity.class);
                startActivity(intent);
                slideInTransition();
                break;
              default:
                break;
            }
          }
        });
      }
    });

  }

  /**
   * Replaces the default title with the settings_action_bar layout. Up navigation is turned off,
   * and the back button in activity_settings handles leaving the screen.
   */
  private void setupSettingsActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Use a custom view instead of the title
      actionBar.setTitle("");      // Default title to empty String
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(false);
      LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
      View customActionBarView = inflater.inflate(R.layout.settings_action_bar, null);
      actionBar.setCustomView(customActionBarView);
    }
  }

  /**
   * Edits the default meeting subject. An empty entry is saved as a single space, and a stored
   * single space is shown as empty, so a cleared field survives a round trip: saving blank stores
   * " " and reopening shows "". Both buttons write the preference first, then push the value to
   * the cached APIUser, then redraw the list.
   */
  private void defaultSubjectDialog() {
    final Dialog dialog = new Dialog(SettingsActivity.this);
    // requestWindowFeature must come before setContentView, or the platform throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.settings_default_subject_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    Button resetButton = (Button) dialog.findViewById(R.id.default_subject_reset_btn);
    Button saveButton = (Button) dialog.findViewById(R.id.default_subject_save_btn);

    final EditText defaultSubject = (EditText)dialog.findViewById(R.id.default_subject_editText);
    // Mode 0 is Context.MODE_PRIVATE.
    final SharedPreferences sharedPreferences =  getSharedPreferences("PinPoint_Preferences", 0);
    String currentSubject = sharedPreferences.getString("Default_Subject", "");
    currentSubject = currentSubject.equals(" ") ? "" : currentSubject;
    defaultSubject.setText(currentSubject);

    dialog.show();
    // Only the two buttons close the dialog; touching outside it does nothing.
    dialog.setCanceledOnTouchOutside(false);

    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reset copies Default_Subject_From_Config over Default_Subject. When that key is absent,
        // the subject becomes the empty string, not the single-space marker that Save writes.
        String defaultSubjectFromConfig = sharedPreferences.getString("Default_Subject_From_Config", "");
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Default_Subject", defaultSubjectFromConfig);
        // commit writes synchronously, so the value is on disk before the server update and the
        // list redraw.
        editor.commit();

        APIUser user = FusionManager.getInstance().getCachedUserResource();
        if (user != null){
          user.setSubject(defaultSubjectFromConfig);
          FileLog.d(TAG, "Updating user with user");
          // The server update does not wait and does not roll back: success and failure are only
          // logged, and the local preference stays changed either way.
          FusionManager.getInstance().updateUserWithUser(user, new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object data, String cursor, int maxRecords) {
              FileLog.d(TAG, "Update user with user Successful");
            }

            @Override
            public void onFusionRequestFailure(String message, Object data) {
              FileLog.w(TAG, "Updating User failed: " + message);
            }
          });
        }
        mAdapter.notifyDataSetChanged();
        dialog.dismiss();
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String subject = defaultSubject.getText().toString();
        // An empty field becomes the single-space marker, which the loading code above turns back
        // into an empty field.
        if (subject == null || subject.length() == 0){
          subject = " ";
        }
        SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Default_Subject", subject);
        editor.commit();

        APIUser user = FusionManager.getInstance().getCachedUserResource();
        if (user != null){
          user.setSubject(subject);
          FileLog.d(TAG, "Updating user with user");
          FusionManager.getInstance().updateUserWithUser(user, new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object data, String cursor, int maxRecords) {
              FileLog.d(TAG, "Update user with user Successful");
            }

            @Override
            public void onFusionRequestFailure(String message, Object data) {
              FileLog.w(TAG, "Updating User failed: " + message);
            }
          });
        }
        mAdapter.notifyDataSetChanged();
        dialog.dismiss();
      }
    });

  }

  /**
   * Restores a fixed set of card option defaults and clears the listed dismissal markers. It then
   * asks CardsManager to bring dismissed cards back and has card screens rebuild. Cancel leaves
   * everything unchanged.
   */
  private void resetCardsDialog() {
    final Dialog dialog = new Dialog(SettingsActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.reset_cards_setting_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    Button ok_btn = (Button) dialog.findViewById(R.id.resetcard_ok_btn);
    Button cancel_btn = (Button) dialog.findViewById(R.id.reset_card_cancel_btn);
    dialog.show();
    dialog.setCanceledOnTouchOutside(false);

    ok_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //Modify Preferences, bring back dismissed cards and refresh screen!
        SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Option defaults. In the three-way groups one choice is true: for example, the
        // fifteen-minute booking window over ten or five minutes, and the five-minute dial
        // reminder over ten or fifteen.
        editor.putBoolean("Use_Space_Card_Hide_Until", true);
        editor.putBoolean("Use_Space_Card_Use_Schedule", true);
        editor.putBoolean("Use_Space_Card_Show_Subject", false);
        editor.putBoolean("Use_Space_Card_Refresh_Rate", true);
        editor.putBoolean("Use_Space_Show_Space_Details", true);
        editor.putBoolean("Use_Space_Present_Air_Media", false);
        editor.putBoolean("Book_Space_Card_Fifteen_Min", true);
        editor.putBoolean("Book_Space_Card_Ten_Min", false);
        editor.putBoolean("Book_Space_Card_Five_Min", false);
        editor.putBoolean("Book_Space_Card_Favorites", false);
        editor.putBoolean("Book_Space_Card_Nearby", true);
        editor.putBoolean("Book_Space_Card_Search", false);
        editor.putBoolean("Back_To_Back_Card_Tentative", true);
        editor.putBoolean("Back_To_Back_Card_Calendars", false);
        editor.putBoolean("Conflict_Card_Tentative", true);
        editor.putBoolean("Conflict_Card_Calendars", false);
        editor.putBoolean("Meeting_Card_Display_Image", true);
        editor.putBoolean("Meeting_Card_Hide_Meeting", false);
        editor.putBoolean("Meeting_Card_Image_Schedule", false);
        editor.putBoolean("Meeting_Card_Image_Space", true);
        editor.putBoolean("Meeting_Card_Image_Edit", false);
        editor.putBoolean("Meeting_Card_Title_Schedule", true);
        editor.putBoolean("Meeting_Card_Title_Space", false);
        editor.putBoolean("Meeting_Card_Title_Edit", false);
        editor.putBoolean("My_Day_Card_Display_Statistics", true);
        editor.putBoolean("My_Day_Card_Display_Only_Future", true);
        editor.putBoolean("My_Day_Card_Display_Availability", false);
        editor.putBoolean("My_Day_Card_Show_Today", true);
        editor.putBoolean("My_Day_Card_Show_Tomorrow", false);
        editor.putBoolean("My_Day_Card_Show_Next_Day", false);
        editor.putBoolean("My_Day_Card_Default_None", true);
        editor.putBoolean("My_Day_Card_Default_Space", false);
        editor.putBoolean("My_Day_Card_Default_Edit", false);
        editor.putBoolean("Dial_Meeting_Card_Show_Phone", true);
        editor.putBoolean("Dial_Meeting_Card_Presence", true);
        editor.putBoolean("Dial_Meeting_Card_Location", true);
        editor.putBoolean("Dial_Meeting_Card_Progress", false);
        editor.putBoolean("Dial_Meeting_Card_Five_Min", true);
        editor.putBoolean("Dial_Meeting_Card_Ten_Min", false);
        editor.putBoolean("Dial_Meeting_Card_Fifteen_Min", false);
        // Dismissal markers: three cards keep a boolean and four keep a string. They are reset to
        // false and to the empty string.
        editor.putBoolean("Book_Space_Card_Manually_Dismissed", false);
        editor.putBoolean("My_Day_Card_Manually_Dismissed", false);
        editor.putBoolean("Share_Screen_Card_Manually_Dismissed", false);
        editor.putString("Meeting_Card_Manually_Dismissed", "");
        editor.putString("Dial_Meeting_Card_Manually_Dismissed", "");
        editor.putString("Conflict_Card_Manually_Dismissed", "");
        editor.putString("Back_To_Back_Card_Manually_Dismissed", "");

        // Flipped-card state in the Application singleton is cleared in memory, next to the saved
        // state, before the commit.
        Application.getInstance().mFlippedCards.clear();
        // Synchronous commit, so the reset values are on disk before CardsManager is called.
        editor.commit();

        //Card Manager should bring back dismissed Cards
        CardsManager.getInstance().bringBackDismissedCards();

        // The rebuild broadcast is queued through executeOn, so it can run after the dialog has
        // closed and the success HUD is already showing.
        Application.executeOn(3, new ICBlock() {
          @Override
          public void run() {
            //Time to Refresh screen with all cards
            Intent intent = new Intent("Recreate_All_Cards_Without_Location_Notification");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
          }
        });
            dialog.dismiss();
            showSuccess(getString(R.string.CARDS_RESET_CONFIRMATION));
      }
    });

    cancel_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }

    });
  }

  /**
   * Shows an about dialog with the VERSION string and a fixed build label. The OK button is the
   * only way to close it.
   */
  void appInfoDialog() {
    final Dialog dialog = new Dialog(SettingsActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.setting_about_app_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    TextView versionNumber = (TextView) dialog.findViewById(R.id.textersion);
    versionNumber.setText(getString(R.string.VERSION) + " 2.3.6 (90)");
    Button btn = (Button) dialog.findViewById(R.id.settings_ok_btn);
    dialog.show();
    dialog.setCanceledOnTouchOutside(false);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

  }

  /**
   * Logged in, it asks for confirmation and then tears down the session. Logged out, the same row
   * opens LoginActivity instead, so this method is also the way to log in.
   */
  void logOutDialog() {
    if (FusionManager.getInstance().getmUserIsLoggedOn()) {
      final Dialog dialog = new Dialog(SettingsActivity.this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.setting_logout_dialog);
      dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
      Button ok_btn = (Button) dialog.findViewById(R.id.logout_ok_btn);
      Button cancel_btn = (Button) dialog.findViewById(R.id.logout_cancel_btn);
      dialog.show();
      dialog.setCanceledOnTouchOutside(false);
      ok_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Teardown order: dismiss the dialog, clear the AzureADManager token cache, wipe the
          // secure configuration store, drop the login flag, stop beacons, forget the detected
          // room. Only then is onPostLogout queued through executeOn(3).
          Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                      dialog.dismiss();
                      AzureADManager.getInstance(SettingsActivity.this).clearCache();
                      //Delete preferences
                      SharedPreferences sharedPreferences = new SecurePreferences(getApplicationContext(), "", "configuration.xml");
                      SharedPreferences.Editor editor = sharedPreferences.edit();
                      editor.clear();
                      editor.commit();

                      //We aren't logged in anymore
                      FusionManager.getInstance().setmUserIsLoggedOn(false);

                      //Shut down beacons, as we don't need them anymore
                      CardsManager.getInstance().shutDownBeacons();

                      //Forget the detected room
                      CardsManager.getInstance().setDetectedRoom(null);

                      // Queued last, after the login flag has already been set to false.
                      Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                          onPostLogout();
                        }
                      });

            }
          });

        }
      });
      cancel_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    } else {
      //Intent to login activity, if we are no more logged in
      Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
      // Not logged in: opens LoginActivity with the slide-in animation, and no dialog is shown.
      startActivity(intent);
      slideInTransition();
    }
  }

  /**
   *  Clears the user prefs and cached resources
   */
  void onPostLogout() {
    // Removes only the listed account and server keys from PinPoint_Preferences. Card options and
    // dismissal markers written by resetCardsDialog survive a logout.
    SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove("Fusion_Complete_URL");
    editor.remove("Exchange_Account");
    editor.remove("Friendly_Name");
    editor.remove("Default_Location");
    editor.remove("Default_Subject");
    editor.remove("Default_Subject_From_Config");
    editor.remove("CardsLicense");
    editor.remove("Default_Provider");
    editor.remove("Regex_Strings");
    editor.remove("Fusion_Domain_Host");
    editor.remove("Google_Email_Account");
    editor.remove("SMTPHostAddress");
    // Cached resources in FusionManager are cleared before the commit, the list redraw and the two
    // broadcasts.
    FusionManager.getInstance().clearAllCachedResources();
    editor.commit();
    mAdapter.notifyDataSetChanged();
    //Now, redraw the cards
    Intent intent = new Intent("Recreate_All_Cards_Without_Location_Notification");
    LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
    //Trigger Stoprefreshing
    Intent intentToStopRefresh = new Intent("kStopRefreshingNotification");
    LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intentToStopRefresh);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown for this screen.
    return false;
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * overridePendingTransition must follow the finish done by super.onBackPressed, so these two
   * calls must stay in this order.
   */
  @Override
  public void onBackPressed() {
    // Set custom animation for back transition
    super.onBackPressed();
    slideOutTransition();
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    // Unregisters the receiver registered in onCreate. Without this, the LocalBroadcastManager
    // singleton keeps a reference to this activity after it is destroyed.
    LocalBroadcastManager.getInstance(SettingsActivity.this).unregisterReceiver(refreshSettings);
  }


  /**
   * Slide in transition for activity launch
   */
  protected void slideInTransition() {
    // The new screen slides in from the right while this one plays fade_black.
    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
  }

  /**
   * Slide out transition for activity launch
   */
  protected void slideOutTransition() {
    // The reverse of slideInTransition: the closing screen slides out to the right while the one
    // below plays fade_forward.
    overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
  }

  /**
   * Method to send the log file via emails.
   * gets the log file from the location, creates a mail intent and starts out the activity
   */
  boolean exportLogs() {


    // logGenerated stays false and is returned only when logging is disabled. Otherwise the method
    // returns reportUP, which is true only when a sending activity was started.
    boolean logGenerated = false;
    // LoggingEnabled defaults to false, so with the key unset this shows loggingEnabledDialog and
    // returns false.
    if(getSharedPreferences("PinPoint_Preferences", 0).getBoolean("LoggingEnabled", false)) {

      boolean reportUP = true;
      // The current log and the previous one live in the app's cache directory. length() gives 0
      // for a missing file, so the size log lines run before the exists checks.
      File myFile = new File(getApplicationContext().getCacheDir().getAbsolutePath()+"/Logs.txt");
      File previousFile = new File(getApplicationContext().getCacheDir().getAbsolutePath()+"/Logs2.txt");

      FileLog.i(TAG, "Log file size = " + myFile.length());

      FileLog.i(TAG, "Old Log file size = " + previousFile.length());

      // Case for when the log files exist
      if (myFile.exists() && (previousFile.exists())){
        // Both files exist: one ACTION_SEND_MULTIPLE with two content URIs from the attachment
        // provider, typed as octet-stream and limited by setPackage to a single mail app.
        try {
          Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
          emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LOGS");
          emailIntent.putExtra(Intent.EXTRA_TEXT, "PinPoint\u2122 for Android Logs");
          ArrayList<Uri> uris = new ArrayList<>();
          uris.add(Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs.txt"));
          uris.add(Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs2.txt"));
          emailIntent.setPackage("com.google.android.gm");
          emailIntent.setType("application/octet-stream");
          emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

          // resolveActivity returns null when nothing in that package accepts the intent. In this
          // branch that returns false without a toast.
          if (emailIntent.resolveActivity(getPackageManager()) == null) {
              reportUP = false;
          }
          else {
            startActivity(emailIntent);
          }
        } catch (ActivityNotFoundException ex) {
          // ActivityNotFoundException extends RuntimeException, so its handler must come first;
          // Java rejects a subclass catch placed after its superclass.
          Toast.makeText(SettingsActivity.this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
          reportUP = false;
        }
        catch (RuntimeException ex){
          Toast.makeText(SettingsActivity.this, "There was an error exporting the logs in this device.",
                  Toast.LENGTH_SHORT).show();
          reportUP = false;
        }
        catch (Exception ex){
          reportUP = false;
          FileLog.e(TAG, ex.getMessage().toString());
        }
      }
      // Case for anyone of the log not existing
      // Report the current log file
      else if (myFile.exists()) {
        // Only the current log exists: a single ACTION_SEND with one attachment.
        try {
          Uri path = Uri.fromFile(myFile);
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          // set the type to 'email'
          emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LOGS");
          if(path != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.setType("application/octet-stream");
          }
          // the mail text
          emailIntent.putExtra(
                  android.content.Intent.EXTRA_TEXT, "PinPoint\u2122 for Android Logs");
          // A second putExtra under EXTRA_STREAM replaces the file URI set above, so the
          // attachment goes out as the provider's content URI for Logs.txt.
          emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.gardatix.renvodex.gmailattach.provider/Logs.txt"));

          // Unlike the two-file branch, a missing handler here also shows a toast before returning
          // false.
          if (emailIntent.resolveActivity(getPackageManager()) == null) {
              Toast.makeText(SettingsActivity.this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
              reportUP = false;
          }
          else {
            startActivity(emailIntent);
          }
        } catch (ActivityNotFoundException ex) {
          Toast.makeText(SettingsActivity.this, "Gmail is not available on this device.", Toast.LENGTH_SHORT).show();
          reportUP = false;
        }
        catch (RuntimeException ex){
          Toast.makeText(SettingsActivity.this, "There was an error exporting the logs in this device.",
                  Toast.LENGTH_SHORT).show();
          reportUP = false;
        }
      }
      else {
        // Neither file exists, or only Logs2.txt does: nothing is sent and false is returned.
        FileLog.e(TAG,"Unable to send file, the log file does not exist");
        reportUP = false;
      }
      return reportUP;
    }
    else {
      loggingEnabledDialog();
    }
    return logGenerated;
  }
  /**
   * Tells the user that logging is off. The button only closes the dialog; it does not change
   * LoggingEnabled.
   */
  void loggingEnabledDialog() {
    final Dialog dialog = new Dialog(SettingsActivity.this);
    // FEATURE_NO_TITLE is a static constant reached through the window instance, the same value as
    // Window.FEATURE_NO_TITLE used by the other dialogs.
    dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.export_logs_enable_app_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    Button export_btn = (Button) dialog.findViewById(R.id.export_ok_btn);
    dialog.show();
    dialog.setCanceledOnTouchOutside(false);
    export_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
  }
  /**
   * Request 1 (location picker) saves SelectedLocation to Default_Location and pushes it to the
   * cached user. Request 2 (calendars) triggers a card rebuild. Any result other than RESULT_OK,
   * or an empty selection, changes nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // Check which request we're responding to
    if (requestCode == 1) {

      // Make sure the request was successful
      if (resultCode == RESULT_OK) {

        Bundle bundle = data.getExtras();

        if (bundle != null) {
            String selectedString = bundle.getString("SelectedLocation");
            FileLog.i(TAG,"+++++"+selectedString);

            // The raw choice is stored first, then the Current_Location sentinel is mapped for the
            // server. Choosing it stores Current_Location locally and sends an empty preferred
            // location.
            if (!TextUtils.isEmpty(selectedString)) {

                  selectedCountryName = selectedString;

                  //Set it in the shared preferences!
                  SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
                  final SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putString("Default_Location", selectedCountryName);
                  editor.commit();

                  if (selectedCountryName.equals("Current_Location")){
                    selectedCountryName = "";
                  }

                  APIUser user = FusionManager.getInstance().getCachedUserResource();
                  if (user != null){
                    user.setPreferredLocation(selectedCountryName);
                    FileLog.d(TAG, "Updating user with user");
                    // As with the subject dialog, the server update only logs its outcome; the
                    // saved preference is not rolled back on failure.
                    FusionManager.getInstance().updateUserWithUser(user, new FusionListener() {
                      @Override
                      public void onFusionRequestSuccessful(Object data, String cursor, int maxRecords) {
                        FileLog.d(TAG, "Update user with user Successful");
                      }

                      @Override
                      public void onFusionRequestFailure(String message, Object data) {
                        FileLog.w(TAG, "Updating user failed: " + message);
                      }
                    });
                  }

                  mAdapter.notifyDataSetChanged();
            }
        }
      }
    }

    else if (requestCode == 2) {

      // Make sure the request was successful
      if (resultCode == RESULT_OK) {

        Intent intent = new Intent("Recreate_All_Cards_Without_Location_Notification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      }
    }

  }

  /**
   * Replaces whatever the HUD shows with a loading message; a null or empty message only clears
   * it. No timer is set here, unlike showError and showSuccess.
   */
  public void showProgress(String message) {
    if (mProgressHUD != null)
      mProgressHUD.dismiss();

    if (message != null && message.length() > 0) {
      mProgressHUD.showLoadingWithStatus(message, -1, SettingsActivity.this, null, false);
    }
  }

  /**
   * Logs the message as a warning and shows it in the HUD. The HUD is dismissed after 3000 ms by a
   * Handler bound to the calling thread's Looper, so callers must be on a thread that has one,
   * such as the main thread.
   */
  public void showError(String message) {
    if (mProgressHUD != null) {
      mProgressHUD.dismiss();
    }

      if (message != null && message.length() > 0) {
          ImageView iv = new ImageView(SettingsActivity.this);
          iv.setImageResource(R.drawable.info);
          iv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
          FileLog.w(TAG, message);
          mProgressHUD.showErrorWithStatus(message, -1, SettingsActivity.this);

          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
              public void run() {
                  mProgressHUD.dismiss();
              }
          }, 3000);

      }
  }

  /**
   * Same flow as showError, with the success style and a debug log. resetCardsDialog uses it to
   * confirm the reset.
   */
  public void showSuccess(String message) {
    if (mProgressHUD != null)
      mProgressHUD.dismiss();

      if (message != null && message.length() > 0) {
          ImageView iv = new ImageView(SettingsActivity.this);
          iv.setImageResource(R.drawable.success);
          iv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
          FileLog.d(TAG, message);
          mProgressHUD.showSuccessWithStatus(message, -1, SettingsActivity.this);
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
              public void run() {
                  mProgressHUD.dismiss();
              }
          }, 3000);
      }
  }

  /**
   * Dismisses the HUD if it exists, so callers need not check it themselves.
   */
  public void dismissProgressHUD() {
    if (mProgressHUD != null)
      mProgressHUD.dismiss();
  }

  // Method to check if the calendar permissions are not granted
    private static boolean CheckIfPermissionNotGranted(final Context context) {

        // True when READ_CALENDAR or WRITE_CALENDAR is missing; both are needed before
        // SettingsCalendars opens. Context.checkSelfPermission needs API 23, which matches the SDK
        // guard at both call sites.
        int readCalendarPermissionCheck =  context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
        int writeCalendarPermissionCheck =  context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);

        boolean readCalendarNotGranted = readCalendarPermissionCheck != PackageManager.PERMISSION_GRANTED;
        boolean writeCalendarNotGranted = writeCalendarPermissionCheck != PackageManager.PERMISSION_GRANTED;

        return (readCalendarNotGranted || writeCalendarNotGranted);

    }

  //returns the current location from the cards manager
  public String getCurrentLocation(){
    String gpsLocation;
    // Three outcomes. No location from CardsManager gives the CURRENT_LOCATION string. A location
    // with address text gives that text. A location with neither address nor position gives
    // CURRENT_LOCATION_UNAVAILABLE through stringFromLocation.
    PinPointLocation pinPointLocation = CardsManager.getInstance().getCurrentAddress();
    if (pinPointLocation != null){
      pinPointLocation.getmLocationAddress();
      gpsLocation = stringFromLocation(pinPointLocation);
      FileLog.d(TAG, "gpsLocation :::::" + pinPointLocation.getmLocationAddress());
    }else{
      gpsLocation = getResources().getString(R.string.CURRENT_LOCATION);
    }
    return gpsLocation;
  }

  /**
   * Prefers the address text, then the raw location's toString, then the unavailable string. The
   * null check lets it accept a missing location as well.
   */
  protected String stringFromLocation(final PinPointLocation pinPointLocation)
  {
    if(pinPointLocation != null)
    {
      if(pinPointLocation.getmLocationAddress()!= null) {
        return pinPointLocation.getmLocationAddress();
      }
      if(pinPointLocation.getmLocation()!= null) {
        return pinPointLocation.getmLocation().toString();
      }
    }

    return getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE);
  }
}
