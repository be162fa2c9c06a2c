package com.gardatix.pinpoint.cardViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.DialMeetingCard;
import com.gardatix.pinpoint.library.CircleProgressView;

/**
 * View describing a Dial Meeting card: the front tells the meeting to dial into, the back holds
 * whether the number is shown and when the card comes up (event in progress, or 5, 10 or 15
 * minutes before). Every dial meeting view reloads its card's settings when one of them saves.
 */
public class DialMeetingCardView extends GardatixCardView {

    DialMeetingCard theCard;

    public TextView actionLabel, cardTitleLabel, descriptionLabel, availabilityLabel, cardOptionsLabel;
    public TextView showPhoneNumberLabel, whenInProgressLabel, fiveMinutesLabel, tenMinutesLabel, fifteenMinutesLabel;
    public ImageView actionIcon;
    public CircleProgressView progressView;
    public CheckBox showPhoneNumberCheckBox;
    public RadioButton whenInProgressRadioButton, fiveMinutesRadioButton, tenMinutesRadioButton, fifteenMinutesRadioButton;

    public DialMeetingCardView(Context context, View cardView, DialMeetingCard theCard) {
        super(context);
        this.theCard = theCard;
        initSubviews(cardView);
        layoutSubviews();

        LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Dial_Meeting_Cards_Notification"));
    }

    @Override
    void initSubviews(View cardView) {
        super.initSubviews(cardView);
        actionLabel = (TextView) cardView.findViewById(R.id.card_action_text);
        descriptionLabel = (TextView) cardView.findViewById(R.id.card_description_text);
        availabilityLabel = (TextView) cardView.findViewById(R.id.card_availability_text);
        actionIcon = (ImageView) cardView.findViewById(R.id.card_action_icon);
        progressView = (CircleProgressView) cardView.findViewById(R.id.progressBar);

        cardTitleLabel = (TextView) cardView.findViewById(R.id.card_title_text);
        cardOptionsLabel = (TextView) cardView.findViewById(R.id.card_options_label);
        showPhoneNumberLabel = (TextView) cardView.findViewById(R.id.card_show_phone_label);
        showPhoneNumberCheckBox = (CheckBox) cardView.findViewById(R.id.card_show_phone_checkbox);
        whenInProgressLabel = (TextView) cardView.findViewById(R.id.card_in_progress_label);
        whenInProgressRadioButton = (RadioButton) cardView.findViewById(R.id.card_in_progress_radiobutton);
        fiveMinutesLabel = (TextView) cardView.findViewById(R.id.card_five_minutes_label);
        fiveMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_five_minutes_radiobutton);
        tenMinutesLabel = (TextView) cardView.findViewById(R.id.card_ten_minutes_label);
        tenMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_ten_minutes_radiobutton);
        fifteenMinutesLabel = (TextView) cardView.findViewById(R.id.card_fifteen_minutes_label);
        fifteenMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_fifteen_minutes_radiobutton);
    }

    @Override
    public void dealloc() {
        super.dealloc();
        LocalBroadcastManager.getInstance(delegate).unregisterReceiver(mRefreshCardsReceiver);
    }

    void layoutSubviews() {
        actionLabel.setText(delegate.getResources().getString(R.string.DIAL_EVENT));
        availabilityLabel.setTypeface(Typeface.MONOSPACE);

        TextView[] optionLabels = {cardOptionsLabel, showPhoneNumberLabel, whenInProgressLabel, fiveMinutesLabel, tenMinutesLabel, fifteenMinutesLabel};
        for (TextView label : optionLabels) {
            label.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
            label.setTypeface(Typeface.MONOSPACE);
        }
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));
        showPhoneNumberLabel.setText(delegate.getResources().getString(R.string.SHOW_PHONE_NUMBER));
        whenInProgressLabel.setText(delegate.getResources().getString(R.string.WHEN_EVENT_IN_PROGRESS));
        fiveMinutesLabel.setText(delegate.getResources().getString(R.string.FIVE_MINUTES));
        tenMinutesLabel.setText(delegate.getResources().getString(R.string.TEN_MINUTES));
        fifteenMinutesLabel.setText(delegate.getResources().getString(R.string.FIFTEEN_MINUTES));

        progressView.setProgressBarHidden(true);

        if (theCard != null) {
            showSettings();
        }

        showPhoneNumberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                theCard.showPhoneNumberSetting = isChecked;
            }
        });

        // The four radio buttons keep exactly one of the card's timing flags set.
        final RadioButton[] timings = {whenInProgressRadioButton, fiveMinutesRadioButton, tenMinutesRadioButton, fifteenMinutesRadioButton};
        for (final RadioButton timing : timings) {
            timing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        theCard.whenEventInProgressSetting = timing == whenInProgressRadioButton;
                        theCard.fiveMinutesBeforeTheMeetingSetting = timing == fiveMinutesRadioButton;
                        theCard.tenMinutesBeforeTheMeetingSetting = timing == tenMinutesRadioButton;
                        theCard.fifteenMinutesBeforeTheMeetingSetting = timing == fifteenMinutesRadioButton;
                        for (RadioButton other : timings) {
                            if (other != timing) {
                                other.setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }

    void showSettings() {
        showPhoneNumberCheckBox.setChecked(theCard.showPhoneNumberSetting);
        whenInProgressRadioButton.setChecked(theCard.whenEventInProgressSetting);
        fiveMinutesRadioButton.setChecked(theCard.fiveMinutesBeforeTheMeetingSetting);
        tenMinutesRadioButton.setChecked(theCard.tenMinutesBeforeTheMeetingSetting);
        fifteenMinutesRadioButton.setChecked(theCard.fifteenMinutesBeforeTheMeetingSetting);
    }

    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            theCard.loadCardSettings();
            showSettings();
        }
    };
}
