/*
 * Builds the settings panel of a use-this-space card: it binds labels, four checkboxes and two
 * radio buttons from an inflated layout, fills and styles them, and ties their checked state to a
 * UseSpaceCard model. The constructor stores the card, binds the views, then lays them out, and
 * layout needs both of those steps done first. Checkbox changes are copied straight into the
 * model, while the two radio buttons keep exactly one of their flags set. The RenvoDex option is
 * hidden unless a license map kept in SharedPreferences as JSON allows the "RoomControl" kind.
 */
package com.gardatix.pinpoint.cardViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.UseSpaceCard;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UseSpaceCardView extends GardatixCardView {
    /**
     * Tag passed to FileLog when the license JSON cannot be parsed.
     */
    private static final String TAG = UseSpaceCardView.class.getSimpleName();

    /**
     * Model read once at layout time and written by every listener; the initial copy into the
     * widgets skips a null card.
     */
    UseSpaceCard theCard;

    public TextView actionLabel;
    public TextView availabilityLabel;
    public TextView descriptionLabel;
    public TextView cardTitleLabel;
    public TextView cardOptionsLabel;
    public TextView defaultActionWhenTapped;
    public TextView hideUntilPinPointLabel;
    public TextView useMyScheduleLabel;
    public TextView showCurrentReservationLabel;
    public TextView refreshRateLabel;
    public TextView showSpaceDetails;
    public TextView presentWithRenvoDex;

    public ImageView actionIcon;
    public CircleProgressView progressView;

    public CheckBox hideUntilPinPointCheckBox;
    public CheckBox useMyScheduleCheckBox;
    public CheckBox showSubjectCheckBox;
    public CheckBox refreshRateCheckBox;
    public RadioButton showSpaceDetailsRadioButton;
    public RadioButton presentWithRenvoDexRadioButton;

    /**
     * The card is assigned before layoutSubviews, which reads its settings and captures it in the
     * listeners.
     */
    public UseSpaceCardView(Context context, View cardView, UseSpaceCard card) {
        super(context);
        theCard = card;
        initSubviews(cardView);
        layoutSubviews();
    }

    void initSubviews(View cardView) {
        // Base-class views are bound before this card's own widgets.
        super.initSubviews(cardView);
        actionLabel = cardView.findViewById(R.id.card_action_text);
        availabilityLabel = cardView.findViewById(R.id.card_availability_text);
        descriptionLabel = cardView.findViewById(R.id.card_description_text);
        actionIcon = cardView.findViewById(R.id.card_action_icon);
        cardOptionsLabel = cardView.findViewById(R.id.card_options_label);
        progressView = cardView.findViewById(R.id.progressBar);

        cardOptionsLabel = cardView.findViewById(R.id.card_options_label);

        cardTitleLabel = cardView.findViewById(R.id.card_title_text);
        hideUntilPinPointLabel = cardView.findViewById(R.id.card_hide_until_active_label);
        useMyScheduleLabel = cardView.findViewById(R.id.card_use_my_schedule_label);
        showCurrentReservationLabel = cardView.findViewById(R.id.card_show_current_res_label);
        refreshRateLabel = cardView.findViewById(R.id.card_refresh_rate_label);
        defaultActionWhenTapped = cardView.findViewById(R.id.default_action_label);
        showSpaceDetails = cardView.findViewById(R.id.card_show_space_label);
        presentWithRenvoDex = cardView.findViewById(R.id.card_present_with_renvodex_label);

        hideUntilPinPointCheckBox = cardView.findViewById(R.id.card_hide_until_active_checkbox);
        useMyScheduleCheckBox = cardView.findViewById(R.id.card_use_my_schedule_checkbox);
        showSubjectCheckBox = cardView.findViewById(R.id.card_show_current_res_checkbox);
        refreshRateCheckBox = cardView.findViewById(R.id.card_refresh_rate_checkbox);
        showSpaceDetailsRadioButton = cardView.findViewById(R.id.card_show_space_radiobutton);
        presentWithRenvoDexRadioButton = cardView.findViewById(R.id.card_present_with_renvodex_radiobutton);
    }

    void layoutSubviews() {
        int screenSizeX = UIUtils.getScreenSize(getContext()).x;

        actionLabel.setText(delegate.getResources().getString(R.string.USE_THIS_SPACE));

        // This availability text is a fixed literal, unlike the other labels, which come from
        // string resources.
        availabilityLabel.setText("available for the rest of the day");

        cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));

        hideUntilPinPointLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        hideUntilPinPointLabel.setTypeface(Typeface.MONOSPACE);
        hideUntilPinPointLabel.setText(delegate.getResources().getString(R.string.HIDE_UNTIL_PINPOINT));

        useMyScheduleLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        useMyScheduleLabel.setTypeface(Typeface.MONOSPACE);
        useMyScheduleLabel.setText(delegate.getResources().getString(R.string.USE_MY_SCHEDULE));

        showCurrentReservationLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        showCurrentReservationLabel.setTypeface(Typeface.MONOSPACE);
        showCurrentReservationLabel.setText(delegate.getResources().getString(R.string.SHOW_CURRENT_SUBJECT));

        refreshRateLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        refreshRateLabel.setTypeface(Typeface.MONOSPACE);
        refreshRateLabel.setText(delegate.getResources().getString(R.string.REFRESH_RATE_DELAYED));

        defaultActionWhenTapped.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        defaultActionWhenTapped.setTypeface(Typeface.MONOSPACE);
        defaultActionWhenTapped.setText(delegate.getResources().getString(R.string.DEFAULT_ACTION_WHEN_TAPPED));

        showSpaceDetails.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        showSpaceDetails.setTypeface(Typeface.MONOSPACE);
        // A plain "\n" joins the two strings here, with no HTML, so both lines share the label's
        // single gray color.
        showSpaceDetails.setText(delegate.getResources().getString(R.string.SHOW_SPACE_DETAILS) + "\n"
                + delegate.getResources().getString(R.string.DEFAULT));

        presentWithRenvoDex.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        presentWithRenvoDex.setTypeface(Typeface.MONOSPACE);
        presentWithRenvoDex.setText(delegate.getResources().getString(R.string.PRESENT_WITH_RENVODEX));
        // INVISIBLE keeps the label and button in the layout, so nothing shifts when the option is
        // hidden. The button still receives its saved state below.
        if (!isKindOfCardLicensed("RoomControl")) {
            presentWithRenvoDex.setVisibility(View.INVISIBLE);
            presentWithRenvoDexRadioButton.setVisibility(View.INVISIBLE);
        }

        // Widgets are seeded before the listeners exist, so restoring state does not write back
        // into the card.
        if (theCard != null) {
            hideUntilPinPointCheckBox.setChecked(theCard.hideUntilPinPointSetting);
            useMyScheduleCheckBox.setChecked(theCard.useMyScheduleSetting);
            showSubjectCheckBox.setChecked(theCard.showCurrentSubjectSetting);
            refreshRateCheckBox.setChecked(theCard.refreshRateDelayedSetting);
            showSpaceDetailsRadioButton.setChecked(theCard.showSpaceDetailsSetting);
            presentWithRenvoDexRadioButton.setChecked(theCard.presentWithRenvoDexSetting);
        }

        // The four checkbox listeners copy isChecked straight into the matching model flag, with
        // no cross-effects between them.
        hideUntilPinPointCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                theCard.hideUntilPinPointSetting = isChecked;
            }
        });

        useMyScheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                theCard.useMyScheduleSetting = isChecked;
            }
        });

        showSubjectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                theCard.showCurrentSubjectSetting = isChecked;
            }
        });

        refreshRateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                theCard.refreshRateDelayedSetting = isChecked;
            }
        });

        // Choosing space details sets its flag, clears the RenvoDex flag and unchecks that button.
        // The resulting false callback on the other button is ignored, so an uncheck alone never
        // changes the model.
        showSpaceDetailsRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    theCard.showSpaceDetailsSetting = true;
                    theCard.presentWithRenvoDexSetting = false;

                    showSpaceDetailsRadioButton.setChecked(true);
                    presentWithRenvoDexRadioButton.setChecked(false);
                }
            }
        });

        // The mirror of the space-details listener, making RenvoDex the single true default
        // action.
        presentWithRenvoDexRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    theCard.presentWithRenvoDexSetting = true;
                    theCard.showSpaceDetailsSetting = false;

                    presentWithRenvoDexRadioButton.setChecked(true);
                    showSpaceDetailsRadioButton.setChecked(false);
                }
            }
        });
    }

    /**
     * Returns false only when the stored license map holds cardKind mapped explicitly to false. A
     * missing preference, an empty map, an absent key, a null value or malformed JSON all yield
     * true.
     */
    public boolean isKindOfCardLicensed(String cardKind) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = delegate.getSharedPreferences("PinPoint_Preferences", 0);

        // Defaults to an empty string when the license map has never been saved.
        String jsonSringTemp = preferences.getString("CardsLicense", "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic type, so Gson builds a
        // HashMap<String, Boolean> rather than a raw map.
        Type mapType = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        try {
            // Gson returns null for empty input, so the "" default lands in the licensed path
            // through the null check below.
            HashMap<String, Boolean> cardsLicenseMap = gson.fromJson(jsonSringTemp, mapType);
            if (cardsLicenseMap != null && cardsLicenseMap.size() > 0) {
                Boolean defaultCardStatus = cardsLicenseMap.get(cardKind);
                // Example: {"RoomControl":false} returns false here, while {"RoomControl":true} or
                // {"Other":false} falls through to true.
                if (defaultCardStatus != null && !defaultCardStatus)
                    return false;
            }
        } catch (JsonSyntaxException e) {
            // A parse failure is only logged, and the method then treats the kind as licensed.
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
        }
        return true;
    }

}
