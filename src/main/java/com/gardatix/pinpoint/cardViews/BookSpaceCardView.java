/*
 * Binds the settings panel of a book-a-space card to a BookMeetingCard object. The constructor
 * looks up every sub-view from the given view, then styles the labels, and then shows or hides the
 * room-availability table according to the Fusion server API version. It copies the card's boolean
 * flags into nine radio buttons and installs a listener on each one. The buttons form three
 * single-choice trios: refresh rate (15/10/5 minutes), availability window (now/15/30), and
 * default tap action (favorites/nearby/search). Checking a button sets its card flag to true and
 * its two siblings' flags to false, and unchecks the sibling buttons. The card object is shared
 * state, because the listeners write directly into its public fields.
 */
package com.gardatix.pinpoint.cardViews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;

public class BookSpaceCardView extends GardatixCardView {

    /**
     * Table holding the availability-window options. It is hidden when the server API version is
     * unknown or not above 1.
     */
    public TableLayout mAvailableRooms;
    public TextView actionLabel;
    public TextView availabilityLabel;
    public TextView descriptionLabel;
    public TextView refreshRateLabel;
    public TextView fifteenMinutesLabel;
    public TextView tenMinutesLabel;
    public TextView fiveMinutesLabel;
    public TextView cardOptionsLabel;
    public TextView cardTitleLabel;
    public TextView timeSlotLabel;
    public TextView availableNowLabel;
    public TextView availableFifteenLabel;
    public TextView availableThirtyLabel;
    public TextView favoritesLabel;
    public TextView nearbyLabel;
    public TextView searchLabel;
    public TextView defaultActionWhenTapped;
    public RadioButton fifteenMinutesRadioButton;
    public RadioButton tenMinutesRadioButton;
    public RadioButton fiveMinutesRadioButton;
    public RadioButton favoritesRadioButton;
    public RadioButton nearbyRadioButton;
    public RadioButton searchRadioButton;
    public RadioButton availableNowRadioButton;
    public RadioButton availableFifteenRadioButton;
    public RadioButton availableThirtyRadioButton;
    public ImageView actionIcon;
    /**
     * Styled in layoutSubviews and left hidden there.
     */
    public CircleProgressView progressView;
    /**
     * Singleton, read here for the server API version check.
     */
    public FusionManager mFusionManager;

    /**
     * This initializer runs after super(ctx) and before the constructor body, which replaces it
     * with whichCard. From then on, the listeners write their flags into the card that was passed
     * in.
     */
    BookMeetingCard theCard = BookMeetingCard.getInstance(null);

    //////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////

    public BookSpaceCardView(Context ctx, View whichView, BookMeetingCard whichCard) {
        // delegate, which layoutSubviews uses for resources and colors, is a GardatixCardView
        // member and is not set in this class.
        super(ctx);

        theCard = whichCard;
        mFusionManager = FusionManager.getInstance();
        // The order matters: layoutSubviews dereferences every field that initSubviews assigns.
        initSubviews(whichView);
        layoutSubviews();
    }

    //////////////////////////////
    // Layout
    //////////////////////////////

    @Override
    void initSubviews(View whichView) {
        // The superclass binds its own views from the same root view first.
        super.initSubviews(whichView);

        // findViewById returns null for an id that is not under whichView. Every id below must
        // exist in the card layout, or layoutSubviews fails with a NullPointerException.
        actionLabel = (TextView) whichView.findViewById(R.id.card_action_text);
        availabilityLabel = (TextView) whichView.findViewById(R.id.card_availability_text);
        descriptionLabel = (TextView) whichView.findViewById(R.id.card_description_text);
        actionIcon = (ImageView) whichView.findViewById(R.id.card_action_icon);
        cardOptionsLabel = (TextView) whichView.findViewById(R.id.card_options_label);
        cardTitleLabel = (TextView) whichView.findViewById(R.id.card_title_text);
        refreshRateLabel = (TextView) whichView.findViewById(R.id.card_refresh_rate_label);
        fifteenMinutesLabel = (TextView) whichView.findViewById(R.id.card_fifteen_minutes_label);
        tenMinutesLabel = (TextView) whichView.findViewById(R.id.card_ten_minutes_label);
        fiveMinutesLabel = (TextView) whichView.findViewById(R.id.card_five_minutes_label);
        timeSlotLabel = (TextView) whichView.findViewById(R.id.card_time_slot_label);
        availableNowLabel = (TextView) whichView.findViewById(R.id.card_available_now_label);
        availableFifteenLabel = (TextView) whichView.findViewById(R.id.card_available_fifteen_label);
        availableThirtyLabel = (TextView) whichView.findViewById(R.id.card_available_thirty_label);
        defaultActionWhenTapped = (TextView) whichView.findViewById(R.id.default_action_label);
        favoritesLabel = (TextView) whichView.findViewById(R.id.card_favorites_label);
        nearbyLabel = (TextView) whichView.findViewById(R.id.card_nearby_label);
        searchLabel = (TextView) whichView.findViewById(R.id.card_search_label);
        fifteenMinutesRadioButton = (RadioButton) whichView.findViewById(R.id.card_fifteen_minutes_radiobutton);
        tenMinutesRadioButton = (RadioButton) whichView.findViewById(R.id.card_ten_minutes_radiobutton);
        fiveMinutesRadioButton = (RadioButton) whichView.findViewById(R.id.card_five_minutes_radiobutton);
        favoritesRadioButton = (RadioButton) whichView.findViewById(R.id.card_favorites_radiobutton);
        nearbyRadioButton = (RadioButton) whichView.findViewById(R.id.card_nearby_radiobutton);
        searchRadioButton = (RadioButton) whichView.findViewById(R.id.card_search_radiobutton);
        progressView = (CircleProgressView) whichView.findViewById(R.id.progressBar);
        availableNowRadioButton = (RadioButton) whichView.findViewById(R.id.card_available_now_radiobutton);
        availableFifteenRadioButton = (RadioButton) whichView.findViewById(R.id.card_available_fifteen_radiobutton);
        availableThirtyRadioButton = (RadioButton) whichView.findViewById(R.id.card_available_thirty_radiobutton);
        mAvailableRooms = (TableLayout) whichView.findViewById(R.id.room_available_options_table);
    }

    void layoutSubviews() {
        // The logged number is the calling thread's scheduling priority, read through
        // getThreadPriority on myTid.
        FileLog.i("BookSpaceCardView", "layoutSubviews - ThreadID: " + android.os.Process.getThreadPriority(android.os.Process.myTid()));

        actionLabel.setText(delegate.getResources().getString(R.string.BOOK_THIS_SPACE));
        availabilityLabel.setText("tap card to check calendar");
        // The count starts at zero, so the text reads "0" followed by the available-spaces string.
        // availabilityLabel is set twice, and the later text is the one that remains.
        descriptionLabel.setText("0 " + delegate.getResources().getString(R.string.AVAILABLE_SPACES));
        availabilityLabel.setText("available for the rest of the day");
        // Every option label gets the same styling: light gray text in the monospace typeface.
        cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));
        refreshRateLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        refreshRateLabel.setTypeface(Typeface.MONOSPACE);
        refreshRateLabel.setText(delegate.getResources().getString(R.string.REFRESH_RATE));
        fifteenMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        fifteenMinutesLabel.setTypeface(Typeface.MONOSPACE);
        fifteenMinutesLabel.setText(delegate.getResources().getString(R.string.FIFTEEN_MINUTES));
        tenMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        tenMinutesLabel.setTypeface(Typeface.MONOSPACE);
        tenMinutesLabel.setText(delegate.getResources().getString(R.string.TEN_MINUTES));
        fiveMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        fiveMinutesLabel.setTypeface(Typeface.MONOSPACE);
        fiveMinutesLabel.setText(delegate.getResources().getString(R.string.FIVE_MINUTES));
        timeSlotLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        timeSlotLabel.setTypeface(Typeface.MONOSPACE);

        // Room availability table is only shown when the API version is above 1
        if( (mFusionManager.getFusionServerAPIVersion() != null) && (mFusionManager.getFusionServerAPIVersion() > 1)  ) {
            timeSlotLabel.setText(delegate.getResources().getString(R.string.AVAILABILITY));
            availableNowLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
            availableNowLabel.setTypeface(Typeface.MONOSPACE);
            availableNowLabel.setText(delegate.getResources().getString(R.string.AVAILABLE_NOW));
            availableFifteenLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
            availableFifteenLabel.setTypeface(Typeface.MONOSPACE);
            availableFifteenLabel.setText(delegate.getResources().getString(R.string.AVAILABLE_FIFTEEN));
            availableThirtyLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
            availableThirtyLabel.setTypeface(Typeface.MONOSPACE);
            availableThirtyLabel.setText(delegate.getResources().getString(R.string.AVAILABLE_THIRTY));
            defaultActionWhenTapped.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
            defaultActionWhenTapped.setTypeface(Typeface.MONOSPACE);
        }
        else {
            // GONE also removes the table from layout, so it takes up no space on the card.
            // timeSlotLabel then keeps whatever text the layout gave it.
            mAvailableRooms.setVisibility(View.GONE);
        }
        // The default-action text is set in both branches, but its color and typeface are set only
        // when the server version is above 1.
        defaultActionWhenTapped.setText(delegate.getResources().getString(R.string.DEFAULT_ACTION_WHEN_TAPPED));
        favoritesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        favoritesLabel.setTypeface(Typeface.MONOSPACE);
        favoritesLabel.setText(delegate.getResources().getString(R.string.DEFAULT_FAVORITES));
        nearbyLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        nearbyLabel.setTypeface(Typeface.MONOSPACE);
        nearbyLabel.setText(delegate.getResources().getString(R.string.DEFAULT_NEARBY));
        searchLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        searchLabel.setTypeface(Typeface.MONOSPACE);
        searchLabel.setText(delegate.getResources().getString(R.string.DEFAULT_SEARCH));
        // The progress circle gets dark fill and light label colors and starts hidden.
        progressView.setFillColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));
        progressView.setLabelTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        progressView.setProgressBarHidden(true);

        // The flags are copied before any listener is attached, so these setChecked calls cannot
        // write back into the card. If theCard is null, the buttons keep the states from the
        // layout.
        if(theCard != null) {
            fifteenMinutesRadioButton.setChecked(theCard.fifteenMinutesSetting);
            tenMinutesRadioButton.setChecked(theCard.tenMinutesSetting);
            fiveMinutesRadioButton.setChecked(theCard.fiveMinutesSetting);
            favoritesRadioButton.setChecked(theCard.favoritesSetting);
            nearbyRadioButton.setChecked(theCard.nearbySetting);
            searchRadioButton.setChecked(theCard.searchSetting);
            availableNowRadioButton.setChecked(theCard.availableNowSetting);
            availableFifteenRadioButton.setChecked(theCard.availableFifteenSetting);
            availableThirtyRadioButton.setChecked(theCard.availableThirtySetting);
        }

        // Refresh-rate trio. Only a change to checked does anything; uncheck events are ignored.
        // For example, tapping ten runs the ten listener, which clears fifteen and five.
        // fifteen.setChecked(false) then calls its listener with false, which returns at once.
        // ten.setChecked(true) changes nothing, so CompoundButton does not call a listener again
        // and the calls do not recurse.
        final CompoundButton.OnCheckedChangeListener fifteenMinutesRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The card flags are written before the button states change, so the card
                    // already holds a consistent trio when the sibling listeners run.
                    BookSpaceCardView.this.theCard.fifteenMinutesSetting = true;
                    BookSpaceCardView.this.theCard.tenMinutesSetting = false;
                    BookSpaceCardView.this.theCard.fiveMinutesSetting = false;
                    BookSpaceCardView.this.fifteenMinutesRadioButton.setChecked(true);
                    BookSpaceCardView.this.tenMinutesRadioButton.setChecked(false);
                    BookSpaceCardView.this.fiveMinutesRadioButton.setChecked(false);
                }
            }
        };
        fifteenMinutesRadioButton.setOnCheckedChangeListener(fifteenMinutesRadioButtonListener);

        // Same pattern as the fifteen-minute listener, with ten as the selected option.
        final CompoundButton.OnCheckedChangeListener tenMinutesRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.tenMinutesSetting = true;
                    BookSpaceCardView.this.theCard.fifteenMinutesSetting = false;
                    BookSpaceCardView.this.theCard.fiveMinutesSetting = false;
                    BookSpaceCardView.this.fifteenMinutesRadioButton.setChecked(false);
                    BookSpaceCardView.this.tenMinutesRadioButton.setChecked(true);
                    BookSpaceCardView.this.fiveMinutesRadioButton.setChecked(false);
                }
            }
        };
        tenMinutesRadioButton.setOnCheckedChangeListener(tenMinutesRadioButtonListener);

        // Same pattern, with five as the selected option. Exactly one refresh flag is true after
        // any check.
        final CompoundButton.OnCheckedChangeListener fiveMinutesRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.fiveMinutesSetting = true;
                    BookSpaceCardView.this.theCard.tenMinutesSetting = false;
                    BookSpaceCardView.this.theCard.fifteenMinutesSetting = false;
                    BookSpaceCardView.this.fifteenMinutesRadioButton.setChecked(false);
                    BookSpaceCardView.this.tenMinutesRadioButton.setChecked(false);
                    BookSpaceCardView.this.fiveMinutesRadioButton.setChecked(true);
                }
            }
        };
        fiveMinutesRadioButton.setOnCheckedChangeListener(fiveMinutesRadioButtonListener);

        // Availability-window trio, with the same check-only pattern. These buttons sit inside
        // mAvailableRooms and are wired even when the table is hidden, so their card flags keep
        // the values copied above.
        final CompoundButton.OnCheckedChangeListener availableNowRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.availableNowSetting = true;
                    BookSpaceCardView.this.theCard.availableFifteenSetting = false;
                    BookSpaceCardView.this.theCard.availableThirtySetting = false;
                    BookSpaceCardView.this.availableNowRadioButton.setChecked(true);
                    BookSpaceCardView.this.availableFifteenRadioButton.setChecked(false);
                    BookSpaceCardView.this.availableThirtyRadioButton.setChecked(false);
                }
            }
        };
        availableNowRadioButton.setOnCheckedChangeListener(availableNowRadioButtonListener);

        // Selects the fifteen-minute availability window and clears the now and thirty flags and
        // buttons.
        final CompoundButton.OnCheckedChangeListener availableFifteenRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.availableNowSetting = false;
                    BookSpaceCardView.this.theCard.availableFifteenSetting = true;
                    BookSpaceCardView.this.theCard.availableThirtySetting = false;
                    BookSpaceCardView.this.availableNowRadioButton.setChecked(false);
                    BookSpaceCardView.this.availableFifteenRadioButton.setChecked(true);
                    BookSpaceCardView.this.availableThirtyRadioButton.setChecked(false);
                }
            }
        };
        availableFifteenRadioButton.setOnCheckedChangeListener(availableFifteenRadioButtonListener);

        // Selects the thirty-minute availability window and clears the now and fifteen flags and
        // buttons.
        final CompoundButton.OnCheckedChangeListener availableThirtyRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.availableNowSetting = false;
                    BookSpaceCardView.this.theCard.availableFifteenSetting = false;
                    BookSpaceCardView.this.theCard.availableThirtySetting = true;
                    BookSpaceCardView.this.availableNowRadioButton.setChecked(false);
                    BookSpaceCardView.this.availableFifteenRadioButton.setChecked(false);
                    BookSpaceCardView.this.availableThirtyRadioButton.setChecked(true);
                }
            }
        };
        availableThirtyRadioButton.setOnCheckedChangeListener(availableThirtyRadioButtonListener);

        // Default-tap-action trio: favorites, nearby or search, with the same check-only pattern
        // as the trios above.
        final CompoundButton.OnCheckedChangeListener favoritesRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.favoritesSetting = true;
                    BookSpaceCardView.this.theCard.nearbySetting = false;
                    BookSpaceCardView.this.theCard.searchSetting = false;
                    BookSpaceCardView.this.favoritesRadioButton.setChecked(true);
                    BookSpaceCardView.this.nearbyRadioButton.setChecked(false);
                    BookSpaceCardView.this.searchRadioButton.setChecked(false);
                }
            }
        };
        favoritesRadioButton.setOnCheckedChangeListener(favoritesRadioButtonListener);

        // Selects nearby as the default tap action and clears favorites and search.
        final CompoundButton.OnCheckedChangeListener nearbyRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.nearbySetting = true;
                    BookSpaceCardView.this.theCard.favoritesSetting = false;
                    BookSpaceCardView.this.theCard.searchSetting = false;
                    BookSpaceCardView.this.favoritesRadioButton.setChecked(false);
                    BookSpaceCardView.this.nearbyRadioButton.setChecked(true);
                    BookSpaceCardView.this.searchRadioButton.setChecked(false);
                }
            }
        };
        nearbyRadioButton.setOnCheckedChangeListener(nearbyRadioButtonListener);

        // Selects search as the default tap action and clears favorites and nearby.
        final CompoundButton.OnCheckedChangeListener searchRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BookSpaceCardView.this.theCard.searchSetting = true;
                    BookSpaceCardView.this.theCard.favoritesSetting = false;
                    BookSpaceCardView.this.theCard.nearbySetting = false;
                    BookSpaceCardView.this.favoritesRadioButton.setChecked(false);
                    BookSpaceCardView.this.nearbyRadioButton.setChecked(false);
                    BookSpaceCardView.this.searchRadioButton.setChecked(true);
                }
            }
        };
        // In this code, the only thing that keeps one button checked within each trio is these
        // listeners clearing the siblings. No RadioGroup is set up here.
        searchRadioButton.setOnCheckedChangeListener(searchRadioButtonListener);
    }
}
