/*
 * Shows the default-location settings screen with a custom action bar. When Done is tapped, it
 * returns mSelectedCountryLocation under SELECTED_LOCATION with RESULT_OK and plays a fade and
 * slide-out animation.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.adapters.MySettingsDefaultLocAdapter;
import com.gardatix.pinpoint.model.DefaultLocationModel;

import java.util.List;

/**
 *
 * SettingsDefaultLocActivity class is an extension of {@link AppCompatActivity}
 *
 * SettingsDefaultLocActivity shows the default location setting and returns the selected location.
 */
public class SettingsDefaultLocActivity extends AppCompatActivity {

    private static final String TAG = SettingsDefaultLocActivity.class.getSimpleName();

    private Button mDoneBtn;
    private ListView mSettingDefaultLocList;
    /**
     * Value returned by Done; it starts as the empty string.
     */
    private String mSelectedCountryLocation = "";
    /**
     * Result extra key the caller reads the chosen location from.
     */
    public static final String SELECTED_LOCATION = "SelectedLocation";
    private List<DefaultLocationModel> mDefaultLocationList;
    private MySettingsDefaultLocAdapter mySettingsDefaultLocAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_default_location);
        setupSettingsDefaultLocationActionBar();
        initView();
    }

    private void setupSettingsDefaultLocationActionBar() {
        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            // The custom view replaces the title, and no up arrow is shown, so Done is the way
            // back from this screen.
            ab.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.settings_default_location_action_bar, null);
            ab.setCustomView(view);
        }
    }

    private void initView() {

        mSettingDefaultLocList = findViewById(R.id.setting_default_location_list);

        // findViewById returns null when the layout lacks this id, so the guard keeps setSelection
        // from running on a missing list.
        if(mSettingDefaultLocList!=null){
            mSettingDefaultLocList.setSelection(0);
        }

        mDoneBtn = findViewById(R.id.settings_done_button);

        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOutTransition();
                Intent returnIntent = new Intent();
                // The extra is written even when mSelectedCountryLocation is still empty.
                returnIntent.putExtra(SELECTED_LOCATION,mSelectedCountryLocation);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    /**
     * Pairs the fade_forward enter animation with slide_out_right for the screen being closed.
     */
    protected void slideOutTransition() {

        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

}
