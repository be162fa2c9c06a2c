package com.gardatix.pinpoint.cardViews;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.CardsManager;

/**
 * Base of the card views. A card layout holds two faces: the front (card_view) that the deck shows
 * and the back (card_view_back) with the card's options; the settings button on the front turns
 * the card over and the exit button on the back turns it back. Subclasses bind their own views
 * after calling initSubviews, and read resources and colours through delegate.
 */
public class GardatixCardView extends View {

    public Context delegate;
    public View frontCardView;
    public View backCardView;
    ImageButton cardSettingsButton;

    public GardatixCardView(Context context) {
        super(context);
        delegate = context;
    }

    void initSubviews(View cardView) {
        frontCardView = cardView.findViewById(R.id.card_view);
        backCardView = cardView.findViewById(R.id.card_view_back);
        cardSettingsButton = (ImageButton) cardView.findViewById(R.id.card_settings_button);
    }

    public ImageButton getCardSettingsButton() {
        return cardSettingsButton;
    }

    /**
     * A disabled card (offline) takes no taps on its front face.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (frontCardView != null) {
            frontCardView.setEnabled(enabled);
            frontCardView.setClickable(enabled);
        }
    }

    /**
     * Hides the options that need the workplace server; the cards that have such options override it.
     */
    public void hideOnlineSettings() {
    }

    /**
     * Releases what the view registered; called when the view leaves the deck.
     */
    public void dealloc() {
    }

    /**
     * Turns the card over: to the front face when toFront, else to the back face. The card manager
     * is told when the turn has ended.
     */
    public void flipCardAnimated(final boolean toFront) {
        final View fromView = toFront ? backCardView : frontCardView;
        final View toView = toFront ? frontCardView : backCardView;
        if (fromView == null || toView == null) {
            CardsManager.getInstance().setIsCardFlipping(false);
            return;
        }
        fromView.animate().rotationY(90).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                fromView.setVisibility(View.GONE);
                fromView.setRotationY(0);
                toView.setRotationY(-90);
                toView.setVisibility(View.VISIBLE);
                toView.animate().rotationY(0).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        CardsManager.getInstance().setIsCardFlipping(false);
                    }
                });
            }
        });
    }
}
