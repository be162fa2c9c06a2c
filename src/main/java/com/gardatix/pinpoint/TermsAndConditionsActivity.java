/*
 * Asks for acceptance of the terms of use and privacy statement, and shows them again once they
 * have been accepted. onCreate reads the "AgreedToTermsAndConditions" flag from shared
 * preferences; when it is set, the description, checkboxes and agree button are hidden and only
 * the document links remain. Otherwise, tapping a checkbox first opens GardatixWebViewActivity
 * with that document's key, and onActivityResult uses buttonIdx to learn which document came back,
 * marks it read and recolours its box. checkCheckBoxes enables the agree button only when both
 * boxes are ticked, and pressing the button stores the flag and closes the screen.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.gardatix.pinpoint.library.gcd.ICBlock;

public class TermsAndConditionsActivity extends AppCompatActivity {

    TextView mTermsDescription;
    CheckBox mTermsOfUseCheckBox;
    CheckBox mPrivacyCheckBox;
    TextView mTermsOfUseText;
    TextView mPrivacyText;
    Button mAgreeButton;
    /**
     * Document keys passed as the "url" extra to GardatixWebViewActivity.
     */
    private final String TERMS_OF_USE_URL = "gardatix-apps-tou";
    private final String PRIVACY_URL = "internet-data-collection-privacy-statement";
    /**
     * Records which document was opened last, TERMS or PRIVACY; onActivityResult reads this field
     * rather than requestCode to tell the two documents apart, and 0 means none is pending.
     */
    int buttonIdx = 0;
    /**
     * Stored acceptance; it picks which action bar is shown and whether back closes only this
     * screen or the activities below it as well.
     */
    boolean mAgreed = false;
    /**
     * Set once the matching document reports it loaded; until then, tapping the checkbox opens the
     * document instead of counting as a tick.
     */
    boolean mTermsRead = false;
    boolean mPrivacyRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        mAgreed = sharedPreferences.getBoolean("AgreedToTermsAndConditions", false);
        // Views must be bound before the lines below touch them.
        initView();
        mTermsOfUseCheckBox.setEnabled(true);
        mPrivacyCheckBox.setEnabled(true);
        // The agree button starts grey and disabled; only checkCheckBoxes can enable it.
        mAgreeButton.setTextColor(Color.GRAY);
        mAgreeButton.setEnabled(false);
        // Returning users see only the document links and a back button, with the consent controls
        // hidden.
        if (mAgreed) {
            setupActionBar();
            mTermsDescription.setVisibility(View.GONE);
            mTermsOfUseCheckBox.setVisibility(View.GONE);
            mPrivacyCheckBox.setVisibility(View.GONE);
            mAgreeButton.setVisibility(View.GONE);
        } else {
            setupStartupActionBar();
        }
    }

    void initView() {
        mTermsDescription = (TextView) findViewById(R.id.terms_and_condition_message);
        mTermsOfUseCheckBox = (CheckBox) findViewById(R.id.terms_of_use_checkbox);
        mPrivacyCheckBox = (CheckBox) findViewById(R.id.privacy_checkbox);
        mTermsOfUseText = (TextView) findViewById(R.id.terms_of_use_text);
        mPrivacyText = (TextView) findViewById(R.id.privacy_text);
        mAgreeButton = (Button) findViewById(R.id.agree_button);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline, so
        // the texts read as links.
        mTermsOfUseText.setPaintFlags(mTermsOfUseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyText.setPaintFlags(mPrivacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTermsOfUseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), GardatixWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TERMS_OF_USE_URL);
                intent.putExtras(bundle);
                startActivityForResult(intent, TERMS, null);
                // The result arrives only after this handler returns, so setting the index after
                // the launch is still in time.
                buttonIdx = TERMS;
            }
        });
        mPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), GardatixWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", PRIVACY_URL);
                intent.putExtras(bundle);
                startActivityForResult(intent, TERMS, null);
                buttonIdx = PRIVACY;
            }
        });
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("AgreedToTermsAndConditions", true);
                // commit() writes synchronously before finish(), so the next launch already sees
                // the flag.
                editor.commit();
                finish();
            }
        });
        mTermsOfUseCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs; if the document is unread, the
                // tick from this tap is cleared in onActivityResult once the document reports it
                // loaded.
                if (mTermsRead) {
                    checkCheckBoxes();
                } else {
                    Intent intent = new Intent(getApplicationContext(), GardatixWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", TERMS_OF_USE_URL);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, TERMS, null);
                    buttonIdx = TERMS;
                }
            }
        });

        mPrivacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyRead) {
                    checkCheckBoxes();
                } else {
                    Intent intent = new Intent(getApplicationContext(), GardatixWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", PRIVACY_URL);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, TERMS, null);
                    buttonIdx = PRIVACY;
                }
            }
        });

    }

    /**
     * Recomputes the agree button from both checkboxes; for example, terms ticked and privacy
     * unticked gives true & false = false, so the button stays grey and disabled. The update is
     * passed as a block to Application.executeOn with argument 3, so it happens wherever and
     * whenever that helper runs the block.
     */
    void checkCheckBoxes() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                Boolean enableButton = true;
                enableButton &= mTermsOfUseCheckBox.isChecked();
                enableButton &= mPrivacyCheckBox.isChecked();
                mAgreeButton.setEnabled(enableButton);
                if (enableButton) {
                    mAgreeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint));
                } else {
                    mAgreeButton.setTextColor(Color.GRAY);
                    mAgreeButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * Action bar for returning users: it reuses the login bar layout with the terms title, hides
     * its back button unless mAgreed is set, and otherwise finishes with the slide-out animation.
     */
    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.activity_login_action_bar, null);
            TextView titleLabel = (TextView) customView.findViewById(R.id.logo_image);
            titleLabel.setText(R.string.TERMS_AND_CONDITIONS_TITLE);
            ImageButton backButton = (ImageButton) customView.findViewById(R.id.login_back_button);
            if (!mAgreed) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slideOutTransition();
                        finish();
                    }
                });
            }
            actionBar.setCustomView(customView);
        }
    }

    /**
     * Action bar for first launch, showing the logo with no back control.
     */
    private void setupStartupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.terms_and_conditions_action_bar, null);
            ImageView image = (ImageView) customView.findViewById(R.id.logo_image);
            image.setImageDrawable(getResources().getDrawable(R.drawable.am_logo));
            actionBar.setCustomView(customView);
        }
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    static final int TERMS = 1;
    static final int PRIVACY = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data, or without "loaded" set to true, leaves the read flags untouched,
        // so the checkbox stays gated.
        if (data != null) {
            boolean loaded = data.getBooleanExtra("loaded", false);
            if (loaded) {
                if (buttonIdx == TERMS) {
                    // The first successful read clears the tick left by the gating tap, so the
                    // user must then tick the box deliberately.
                    if (!mTermsRead) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                mTermsOfUseCheckBox.setChecked(false);
                            }
                        });
                    }
                    // Checked and unchecked states get the same blue tint, which marks the box as
                    // now usable.
                    mTermsRead = true;
                    //Define the indicator background for all states
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked}, // checked
                            new int[]{}  // unchecked
                    };
                    //Indicator color for each state
                    int[] colors = new int[]{
                            ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint), // checked
                            ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)  // unchecked
                    };
                    CompoundButtonCompat.setButtonTintList(mTermsOfUseCheckBox,
                            new ColorStateList(states, colors));
                } else if (buttonIdx == PRIVACY) {
                    if (!mPrivacyRead) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                mPrivacyCheckBox.setChecked(false);
                            }
                        });
                    }
                    mPrivacyRead = true;
                    //Define the indicator background for all states
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked}, // checked
                            new int[]{}  // unchecked
                    };
                    //Indicator color for each state
                    int[] colors = new int[]{
                            ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint), // checked
                            ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)  // unchecked
                    };
                    CompoundButtonCompat.setButtonTintList(mPrivacyCheckBox,
                            new ColorStateList(states, colors));
                }

            }
        }
        // Cleared so a later result without a fresh launch is not credited to the old document;
        // the button state is then recomputed in every case, including cancelled results.
        buttonIdx = 0;
        checkCheckBoxes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without acceptance, finishAffinity also finishes the activities below this one with the
        // same affinity, so backing out of the startup terms does not reveal the screens behind
        // it.
        if (mAgreed) {
            finish();
        }
        else {
            finishAffinity();
        }
    }
}
