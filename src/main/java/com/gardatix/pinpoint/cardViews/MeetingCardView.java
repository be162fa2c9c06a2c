/*
 * Binds the subviews of an inflated meeting card layout, styles them, and links the
 * display-room-photo checkbox to the MeetingCard's displaySpaceImageSetting. The constructor finds
 * the views, applies styling and the initial photo state, then registers a local broadcast
 * receiver, which dealloc unregisters. When a refresh broadcast arrives, the card reloads its
 * saved settings and the checkbox is updated. The checkbox listener then resizes and shows or
 * hides the room image.
 */
package com.gardatix.pinpoint.cardViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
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
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.UIUtils;

/**
 * View describing a Meeting card
 *
 */
public class MeetingCardView extends GardatixCardView {

    /**
     * Model whose displaySpaceImageSetting drives the checkbox and room image; the checkbox
     * listener writes it and the refresh receiver reloads it.
     */
    MeetingCard theCard;
    public TextView actionLabel, roomNameLabel, cardTitleLabel, meetingTitleLabel, meetingDateLabel, organizerLabel, startsInLabel, cardOptionsLabel, displaySpaceLabel;

    public RelativeLayout mEventEndingHelpCard;
    public RelativeLayout mFutureMeetingHelpCard;

    public ImageView actionIcon, roomImage;

    public View transparencyView;
    public Button emailAttendeesButton, editEventButton;
    public CheckBox displaySpaceCheckBox;
    public CircleProgressView progressBar;

    /**
     * Order matters: views are bound before layoutSubviews styles them, and the receiver is
     * registered last on the context's LocalBroadcastManager, which dealloc later unregisters
     * through delegate.
     */
    public MeetingCardView(Context context, View parentView, MeetingCard theCard)
    {
        super(context);
        this.theCard = theCard;
        initSubviews(parentView);
        layoutSubviews();

        // Every MeetingCardView listens for the same action, so one broadcast refreshes all
        // registered meeting cards.
        LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Meeting_Cards_Notification"));
    }

    @Override
    void initSubviews(View parentView)
    {
        // The base class binds its own views first; every id below is looked up in parentView, and
        // the later methods use these fields.
        super.initSubviews(parentView);

        actionLabel = (TextView) parentView.findViewById(R.id.card_action_text);
        actionIcon = (ImageView) parentView.findViewById(R.id.card_action_icon);
        roomNameLabel = (TextView) parentView.findViewById(R.id.card_description_text);

        meetingTitleLabel = (TextView) parentView.findViewById(R.id.card_meeting_title_label);
        meetingDateLabel = (TextView) parentView.findViewById(R.id.card_meeting_date_label);
        organizerLabel = (TextView) parentView.findViewById(R.id.card_organizer_label);
        startsInLabel = (TextView) parentView.findViewById(R.id.card_starts_in_label);

        roomImage = (ImageView) parentView.findViewById(R.id.card_room_image);

        transparencyView = (View) parentView.findViewById(R.id.card_transparency_view);

        cardTitleLabel = (TextView) parentView.findViewById(R.id.card_title_text);
        emailAttendeesButton = (Button) parentView.findViewById(R.id.card_email_attendees_button);
        editEventButton = (Button) parentView.findViewById(R.id.card_edit_meeting_button);

        cardOptionsLabel = (TextView) parentView.findViewById(R.id.card_options_label);
        displaySpaceLabel = (TextView) parentView.findViewById(R.id.card_display_space_label);
        displaySpaceCheckBox = (CheckBox) parentView.findViewById(R.id.card_display_space_checkbox);

        progressBar = (CircleProgressView) parentView.findViewById(R.id.progressBar);

        mEventEndingHelpCard = (RelativeLayout) parentView.findViewById(R.id.event_ending_help_card_layout);
        mFutureMeetingHelpCard = (RelativeLayout) parentView.findViewById(R.id.future_meeting_help_card_layout);
    }

    @Override
    public void hideOnlineSettings()
    {
    }

    /**
     * Unregistering here releases the receiver; a view dropped without dealloc stays registered
     * and keeps being refreshed.
     */
    @Override
    public void dealloc() {
        super.dealloc();
        LocalBroadcastManager.getInstance(delegate).unregisterReceiver(mRefreshCardsReceiver);
    }

    void layoutSubviews()
    {
        Point displaySize = UIUtils.getScreenSize(getContext());

        actionLabel.setText(delegate.getResources().getString(R.string.IN_PROGRESS));
        actionLabel.setTypeface(Typeface.MONOSPACE);

        meetingTitleLabel.setTextColor(Color.BLACK);
        meetingTitleLabel.setTypeface(Typeface.MONOSPACE);
        meetingDateLabel.setTextColor(Color.BLACK);
        meetingDateLabel.setTypeface(Typeface.MONOSPACE);
        organizerLabel.setTextColor(Color.BLACK);
        organizerLabel.setTypeface(Typeface.MONOSPACE);
        startsInLabel.setTextColor(Color.BLACK);
        startsInLabel.setTypeface(Typeface.MONOSPACE);

        emailAttendeesButton.setTextColor(ContextCompat.getColor(delegate, R.color.BluePinPoint));
        emailAttendeesButton.setText(delegate.getResources().getString(R.string.EMAIL_ATTENDEES));
        emailAttendeesButton.setTypeface(Typeface.MONOSPACE);

        editEventButton.setTextColor(ContextCompat.getColor(delegate, R.color.BluePinPoint));
        editEventButton.setText(delegate.getResources().getString(R.string.EDIT_MEETING));
        editEventButton.setTypeface(Typeface.MONOSPACE);

        cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));

        displaySpaceLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        displaySpaceLabel.setTypeface(Typeface.MONOSPACE);
        displaySpaceLabel.setText(delegate.getResources().getString(R.string.DISPLAY_ROOM_PHOTO));

        // The checkbox is set before its listener is attached below, so this initial state does
        // not fire the listener, and the branch after it sizes the image directly.
        if (theCard != null)
            displaySpaceCheckBox.setChecked(theCard.displaySpaceImageSetting);

        // A shown photo gets 275 dp; a hidden one keeps a 75 dp slot, since INVISIBLE still takes
        // layout space.
        if (theCard != null && theCard.displaySpaceImageSetting)
        {
            roomImage.setVisibility(View.VISIBLE);
            roomImage.getLayoutParams().height = UIUtils.dpToPx(275, getContext());
        }
        else
        {
            roomImage.setVisibility(View.INVISIBLE);
            roomImage.getLayoutParams().height = UIUtils.dpToPx(75, getContext());
        }

        // CompoundButton calls this only when the checked state actually changes, whether from a
        // tap or from setChecked in refreshMeetingCardFromSettings. It stores the new value in the
        // card and repeats the sizing rule above.
        displaySpaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                theCard.displaySpaceImageSetting = isChecked;
                if (isChecked)
                {
                    roomImage.setVisibility(View.VISIBLE);
                    roomImage.getLayoutParams().height = UIUtils.dpToPx(275, getContext());
                }
                else
                {
                    roomImage.setVisibility(View.INVISIBLE);
                    roomImage.getLayoutParams().height = UIUtils.dpToPx(75, getContext());
                }
            }
        });
    }

    /**
     * The message extra carries a card id that is only logged; each receiving view reloads its own
     * card whatever the id is.
     */
    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String cardId = intent.getStringExtra("message");
            FileLog.d("receiver", "Got message: " + cardId);
            refreshMeetingCardFromSettings(cardId);
        }
    };

    /**
     * CardId is not used. Reloads the card's saved settings, then setChecked applies the stored
     * value. If it differs from the current state, the listener updates the image; otherwise
     * nothing changes.
     */
    public void refreshMeetingCardFromSettings(String CardId)
    {
        theCard.loadCardSettings();
        displaySpaceCheckBox.setChecked(theCard.displaySpaceImageSetting);
    }
}
