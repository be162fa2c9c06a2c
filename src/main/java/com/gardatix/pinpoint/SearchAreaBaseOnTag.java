/*
 * Shows the search layout and toggles the action bar's visibility; its cancel button opens
 * SearchAreaActivity.
 */
package com.gardatix.pinpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.library.utils.FileLog;

public class SearchAreaBaseOnTag extends AppCompatActivity {

    private Button mSearchCancel;
    private static final String TAG = "SearchAreaBaseOnTag";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toggleActionBar();
        setContentView(R.layout.search_layout);
        setUpInit();
    }

    private void setUpInit() {
        mSearchCancel = findViewById(R.id.search_cancel_btn);
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SearchAreaActivity with a plain startActivity, so no result comes back
                // here; this activity is not finished.
                Intent intent = new Intent(SearchAreaBaseOnTag.this.getApplicationContext(),SearchAreaActivity.class);
                startActivity(intent);
            }
        });
    }

    private void toggleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Flips visibility, hiding the bar when it is shown and showing it when it is hidden,
            // so the outcome depends on the theme's starting state.
            if (actionBar.isShowing()) {
                FileLog.i(TAG, ":::" + ":hideActionBar");
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }

    }
}
