/*
 * Lets the user pick a search start and end date-time and sends both back to the calling activity
 * as UTC strings. onCreate parses the incoming START_DATE and END_DATE extras into Dates and hands
 * them to an expandable-list adapter, which holds the working values from then on. The list keeps
 * at most one group open. The back button, the system back key and the up arrow all end in
 * onBackPressed. It reads the adapter's current dates, moves the end an hour past the start if it
 * is earlier, and puts both into the result intent before the activity finishes.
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

import com.gardatix.pinpoint.adapters.MySearchDateExpListAdapter;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This Class is Activity that sets the selected start and end update search results.
 */
public class SearchDateTimeActivity extends AppCompatActivity {
    private static final String TAG = SearchDateTimeActivity.class.getSimpleName();
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String DATE_FORMATE = "DateFormate";
    private ExpandableListView mExpandableList;
    private ImageButton mSearchAreaBackbtn;
    private MySearchDateExpListAdapter myExpandableAdapter;
    /**
     * Index of the group that is open now, or -1 before any group has expanded; the expand
     * listener uses it to know which group to collapse.
     */
    private int lastExpandedPosition = -1;
    AppCompatActivity ctx ;
    Date startDate;
    Date endDate;
    /**
     * Read from the "revealDate" extra and false when the extra is absent; it decides which group
     * stays open once setup ends.
     */
    boolean revealDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_date_time_list_layout);
        setupSearchAreaActionBar();
        ctx =this;

        Intent i = getIntent();

        // Both extras go through DateUtils.stringDateToDate; after they are passed to the adapter
        // below, the adapter's copies are the ones read on exit.
        startDate = DateUtils.stringDateToDate(i.getStringExtra(START_DATE));
        endDate = DateUtils.stringDateToDate(i.getStringExtra(END_DATE));
        revealDate = i.getBooleanExtra("revealDate", false);

        mExpandableList = (ExpandableListView) findViewById(R.id.date_time_exp_list);
        if (mExpandableList != null) {
            mExpandableList.setDividerHeight(1);
            mExpandableList.setGroupIndicator(null);
            mExpandableList.setClickable(true);

            myExpandableAdapter = new MySearchDateExpListAdapter(this, getLayoutInflater());
            mExpandableList.setAdapter(myExpandableAdapter);
            myExpandableAdapter.setStartDate(startDate);
            myExpandableAdapter.setEndDate(endDate);
            mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapsing the previous group keeps only one open: with group 0 open,
                    // expanding group 1 collapses 0 and records 1, while re-expanding the same
                    // group changes nothing.
                    if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                        mExpandableList.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            });

            mExpandableList.expandGroup(0);
            mSearchAreaBackbtn = (ImageButton) findViewById(R.id.search_date_back_button);
            mSearchAreaBackbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The back action runs inside a block given to Application.executeOn rather
                    // than being called directly, so the result is built from within that block.
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            });
            // With revealDate true, group 0 stays open from the call above; otherwise expanding
            // group 1 makes the listener collapse group 0.
            if (revealDate) {
               mExpandableList.expandGroup(0);
            } else {
               mExpandableList.expandGroup(1);
            }
        }
    }

    private void setupSearchAreaActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_date_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Calendar calendar;
        // An end earlier than the start is replaced by start plus one hour: start 14:00 and end
        // 13:00 give an end of 15:00. Equal times pass unchanged because before() is strict.
        if (myExpandableAdapter.getEndDate().before(myExpandableAdapter.getStartDate())) {
            calendar = new GregorianCalendar();
            calendar.setTime(myExpandableAdapter.getStartDate());
            calendar.add(Calendar.HOUR, 1);
            myExpandableAdapter.setEndDate(calendar.getTime());
        }
        // The extras reuse the same keys as the input, formatted by
        // DateUtils.getUTCDatetimeAsString, so the caller reads them the way it sent them.
        intent.putExtra(START_DATE, DateUtils.getUTCDatetimeAsString(myExpandableAdapter.getStartDate()));
        intent.putExtra(END_DATE, DateUtils.getUTCDatetimeAsString(myExpandableAdapter.getEndDate()));
        // When the activity is embedded in a parent, the result must be set on the parent to reach
        // the caller.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        // super.onBackPressed finishes the activity; the transition override comes right after so
        // the exit uses the fade and slide animations.
        super.onBackPressed();
        slideOutTransition();
    }


    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same result-building path as back.
        onBackPressed();
        return true;
    }
}
