/*
 * Lets the user pick a space capacity, either from preset checkboxes of 5, 10, 20 or 50 or by
 * stepping a custom count with plus and minus buttons, and returns the choice to the caller as a
 * result. The current count is kept as digits in mUpdateSapceTxt. The checkbox listener writes
 * preset values there, the touch listener parses, changes and rewrites it, and onBackPressed reads
 * it for the result. Checking the custom box from a button press unchecks any checked preset, and
 * that preset's listener resets the text to 0, so the order of reads and writes in the touch
 * handler matters.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SpaceCapacityActivity extends AppCompatActivity {

    private  static final String TAG =SpaceCapacityActivity.class.getSimpleName() ;
    private CheckBox mCapacity5,mCapacity10,mCapacity20,mCapacity50,mCapacityCustom;
    private TextView mUpdateSapceTxt, mUpdateTxt;
    private Button mPlusBtn,mMinusBtn;
    private ImageButton mSpaceCapImageBtn;
    /**
     * Last count read or computed by the plus/minus handler. The checkbox listener only reads it
     * in enableButton, so it can lag behind a preset value shown in the text.
     */
    private int mNumber;
    boolean plusButtonIsPressed = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_capacity);

        setupSpaceCapacityActionBar();
        mCapacity5 =  findViewById(R.id.checkBox1);

        mCapacity10 = findViewById(R.id.checkBox2);

        mCapacity20 =  findViewById(R.id.checkBox3);

        mCapacity50 =  findViewById(R.id.checkBox4);
        // Each preset label is a fixed number followed by the localized PEOPLE string. The numbers
        // match the values the checkbox listener writes into the count text.
        String str1 = "5 "+getResources().getString(R.string.PEOPLE);
        mCapacity5.setText(str1);
        String str2 = "10 "+getResources().getString(R.string.PEOPLE);
        mCapacity10.setText(str2);
        String str3 = "20 "+getResources().getString(R.string.PEOPLE);
        mCapacity20.setText(str3);
        String str4 = "50 "+getResources().getString(R.string.PEOPLE);
        mCapacity50.setText(str4);
        mCapacityCustom = (CheckBox)findViewById(R.id.checkBox5);
        mUpdateSapceTxt = (TextView) findViewById(R.id.txt_selected_capacity);
        mUpdateTxt = findViewById(R.id.txt_selected_people);
        // The count text starts at 0, which onBackPressed treats as no capacity chosen.
        if (mUpdateSapceTxt != null) {
            mUpdateSapceTxt.setText("0");
        }
        mSpaceCapImageBtn = (ImageButton) findViewById(R.id.capacity_back_button);
        mPlusBtn = (Button) findViewById(R.id.btn_plus);
        mMinusBtn = (Button) findViewById(R.id.btn_sub);
        mCapacity5.setOnCheckedChangeListener(listener);
        mCapacity10.setOnCheckedChangeListener(listener);
        mCapacity20.setOnCheckedChangeListener(listener);
        mCapacity50.setOnCheckedChangeListener(listener);
        mCapacityCustom.setOnCheckedChangeListener(listener);
        // Touch listeners are used instead of click listeners, so each press acts at ACTION_DOWN
        // rather than on release.
        mPlusBtn.setOnTouchListener(listenerBtn);
        mMinusBtn.setOnTouchListener(listenerBtn);
        // The custom back button goes through onBackPressed, so the result is set on this path
        // too.
        mSpaceCapImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


    }
    /**
     * Replaces the default action bar title with the capacity_action_bar layout, and does nothing
     * when the activity has no support action bar.
     */
    private void setupSpaceCapacityActionBar() {
        ActionBar actionBar = (ActionBar) getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.capacity_action_bar, null);
            actionBar.setCustomView(v);
        }
    }
    View.OnTouchListener listenerBtn = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
                int id = view.getId();
                if (id == R.id.btn_plus) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // The count must be read before the custom box is checked, because
                            // that call can uncheck a preset whose listener resets the text to 0.
                            // Example: with 10 shown, mNumber becomes 10, the text briefly becomes
                            // 0, and 11 is then written back.
                            mNumber = Integer.parseInt(mUpdateSapceTxt.getText().toString());
                            if (mNumber <= 1)  {
                                mMinusBtn.setEnabled(true);
                            }
                           // Marks the count as custom. This has no effect if the custom box is
                           // already checked, since the change listener only fires when the
                           // checked state actually changes.
                           mCapacityCustom.setChecked(true);
                            mNumber = mNumber + 1;
                            // The singular label is used only for exactly 1; 0 and every larger
                            // count use PEOPLE.
                            if (mNumber == 1) {
                                mUpdateTxt.setText(getResources().getString(R.string.PERSON));
                            } else {
                                mUpdateTxt.setText(getResources().getString(R.string.PEOPLE));
                            }
                            mUpdateSapceTxt.setText(String.valueOf(mNumber));
                            return true;

                    }
                }
                else if (id == R.id.btn_sub) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mNumber = Integer.parseInt(mUpdateSapceTxt.getText().toString());
                            // At 0 the count stays 0 and the minus button is disabled, and made
                            // unclickable and unfocusable. enableButton turns it back on when a
                            // checkbox is checked while mNumber is still 0.
                            if (mNumber == 0) {
                                mMinusBtn.setEnabled(false);
                                mMinusBtn.setClickable(false);
                                mMinusBtn.setFocusable(false);
                            }else {
                                mCapacityCustom.setChecked(true);
                                mNumber = mNumber - 1;
                            }
                            if (mNumber == 1) {
                                mUpdateTxt.setText(getResources().getString(R.string.PERSON));
                            } else {
                                mUpdateTxt.setText(getResources().getString(R.string.PEOPLE));
                            }
                            mUpdateSapceTxt.setText(String.valueOf(mNumber));

                    }
                }
            // Every event that reaches here is consumed, including ACTION_UP and other touches on
            // either button.
            return true;

        }
    };

    // Keeps the capacity checkboxes mutually exclusive and shows the chosen preset
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Unchecking any box resets the count text to 0, whether the user does it or another
            // box's branch below does.
            if (b) {
                final int id = compoundButton.getId();
               // Each branch first unchecks the other boxes, which can write 0 through the else
               // branch, and only then writes its own preset value, so the preset is what stays
               // shown. The box's own setChecked(true) changes nothing because it is already
               // checked.
               if (id == R.id.checkBox1) {
                    mCapacity5.setChecked(true);
                    mCapacity10.setChecked(false);
                    mCapacity20.setChecked(false);
                    mCapacity50.setChecked(false);
                    mCapacityCustom.setChecked(false);
                   mUpdateSapceTxt.setText("5");
                   enableButton();

                } else if (id == R.id.checkBox2) {
                    mCapacity5.setChecked(false);
                    mCapacity10.setChecked(true);
                    mCapacity20.setChecked(false);
                    mCapacity50.setChecked(false);
                    mCapacityCustom.setChecked(false);
                   mUpdateSapceTxt.setText("10");
                   enableButton();
                } else if (id == R.id.checkBox3) {
                    mCapacity5.setChecked(false);
                    mCapacity10.setChecked(false);
                    mCapacity20.setChecked(true);
                    mCapacity50.setChecked(false);
                    mCapacityCustom.setChecked(false);
                   mUpdateSapceTxt.setText("20");
                   enableButton();
                } else if (id == R.id.checkBox4) {
                    mCapacity5.setChecked(false);
                    mCapacity10.setChecked(false);
                    mCapacity20.setChecked(false);
                    mCapacity50.setChecked(true);
                    mCapacityCustom.setChecked(false);
                   mUpdateSapceTxt.setText("50");
                   enableButton();
                } else if (id == R.id.checkBox5) {
                    mCapacity5.setChecked(false);
                    mCapacity10.setChecked(false);
                    mCapacity20.setChecked(false);
                    mCapacity50.setChecked(false);
                    mCapacityCustom.setChecked(true);
                   enableButton();
                }
            } else
                {
                mUpdateSapceTxt.setText("0");
            }
        }
        // Re-enables the minus button only when the last stepped count was 0, which is the case in
        // which the minus handler disabled it.
        private void enableButton() {
            if (mNumber == 0) {
                mMinusBtn.setEnabled(true);
            }
        }
    };


    @Override
    public void onBackPressed() {
        Intent intent = new Intent() ;
        // A count of 0 sends no capacity extra, so the caller gets an intent without it. Any other
        // count is passed as its digit string, e.g. "20".
        if(!mUpdateSapceTxt.getText().toString().equals("0")) {
            intent.putExtra("capacity", mUpdateSapceTxt.getText().toString());
        }
        // The result has to be set before super.onBackPressed finishes the activity. The
        // transition override has to follow the finish for it to apply.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        slideOutTransition();//custom animation when finishing activity
    }
    protected void slideOutTransition(){
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * Up navigation takes the same path as back, so it also returns the result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
