/*
 * Binds the views of a warning card layout, fills them with fixed texts, monospace fonts and grey
 * option labels, then ties two checkboxes to the backing WarningCard. The constructor stores the
 * card, looks up every child view by id and only then lays them out, so the card field and all
 * view fields are set before layoutSubviews reads them. The checkboxes start from the card's two
 * suppress flags, and each later toggle writes straight back into that same card object, which
 * this view shares with whoever passed it in.
 */
package com.gardatix.pinpoint.cardViews;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.WarningCard;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.utils.UIUtils;

public class WarningCardView extends GardatixCardView {

    public TextView actionLabel;
    public TextView availabilityLabel;
    public TextView descriptionLabel;
    public CircleProgressView progressView;
    public ImageView actionIcon;
    public TextView cardOptionsLabel;
    public TextView cardTitleLabel;
    public TextView supressTentativeLabel;
    public TextView supressDifferentCalendarLabel;
    public CheckBox supressTentativeCheckBox;
    public CheckBox supressDifferentCalendarCheckBox;

    /**
     * Card whose suppress flags the checkboxes show and edit; it is held by reference, so toggles
     * change the caller's object.
     */
    WarningCard theCard;


    public WarningCardView(Context context, View view, WarningCard theCard) {
        super(context);
        this.theCard = theCard;

        // Views must be bound before layoutSubviews, which dereferences each of them without a
        // null check.
        initSubviews(view);
        layoutSubviews();
    }

    @Override
    void initSubviews(View view) {
        // The base class binds its views first, then this card's own ids; findViewById returns
        // null for an id missing from the given view, and layoutSubviews would then throw.
        super.initSubviews(view);
        actionLabel = view.findViewById(R.id.card_action_text);
        availabilityLabel = view.findViewById(R.id.card_availability_text);
        descriptionLabel = view.findViewById(R.id.card_description_text);
        actionIcon = view.findViewById(R.id.card_action_icon);
        cardOptionsLabel = view.findViewById(R.id.card_options_label);
        cardTitleLabel = view.findViewById(R.id.card_title_text);
        progressView = view.findViewById(R.id.progressBar);

        supressTentativeLabel = view.findViewById(R.id.card_suppress_tentative_label);
        supressDifferentCalendarLabel = view.findViewById(R.id.card_suppress_calendars_label);
        supressTentativeCheckBox = view.findViewById(R.id.card_suppress_tentative_checkbox);
        supressDifferentCalendarCheckBox = view.findViewById(R.id.card_suppress_calendars_checkbox);
    }

    void layoutSubviews() {
        Point screenSize = UIUtils.getScreenSize(getContext());
        int screenWidth = screenSize.x;

        // Strings and colours come from the inherited delegate, which serves here as the Context
        // for resources.
        actionLabel.setText(this.delegate.getResources().getString(R.string.MEETING_CONFLICT));
        // The description begins with a fixed count of 0 followed by the localized description
        // text.
        descriptionLabel.setText("0 " + this.delegate.getResources().getString(R.string.MEETING_CONFLICT_DESCRIPTION));
        descriptionLabel.setTypeface(Typeface.MONOSPACE);
        availabilityLabel.setText("tap card to check calendar");
        availabilityLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setTextColor(ContextCompat.getColor(this.delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(this.delegate.getResources().getString(R.string.CARD_OPTIONS));

        WarningCard theWarningCard = (WarningCard)this.theCard;

        supressTentativeLabel.setTextColor(ContextCompat.getColor(this.delegate, R.color.LightGrayPinPoint));
        supressTentativeLabel.setTypeface(Typeface.MONOSPACE);
        supressTentativeLabel.setText(this.delegate.getResources().getString(R.string.SUPRESS_TENTATIVE));
        supressDifferentCalendarLabel.setTextColor(ContextCompat.getColor(this.delegate, R.color.LightGrayPinPoint));
        supressDifferentCalendarLabel.setTypeface(Typeface.MONOSPACE);
        supressDifferentCalendarLabel.setText(this.delegate.getResources().getString(R.string.SUPRESS_CALENDAR));

        // With no card, both checkboxes keep whatever checked state the layout gave them.
        if(theWarningCard != null) {
            supressTentativeCheckBox.setChecked(theWarningCard.supressForTentativeSetting);
            supressDifferentCalendarCheckBox.setChecked(theWarningCard.supressForDifferentCalendarsSetting);
        }

        // Listeners are attached only after the setChecked calls above, so loading the initial
        // state does not fire them and write the same values back to the card.
        supressTentativeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WarningCard theWarningCard = (WarningCard) WarningCardView.this.theCard;
                // Each toggle updates the card at once; nothing else is notified or saved here.
                theWarningCard.supressForTentativeSetting = isChecked;
            }
        });

        supressDifferentCalendarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WarningCard theWarningCard = (WarningCard)WarningCardView.this.theCard;
                // Same write-back as the tentative checkbox, for the different-calendars flag.
                theWarningCard.supressForDifferentCalendarsSetting = isChecked;
            }
        });
    }
}
