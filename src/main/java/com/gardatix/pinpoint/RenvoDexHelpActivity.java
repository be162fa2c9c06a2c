/*
 * Shows a static help screen with a custom action bar. The on-screen back button and the system
 * back action both close it with a fade and slide-out animation.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class RenvoDexHelpActivity extends AppCompatActivity
{
    private ImageButton mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_media_help);
        setupActionBar();
        mBackBtn = (ImageButton) findViewById(R.id.login_back_button);
        mBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // setup the title
        TextView logoTitle = (TextView)findViewById(R.id.logo_image);
        logoTitle.setText(R.string.HELP);

    }

    /**
     * Hides the default title and installs the login action bar layout as a custom view, but only
     * when an action bar is present.
     */
    private void setupActionBar()
    {
        ActionBar myActionBar = getSupportActionBar();
        if (myActionBar != null)
        {
            myActionBar.setTitle("");
            myActionBar.setDisplayShowTitleEnabled(false);
            myActionBar.setDisplayShowCustomEnabled(true);
            myActionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View homeScreenActionBar = inflater.inflate(R.layout.activity_login_action_bar, null);
            myActionBar.setCustomView(homeScreenActionBar);
        }
    }

    /**
     * The back button's listener also goes through here, so both routes run the same slide-out
     * transition before finishing.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        slideOutTransition();
        finish();
    }

    protected void slideOutTransition()
    {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
