package com.gardatix.pinpoint.cardViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.MeetingCard;
import com.gardatix.pinpoint.library.CircleProgressView;

/**
 * View describing a Meeting card shown without its room photo (the "display room photo" option
 * off): the meeting's title, time, organizer and room, with a countdown. Its back holds the same
 * option, which every meeting view reloads when a meeting card saves its settings.
 */
public class FutureMeetingCardView extends GardatixCardView {

    MeetingCard theCard;
    public TextView actionLabel, roomNameLabel, cardTitleLabel, meetingTitleLabel, meetingDateLabel, organizerLabel, startsInLabel, cardOptionsLabel, displaySpaceLabel;

    public RelativeLayout mEventEndingHelpCard;
    public RelativeLayout mFutureMeetingHelpCard;

    public ImageView actionIcon;
    public Button emailAttendeesButton, editEventButton;
    public CheckBox displaySpaceCheckBox;
    public CircleProgressView progressView;

    public FutureMeetingCardView(Context context, View parentView, MeetingCard theCard) {
        super(context);
        this.theCard = theCard;
        initSubviews(parentView);
        layoutSubviews();

        LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Meeting_Cards_Notification"));
    }

    @Override
    void initSubviews(View parentView) {
        super.initSubviews(parentView);

        actionLabel = (TextView) parentView.findViewById(R.id.card_action_text);
        actionIcon = (ImageView) parentView.findViewById(R.id.card_action_icon);
        roomNameLabel = (TextView) parentView.findViewById(R.id.card_description_text);
        meetingTitleLabel = (TextView) parentView.findViewById(R.id.card_meeting_title_label);
        meetingDateLabel = (TextView) parentView.findViewById(R.id.card_meeting_date_label);
        organizerLabel = (TextView) parentView.findViewById(R.id.card_organizer_label);
        startsInLabel = (TextView) parentView.findViewById(R.id.card_starts_in_label);
        progressView = (CircleProgressView) parentView.findViewById(R.id.progressBar);

        cardTitleLabel = (TextView) parentView.findViewById(R.id.card_title_text);
        emailAttendeesButton = (Button) parentView.findViewById(R.id.card_email_attendees_button);
        editEventButton = (Button) parentView.findViewById(R.id.card_edit_meeting_button);
        cardOptionsLabel = (TextView) parentView.findViewById(R.id.card_options_label);
        displaySpaceLabel = (TextView) parentView.findViewById(R.id.card_display_space_label);
        displaySpaceCheckBox = (CheckBox) parentView.findViewById(R.id.card_display_space_checkbox);

        mEventEndingHelpCard = (RelativeLayout) parentView.findViewById(R.id.event_ending_help_card_layout);
        mFutureMeetingHelpCard = (RelativeLayout) parentView.findViewById(R.id.future_meeting_help_card_layout);
    }

    @Override
    public void dealloc() {
        super.dealloc();
        LocalBroadcastManager.getInstance(delegate).unregisterReceiver(mRefreshCardsReceiver);
    }

    void layoutSubviews() {
        actionLabel.setText(delegate.getResources().getString(R.string.UPCOMING));
        actionLabel.setTypeface(Typeface.MONOSPACE);

        TextView[] meetingLabels = {meetingTitleLabel, meetingDateLabel, organizerLabel, startsInLabel};
        for (TextView label : meetingLabels) {
            label.setTextColor(Color.BLACK);
            label.setTypeface(Typeface.MONOSPACE);
        }

        emailAttendeesButton.setTextColor(ContextCompat.getColor(delegate, R.color.BluePinPoint));
        emailAttendeesButton.setText(delegate.getResources().getString(R.string.EMAIL_ATTENDEES));
        editEventButton.setTextColor(ContextCompat.getColor(delegate, R.color.BluePinPoint));
        editEventButton.setText(delegate.getResources().getString(R.string.EDIT_MEETING));

        cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));
        displaySpaceLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        displaySpaceLabel.setTypeface(Typeface.MONOSPACE);
        displaySpaceLabel.setText(delegate.getResources().getString(R.string.DISPLAY_ROOM_PHOTO));

        if (theCard != null) {
            displaySpaceCheckBox.setChecked(theCard.displaySpaceImageSetting);
        }
        displaySpaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                theCard.displaySpaceImageSetting = isChecked;
            }
        });
    }

    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            theCard.loadCardSettings();
            displaySpaceCheckBox.setChecked(theCard.displaySpaceImageSetting);
        }
    };
}
