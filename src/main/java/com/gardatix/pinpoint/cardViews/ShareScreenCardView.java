/*
 * Builds the settings panel of a screen-share card: it binds the card's labels, one checkbox and
 * three radio buttons from an inflated layout, styles and fills them with text, and keeps the
 * checked state in step with a ShareScreenCard model. The constructor runs initSubviews and then
 * layoutSubviews. That order matters because layout dereferences every view the first step looked
 * up. The model's four boolean fields are state shared between the two directions: layoutSubviews
 * copies them into the widgets once, and the listeners it installs afterwards write every user
 * change back into the model.
 */
package com.gardatix.pinpoint.cardViews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.ShareScreenCard;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.utils.UIUtils;

public class ShareScreenCardView extends GardatixCardView {
    /**
     * Model whose setting fields are read once at layout and then written by the change listeners;
     * the constructor stores it before layout, and only the initial copy into the widgets is
     * guarded against null.
     */
    ShareScreenCard shareScreenCard;

    public TextView actionLabel;
    public TextView descriptionLabel;
    public TextView availabilityLabel;

    public ImageView actionIcon;
    public CircleProgressView progressView;

    public TextView cardTitleLabel;
    public TextView cardOptionsLabel;
    public TextView keepHistoryLabel;
    public TextView searchForDevicesEveryLabel;
    public TextView fifteenMinutesLabel;
    public TextView tenMinutesLabel;
    public TextView fiveMinutesLabel;
    public TextView renvoDexHelpLabel;

    public CheckBox keepHistoryCheckBox;
    public RadioButton fifteenMinutesRadioButton;
    public RadioButton tenMinutesRadioButton;
    public RadioButton fiveMinutesRadioButton;

    /**
     * The card must be assigned before layoutSubviews runs, because layout reads its settings and
     * the listeners capture this field.
     */
    public ShareScreenCardView(Context context, View cardView, ShareScreenCard shareScreenCard) {
        super(context);
        this.shareScreenCard = shareScreenCard;
        initSubviews(cardView);
        layoutSubviews();
    }

    void initSubviews(View cardView) {
        // The base class binds its own views first; the lookups below only add this card's
        // widgets.
        super.initSubviews(cardView);
        actionLabel = (TextView) cardView.findViewById(R.id.card_action_text);
        descriptionLabel = (TextView) cardView.findViewById(R.id.card_description_text);
        availabilityLabel = (TextView) cardView.findViewById(R.id.card_availability_text);

        actionIcon = (ImageView) cardView.findViewById(R.id.card_action_icon);
        progressView = (CircleProgressView) cardView.findViewById(R.id.progressBar);

        cardTitleLabel = (TextView) cardView.findViewById(R.id.card_title_text);
        cardOptionsLabel = (TextView) cardView.findViewById(R.id.card_options_label);
        // The keep-history label and checkbox are bound to the pin-to-top ids, so a change to
        // those layout ids must be matched here.
        keepHistoryLabel = (TextView) cardView.findViewById(R.id.card_pin_to_top_label);
        searchForDevicesEveryLabel = (TextView) cardView.findViewById(R.id.card_refresh_rate_label);
        fifteenMinutesLabel = (TextView) cardView.findViewById(R.id.card_fifteen_minutes_label);
        tenMinutesLabel = (TextView) cardView.findViewById(R.id.card_ten_minutes_label);
        fiveMinutesLabel = (TextView) cardView.findViewById(R.id.card_five_minutes_label);
        // The help label is looked up through the time-slot id rather than an id of its own.
        renvoDexHelpLabel = (TextView) cardView.findViewById(R.id.card_time_slot_label);

        keepHistoryCheckBox = (CheckBox) cardView.findViewById(R.id.card_pin_to_top_checkbox);
        fifteenMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_fifteen_minutes_radiobutton);
        tenMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_ten_minutes_radiobutton);
        fiveMinutesRadioButton = (RadioButton) cardView.findViewById(R.id.card_five_minutes_radiobutton);
    }

    void layoutSubviews() {
        int screenSizeX = UIUtils.getScreenSize(getContext()).x;

        // All strings and colors come through delegate, which the code uses as a Context for
        // resources and ContextCompat lookups.
        this.actionLabel.setText(delegate.getResources().getString(R.string.SHARE_MY_SCREEN_TITLE));

        this.cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        this.cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));

        this.keepHistoryLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.keepHistoryLabel.setTypeface(Typeface.MONOSPACE);
        this.keepHistoryLabel.setText(delegate.getResources().getString(R.string.KEEP_HISTORY));

        this.searchForDevicesEveryLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.searchForDevicesEveryLabel.setTypeface(Typeface.MONOSPACE);
        this.searchForDevicesEveryLabel.setText(delegate.getResources().getString(R.string.SEARCH_DEVICES_EVERY));

        this.fifteenMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.fifteenMinutesLabel.setTypeface(Typeface.MONOSPACE);
        // The fifteen-minute label is built as HTML so that the DEFAULT word can get its own
        // color. For strings A and B, string3 becomes "A<br><font color=N>B</font>", where N is
        // the orange color int written in decimal.
        String string1 = delegate.getResources().getString(R.string.FIFTEEN_MINUTES);
        String orangeString = String.valueOf(ContextCompat.getColor(delegate, R.color.OrangePinPoint));
        String string2 = delegate.getResources().getString(R.string.DEFAULT);
        String string3 = string1 + "<br>" + getColoredSpanned(string2, orangeString);
        // Html.fromHtml turns the br tag into a line break and the font tag into a colored span;
        // the ten- and five-minute labels below stay plain text.
        this.fifteenMinutesLabel.setText(Html.fromHtml(string3));
        this.tenMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.tenMinutesLabel.setTypeface(Typeface.MONOSPACE);
        this.tenMinutesLabel.setText(delegate.getResources().getString(R.string.TEN_MINUTES));
        this.fiveMinutesLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        this.fiveMinutesLabel.setTypeface(Typeface.MONOSPACE);
        this.fiveMinutesLabel.setText(delegate.getResources().getString(R.string.FIVE_MINUTES));

        // Unlike the other option labels, the help text is drawn in orange rather than light gray.
        this.renvoDexHelpLabel.setTextColor(ContextCompat.getColor(delegate, R.color.OrangePinPoint));
        this.renvoDexHelpLabel.setTypeface(Typeface.MONOSPACE);
        this.renvoDexHelpLabel.setText(delegate.getResources().getString(R.string.HELP_TEXT));

        /* set progressView's properties */
        progressView.setFillColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));
        progressView.setLabelTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        // The progress bar is hidden from the start; only its colors are configured here.
        progressView.setProgressBarHidden(true);

        // Widgets are seeded before any listener is attached, so these setChecked calls never
        // write back into the model.
        if (shareScreenCard != null) {
            this.keepHistoryCheckBox.setChecked(shareScreenCard.keepHistoryOfDeviceSetting);
            this.fifteenMinutesRadioButton.setChecked(shareScreenCard.fifteenMinutesSetting);
            this.tenMinutesRadioButton.setChecked(shareScreenCard.tenMinutesSetting);
            this.fiveMinutesRadioButton.setChecked(shareScreenCard.fiveMinutesSetting);
        }

        // The listener mirrors isChecked into the model. Calling setChecked with the state the box
        // already has does not notify again in CompoundButton, so this does not recurse.
        this.keepHistoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    shareScreenCard.keepHistoryOfDeviceSetting = true;
                    keepHistoryCheckBox.setChecked(true);
                } else {
                    shareScreenCard.keepHistoryOfDeviceSetting = false;
                    keepHistoryCheckBox.setChecked(false);
                }
            }
        });

        // When fifteen minutes is checked, the model is set so that exactly one interval flag is
        // true, and the other two buttons are cleared. Their listeners then fire with false and do
        // nothing, and an uncheck never changes the model by itself.
        this.fifteenMinutesRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    shareScreenCard.fifteenMinutesSetting = true;
                    shareScreenCard.tenMinutesSetting = false;
                    shareScreenCard.fiveMinutesSetting = false;

                    fifteenMinutesRadioButton.setChecked(true);
                    tenMinutesRadioButton.setChecked(false);
                    fiveMinutesRadioButton.setChecked(false);
                }
            }
        });

        // Same exclusive update as the fifteen-minute listener, with ten minutes as the single
        // true flag.
        this.tenMinutesRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    shareScreenCard.tenMinutesSetting = true;
                    shareScreenCard.fifteenMinutesSetting = false;
                    shareScreenCard.fiveMinutesSetting = false;

                    fifteenMinutesRadioButton.setChecked(false);
                    tenMinutesRadioButton.setChecked(true);
                    fiveMinutesRadioButton.setChecked(false);
                }
            }
        });

        // Same exclusive update, with five minutes as the single true flag; together the three
        // listeners keep the model's interval flags mutually exclusive whenever one is chosen.
        this.fiveMinutesRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    shareScreenCard.fiveMinutesSetting = true;
                    shareScreenCard.tenMinutesSetting = false;
                    shareScreenCard.fifteenMinutesSetting = false;

                    fifteenMinutesRadioButton.setChecked(false);
                    tenMinutesRadioButton.setChecked(false);
                    fiveMinutesRadioButton.setChecked(true);
                }
            }
        });
    }

    /**
     * Wraps text in a font tag whose color attribute is unquoted. The text is inserted as-is, so
     * any markup it holds is also interpreted by fromHtml.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }
}
