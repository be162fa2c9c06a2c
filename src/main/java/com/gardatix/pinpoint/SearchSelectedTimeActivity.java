/*
 * Shows time choices in an expandable list, one group open at a time, and sends the selected start
 * and end times back to the caller. The two public update methods store the time strings in fields
 * and log them. The on-screen back button puts both fields into the result intent under START_TIME
 * and END_TIME and finishes. Until they are updated, the fields hold empty strings.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.adapters.MySearchTimeExpListAdapter;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.Date;

/**
 * This Class is Activity that sets the selected time to update the search results.
 */
public class SearchSelectedTimeActivity extends AppCompatActivity {
    public static final String TAG = SearchSelectedTimeActivity.class.getSimpleName();
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    private ExpandableListView mExpandableList;
    private ImageButton mSearchTimeBackbtn;
    private MySearchTimeExpListAdapter myTimeExpandableAdapter;
    /**
     * Index of the open group, or -1 before any group has expanded; the expand listener uses it to
     * collapse the previous group.
     */
    private int lastExpandedPosition = -1;
    /**
     * Both start empty, so leaving before any update returns empty strings for START_TIME and
     * END_TIME.
     */
    private String mSelectedStartTimeValue = "";
    private String mSelectedEndTimeValue = "";
    Date startDate;
    Date endDate;
    boolean revealDate;
    boolean calledBySpaceViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_time_layout);
        setupSearchTimeActionBar();

        mExpandableList = (ExpandableListView) findViewById(R.id.time_exp_list);
        if (mExpandableList != null) {
            mExpandableList.setDividerHeight(1);
            mExpandableList.setGroupIndicator(null);
            mExpandableList.setClickable(true);

            // The adapter receives this activity along with the inflater.
            myTimeExpandableAdapter = new MySearchTimeExpListAdapter(this, getLayoutInflater());
            mExpandableList.setAdapter(myTimeExpandableAdapter);
            mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Opening a different group collapses the one recorded before, so only one
                    // stays open: with group 1 open, opening 0 collapses 1.
                    if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                        mExpandableList.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            });
            // Group 1 starts open; the listener records it as lastExpandedPosition.
            mExpandableList.expandGroup(1);
        }
        mSearchTimeBackbtn = (ImageButton) findViewById(R.id.search_time_back_button);
        mSearchTimeBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is built from the two stored fields and set before the activity ends,
                // so the caller receives the latest values.
                Intent intent = new Intent();
                intent.putExtra(START_TIME, mSelectedStartTimeValue);
                intent.putExtra(END_TIME, mSelectedEndTimeValue);
                setResult(RESULT_OK, intent);
                finish();
                onBackPressed();
            }
        });
    }

    private void setupSearchTimeActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_time_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the on-screen button, this path sets no result of its own; it finishes the
        // activity and applies the exit animation.
        super.onBackPressed();
        slideOutTransition();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * Stores the value as given, with no parsing, and logs it; the back button later returns it
     * unchanged.
     */
    public void updateStartTimeValue(String value) {
        mSelectedStartTimeValue = value;
        FileLog.i(TAG, ":::" + mSelectedStartTimeValue);
    }

    /**
     * Same as the start-time update, but for the END_TIME value.
     */
    public void updateEndTimeValue(String value) {
        mSelectedEndTimeValue = value;
        FileLog.i(TAG, ":::" + mSelectedEndTimeValue);
    }

}
