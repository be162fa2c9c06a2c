/*
 * Feeds a RecyclerView with a deck of cards. Each entry is a Tuple that pairs a Card model with
 * the GardatixCardView that draws it, and the deck is a static list shared by every instance, by
 * the holder class and by the static flip helpers. Each card's ID is used as its view type, so
 * onCreateViewHolder can find the card for a view type, build its layout through
 * getCardViewFromCard and store the new card view back into the deck. onBindViewHolder then fills
 * that stored view from the card's current data, branching on the card's class. reloadRecyclerView
 * brings the deck in line with a fresh card list through addItem and deleteItem. Alongside, the
 * adapter lets one tutorial help card at a time be visible, restores flipped cards from
 * Application's mFlippedCards, and starts email and calendar-edit intents from card buttons.
 */
package com.gardatix.pinpoint.adapters;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.HeaderView;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cardViews.BookSpaceCardView;
import com.gardatix.pinpoint.cardViews.GardatixCardView;
import com.gardatix.pinpoint.cardViews.DialMeetingCardView;
import com.gardatix.pinpoint.cardViews.FutureMeetingCardView;
import com.gardatix.pinpoint.cardViews.MeetingCardView;
import com.gardatix.pinpoint.cardViews.MyDayCardView;
import com.gardatix.pinpoint.cardViews.ShareScreenCardView;
import com.gardatix.pinpoint.cardViews.UseSpaceCardView;
import com.gardatix.pinpoint.cardViews.WarningCardView;
import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.cards.Card;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.cards.DialMeetingCard;
import com.gardatix.pinpoint.cards.MeetingCard;
import com.gardatix.pinpoint.cards.MyDayCard;
import com.gardatix.pinpoint.cards.ShareScreenCard;
import com.gardatix.pinpoint.cards.UseSpaceCard;
import com.gardatix.pinpoint.cards.WarningCard;
import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.tutorial.SharedPreference;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder> {

    /**
     * Log tag for every FileLog call in this adapter, taken from the simple class name so log
     * lines can be filtered by it.
     */
    protected final static String TAG   = MyRecyclerViewAdapter.class.getSimpleName();
    /**
     * Action of the local broadcast sent when a meeting card's room image is tapped. The intent
     * carries the row's adapter position under the extra "position", read at tap time rather than
     * bind time.
     */
    public    static final String kShowRoomDetails = "showRoomDetails";

    /**
     * Static, so the listener set last through setOnItemClickListener on any instance receives row
     * clicks from every DataObjectHolder, including holders created by another adapter instance.
     */
    private static MyClickListener  myClickListener;
    /**
     * Public and static so the static holder class, the flip helpers and editMeeting can reach it
     * without an instance. The constructor replaces it. Index i of this list is adapter position
     * i. tuple.second is filled in when the card's view is created in onCreateViewHolder or
     * reloadRecyclerView, and binding reads the view from there.
     */
    public static ArrayList<Tuple<Card, GardatixCardView>> mDeckOfCards;
    /**
     * Static copy of the context given to the last constructed adapter. It is used for resources,
     * preferences, local broadcasts, dialogs and starting activities, including from inside the
     * static holder class.
     */
    private static Context 		mContext;
    /**
     * Records which single tutorial help card owns the visible slot. A card type shows its help
     * only while this is NO_CARD_SHOWING or already that card's own value, and tapping the help
     * card sets it back to NO_CARD_SHOWING. EnumReference reads and writes this same field rather
     * than keeping a copy.
     */
    public HelpCardShowing mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
    /**
     * Reads the tutorial flags and toggle_button_state, and saves false for a tutorial once its
     * help card is tapped, through its getValue and save methods.
     */
    SharedPreference mSharedPreference;

    /**
     * The Enum HelpCardShowing.
     */
    public enum HelpCardShowing {
        /**
         * Default state: no help card holds the slot, so the next card whose tutorial flag is true
         * may claim it.
         */
        NO_CARD_SHOWING,
        MY_DAY_CARD_SHOWING,
        CONFLICT_CARD_SHOWING,
        BACK_TO_BACK_CARD_SHOWING,
        EVENT_ENDING_CARD_SHOWING,
        FUTURE_EVENT_CARD_SHOWING,
        DIAL_EVENT_CARD_SHOWING,
        BOOK_SPACE_CARD_SHOWING;
    }

    /**
     * Help layout found in the most recently inflated card view of each kind. These are fields
     * rather than locals because the click handlers set up in getCardViewFromCard hide the layout
     * through them.
     */
    private RelativeLayout mUpComingHelpCard;
    private RelativeLayout mConflictHelpCard;
    private RelativeLayout mBackToBackHelpCard;
    private RelativeLayout mDialMeetingHelpCard;
    private RelativeLayout mBookSpaceHelpCard;
    /**
     * Read from the toggle_button_state preference each time getCardViewFromCard runs, so binding
     * uses the value from the last view creation. When false, every help card is hidden and the
     * slot is reset, both when views are created and when meeting cards are bound.
     */
    boolean mToggleButtonState;
    /*
     * EnumReference enables to pass Enum variable by reference.
     * This reference is used to track which help layout is currently visible.
     */
    EnumReference enumReference = new EnumReference(mHelpCardIsVisible);
    /*
     * This interface defines a listener for clicks on items in this View. Its
     * methods are triggered on clicks on their respective items.
     */
    public interface MyClickListener {
        /**
         * Called from DataObjectHolder.onClick with the holder's current adapter position, which
         * is NO_POSITION (-1) when the row has no known position.
         */
        public void onItemClick(int position, View v);
    }

    /**
     * Holder being dragged, set in startDragDrop and cleared in stopDragDrop. It is weak so this
     * reference alone does not keep a discarded holder's views reachable.
     */
    WeakReference<DataObjectHolder> mDraggingViewHolder = null;

    // This class holds the views of a card.
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Front-face views looked up by id from the inflated card layout. Any of them is null when
         * the layout has no view with that id; the constructor null-checks only the back card, the
         * settings button and the exit button.
         */
        TextView cardAction;
        TextView cardDescription;
        TextView cardAvailability;
        TextView cardBackTitle;
        ImageView cardIcon;
        ImageButton cardSettingsButton;
        /**
         * Public so drag handling can reach it: startDragDrop makes it visible and stopDragDrop
         * hides it again.
         */
        public ImageView shadowView;
        ImageButton cardBackExit;

        /**
         * Instantiates a new data object holder.
         *
         * @param itemView
         *            the item view
         */
        public DataObjectHolder(View itemView) {
            super(itemView);

            // The back face starts hidden, so a new row always shows its front. onBindViewHolder
            // later shows the back only for cards recorded as flipped in Application's
            // mFlippedCards.
            CardView backCard = (CardView) itemView.findViewById(R.id.card_view_back);
            if (backCard != null) {
                backCard.setVisibility(View.GONE);
            }

            cardAction = (TextView) itemView.findViewById(R.id.card_action_text);
            cardDescription = (TextView) itemView.findViewById(R.id.card_description_text);
            cardAvailability = (TextView) itemView.findViewById(R.id.card_availability_text);
            cardIcon      = (ImageView) itemView.findViewById(R.id.card_action_icon);
            cardSettingsButton = (ImageButton) itemView.findViewById(R.id.card_settings_button);
            shadowView = (ImageView) itemView.findViewById(R.id.shadow_view);

            // The settings button turns the card to its back face through flipFrontToBackCard. The
            // position is read again on every click because rows shift after inserts and removals.
            if (cardSettingsButton != null) {
                cardSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // Acts only on an index inside the current deck. NO_POSITION (-1) goes to
                        // the reload branch below, and an index at or past the size, as can happen
                        // after removals, does nothing at all.
                        if ((position >= 0) && (mDeckOfCards != null) && (position < mDeckOfCards.size())) {
                            flipFrontToBackCard(mDeckOfCards.get(position));
                        } else if (position < 0) {
                            // No position for this row yet, ask for the cards table to be reloaded
                            Intent intent = new Intent("Reload_Cards_Table_Notification");
                            // A row without an adapter position cannot be matched to a card, so a
                            // local broadcast asks the listening screen to rebuild the cards table
                            // instead of flipping anything.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                });
            }

            // The exit button on the back face reverses the flip. Through flipBackToFrontCard this
            // also saves the card's settings and applies their changes, and the same position
            // guard and reload broadcast apply.
            cardBackExit = (ImageButton) itemView.findViewById(R.id.card_exit_button);
            if (cardBackExit != null) {
                cardBackExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if ((position >= 0) && (mDeckOfCards != null) && (position < mDeckOfCards.size())) {
                            flipBackToFrontCard(mDeckOfCards.get(position));
                        } else if (position < 0) {
                            // No position for this row yet, ask for the cards table to be reloaded
                            Intent intent = new Intent("Reload_Cards_Table_Notification");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                });
            }
            // A tap anywhere else on the row is forwarded to the static listener through onClick
            // below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the live adapter position rather than the index the row was bound with, so
            // the listener sees where the row is now.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Instantiates a new my recycler view adapter.
     */
    public MyRecyclerViewAdapter(ArrayList<Tuple<Card, GardatixCardView>> myDataset, Context context) {
        FileLog.i(TAG, "MyRecyclerViewAdapter - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        // Uses the caller's list object itself as the shared static deck, so addItem and
        // deleteItem also change the list the caller holds.
        mDeckOfCards = myDataset;
        // Replaces the static context seen by all instances and by every holder's click handlers.
        mContext = context;
        mSharedPreference = new SharedPreference();
    }

    /**
     * Sets the on item click listener.
     *
     * @param myClickListener the new on item click listener
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        // Assigns the static field, so the most recent call on any instance wins for every row.
        MyRecyclerViewAdapter.myClickListener = myClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each card's ID becomes its view type. Holders are therefore never recycled between cards
        // with different IDs, and onCreateViewHolder can find the card from the view type alone.
        Card card = mDeckOfCards.get(position).first;
        return card.getID();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileLog.i(TAG, "onCreateViewHolder - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        // Scans the whole deck and keeps the last index whose card ID equals viewType. For
        // example, cards with IDs 4, 7 and 7 give index 2 for view type 7.
        int index = -1;
        for (int i = 0; i < mDeckOfCards.size(); i++) {
            if (mDeckOfCards.get(i).first.getID() == viewType) {
                index = i;
            }
        }
        View cardView = null;
        Tuple<View, GardatixCardView> cardViewTuple = null;
        // The size is checked again before use because the deck is static and may have changed
        // since the scan.
        if ((index != -1) && (index < mDeckOfCards.size())) {
            FileLog.i(TAG, "Before Method call :::::");
            // The layout is inflated with the parent's context, while the card view wrapper is
            // built with the static context. The returned tuple holds the root View and its
            // GardatixCardView.
            cardViewTuple = getCardViewFromCard(mDeckOfCards.get(index).first, LayoutInflater.from(parent.getContext()));
            FileLog.i(TAG, "After  Method call :::::");
            if ((cardViewTuple != null) && (index < mDeckOfCards.size())) {
                Tuple<Card, GardatixCardView> cardTuple = mDeckOfCards.get(index);
                // Stores the new card view back into the deck. onBindViewHolder reads tuple.second
                // by position, so it fills this same view.
                cardTuple.second = cardViewTuple.second;
                mDeckOfCards.set(index, cardTuple);
                cardView = cardViewTuple.first;
            }
        }
        DataObjectHolder dataObjectHolder = new DataObjectHolder(cardView);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // All binding runs inside an ICBlock handed to Application.executeOn. The block reads the
        // deck when it runs, not when it was scheduled, so it checks the position against the
        // current size first.
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "onBindViewHolder - ThreadID: " + Process.getThreadPriority(Process.myTid()));
                // A position past the end, as after removals made between scheduling and running,
                // skips binding for this row entirely.
                if (position < mDeckOfCards.size()) {
                    // The branches test the card's class in a fixed order, and only the first
                    // branch that matches binds. The Book Meeting branch fills labels, ring and
                    // icon from nearby space availability.
                    if (mDeckOfCards.get(position).first instanceof BookMeetingCard) {
                        BookMeetingCard bookSpaceCard = (BookMeetingCard) mDeckOfCards.get(position).first;
                        BookSpaceCardView customCell = null;
                        // The view is cast only when its class fits. A mismatched tuple.second
                        // leaves customCell null, and then nothing on the card is updated.
                        if (mDeckOfCards.get(position).second instanceof BookSpaceCardView) {
                            customCell = (BookSpaceCardView) mDeckOfCards.get(position)
                                    .second;
                        }
                        if (customCell != null) {
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.actionLabel.setText(mContext.getResources().getString(R.string.BOOK_FUTURE_MEETING));
                            customCell.actionLabel
                                    .setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));
                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);
                            customCell.descriptionLabel.setTextColor(Color.BLACK);
                            customCell.progressView
                                    .setProgressColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
                            customCell.progressView.setFillColor(Color.DKGRAY);
                            customCell.progressView.setLabelTextColor(Color.WHITE);
                            // The description text comes from the BookMeetingCard instance
                            // obtained through CardsManager, not from bookSpaceCard at this
                            // position.
                            String sentenceString = BookMeetingCard.getInstance(CardsManager.getInstance())
                                    .getSearchLocationStr(false);
                            customCell.descriptionLabel.setText(sentenceString);
                            // The ring is visible only when at least one nearby space is
                            // available; with zero it becomes invisible but keeps its layout
                            // space.
                            if (bookSpaceCard.getAvailableSpacesNearby() > 0) {
                                customCell.progressView.setVisibility(View.VISIBLE);
                            } else {
                                customCell.progressView.setVisibility(View.INVISIBLE);
                            }
                            // Time limit and elapsed time are both the space count times 60, so
                            // they are always equal. For example, 3 spaces set both to 180.
                            customCell.progressView.setTimeLimit(bookSpaceCard.getAvailableSpacesNearby() * 60);
                            long elapsedseconds = bookSpaceCard.getAvailableSpacesNearby() * 60;
                            customCell.progressView.setElapsedTime(elapsedseconds);
                            customCell.progressView.setProgressBarHidden(true);
                            customCell.actionIcon
                                    .setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add));
                            customCell.availabilityLabel.setTextColor(Color.GRAY);
                            // The as-of text uses HeaderView's last update time. It is converted
                            // to a UTC string, the seconds between that and the null second
                            // argument are taken, and whole minutes are kept by integer division.
                            // For example, 150 seconds gives 2 minutes. With no time stamp the
                            // label is cleared.
                            if (com.gardatix.pinpoint.HeaderView.getInstance(null).lastUpdateTimeStamp != null) {
                                long numMinutes = 0;
                                String lastUpDateStampUTC = DateUtils.getUTCDatetimeAsString(com.gardatix.pinpoint.HeaderView
                                        .getInstance(null).lastUpdateTimeStamp);
                                long diff = DateUtils.secondsBetweenDates(lastUpDateStampUTC, null);
                                numMinutes = diff / 60;
                                sentenceString = StringUtils.asOfStringFromMinutes((int) numMinutes, mContext);
                                customCell.availabilityLabel.setText(sentenceString);
                            } else {
                                customCell.availabilityLabel.setText("");
                            }
                            // The offline state overrides what was set above. Labels and ring turn
                            // gray, the ring gets fixed values, the card and its settings button
                            // are disabled, and the front's parent layout gets a light gray
                            // background. When online, both are enabled again and the background
                            // is cleared.
                            if (HeaderView.getInstance(null) != null) {
                                if (HeaderView.getInstance(null).offline) {
                                    customCell.actionLabel.setTextColor(Color.GRAY);
                                    customCell.descriptionLabel.setText("");
                                    customCell.progressView.setTimeLimit(60 * 60);
                                    customCell.progressView.setFillColor(Color.alpha(0));
                                    customCell.progressView.setLabelTextColor(Color.BLACK);
                                    customCell.progressView.setElapsedTime(6000);
                                    customCell.progressView.setProgressColor(Color.GRAY);
                                    customCell.setEnabled(false);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.LTGRAY);
                                    customCell.getCardSettingsButton().setEnabled(false);
                                    customCell.progressView.setVisibility(View.VISIBLE);
                                } else {
                                    customCell.setEnabled(true);
                                    customCell.getCardSettingsButton().setEnabled(true);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                            // A stored Book_Space_Card_Manually_Dismissed key means the card was
                            // left showing its back. Binding therefore restores that face instead
                            // of the front chosen by the holder constructor.
                            if (Application.getInstance().mFlippedCards != null) {
                                if (Application.getInstance().mFlippedCards.containsKey("Book_Space_Card_Manually_Dismissed")) {
                                    if (customCell.frontCardView != null)
                                        customCell.frontCardView.setVisibility(View.GONE);
                                    if (customCell.backCardView != null)
                                        customCell.backCardView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        /**
                         * Finish modifying BookMeetingCard UI
                         */
                    } else if (mDeckOfCards.get(position).first instanceof ShareScreenCard) {
                        ShareScreenCard shareScreenCard = (ShareScreenCard) mDeckOfCards.get(position).first;
                        ShareScreenCardView customCell = null;
                        if (mDeckOfCards.get(position).second instanceof ShareScreenCardView) {
                            customCell = (ShareScreenCardView) mDeckOfCards.get(position).second;
                        }
                        if (customCell != null) {
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.actionLabel.setText(mContext.getResources().getString(R.string.SHARE_MY_SCREEN_TITLE));
                            customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));
                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);

                            customCell.progressView
                                    .setProgressColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
                            customCell.progressView.setFillColor(Color.DKGRAY);
                            customCell.progressView.setLabelTextColor(Color.WHITE);
                            customCell.availabilityLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.availabilityLabel.setText(mContext.getResources().getString(R.string.TAP_TO_CONNECT));

                            // The number of found receivers fills the description, the ring label
                            // and the ring, with limit and elapsed both set to count times 60. For
                            // example, 2 receivers give the description "2" followed by the found
                            // text and a ring of 120 of 120.
                            String numDevicesString = Integer.toString(shareScreenCard.mRenvoDexReceivers.size());
                            int numDevices = shareScreenCard.mRenvoDexReceivers.size();
                            String subString = mContext.getResources().getString(R.string.DEVICES_FOUND);
                            customCell.descriptionLabel.setText(numDevicesString + " " + subString);
                            customCell.progressView.setTimeLimit(numDevices * 60);
                            customCell.progressView.setElapsedTime(numDevices * 60);
                            customCell.progressView.setProgressLabelText(numDevicesString);
                            customCell.progressView.setVisibility(View.VISIBLE);

                            // On SDK 21 and up, the count text is replaced by the searching text
                            // and the ring is hidden until isDeviceListRetrieved is true. Below
                            // SDK 21 the card always shows the not-supported text and hides the
                            // ring.
                            if (Build.VERSION.SDK_INT >= 21) {
                                if (shareScreenCard.isDeviceListRetrieved == false) {
                                    String descriptionText = mContext.getResources().getString(R.string.SEARCHING_FOR_DEVICES);
                                    customCell.descriptionLabel.setText(descriptionText);
                                    customCell.progressView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                String descriptionText = mContext.getResources().getString(R.string.NOT_SUPPORTED);
                                customCell.descriptionLabel.setText(descriptionText);
                                customCell.progressView.setVisibility(View.INVISIBLE);
                            }
                            customCell.progressView.setProgressBarHidden(true);

                            customCell.descriptionLabel.setTextColor(Color.BLACK);
                            customCell.actionIcon
                                    .setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.present_wifi));
                            customCell.actionIcon.setColorFilter(Color.BLACK);
                            customCell.availabilityLabel.setTextColor(Color.GRAY);

                            // Same offline override as the Book Meeting card: gray labels, fixed
                            // ring values, disabled card and settings button, light gray
                            // background. When online, both are enabled again and the background
                            // is cleared.
                            if (HeaderView.getInstance(null) != null) {
                                if (HeaderView.getInstance(null).offline) {
                                    customCell.actionLabel.setTextColor(Color.GRAY);
                                    customCell.descriptionLabel.setText("");
                                    customCell.progressView.setTimeLimit(60 * 60);
                                    customCell.progressView.setFillColor(Color.alpha(0));
                                    customCell.progressView.setLabelTextColor(Color.BLACK);
                                    customCell.progressView.setElapsedTime(6000);
                                    customCell.progressView.setProgressColor(Color.GRAY);
                                    customCell.setEnabled(false);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.LTGRAY);
                                    customCell.progressView.setVisibility(View.VISIBLE);
                                    customCell.getCardSettingsButton().setEnabled(false);
                                } else {
                                    customCell.setEnabled(true);
                                    customCell.getCardSettingsButton().setEnabled(true);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                            // Share Screen cards restore their back face from the
                            // Share_Screen_Card_Manually_Dismissed key.
                            if (Application.getInstance().mFlippedCards != null) {
                                if (Application.getInstance().mFlippedCards.containsKey("Share_Screen_Card_Manually_Dismissed")) {
                                    if (customCell.frontCardView != null)
                                        customCell.frontCardView.setVisibility(View.GONE);
                                    if (customCell.backCardView != null)
                                        customCell.backCardView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (mDeckOfCards.get(position).first instanceof DialMeetingCard) {
                        // Stays empty unless the dialing information holds a code after a
                        // semicolon. An empty code selects the shorter availability text below.
                        String meetingCode = "";
                        DialMeetingCard dialCard = (DialMeetingCard) mDeckOfCards.get(position).first;
                        DialMeetingCardView customCell = null;
                        if (mDeckOfCards.get(position).second instanceof DialMeetingCardView) {
                            customCell = (DialMeetingCardView) mDeckOfCards.get(position).second;
                        }
                        if (customCell != null) {
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.actionLabel.setText(mContext.getResources().getString(R.string.DIAL_EVENT));
                            customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                            // The back-face title joins the dial text and the event title with a
                            // space.
                            String cardTitle = mContext.getResources().getString(R.string.DIAL_EVENT) +" "+ dialCard.localCalendarEvent.title;
                            customCell.cardTitleLabel.setText(cardTitle);
                            customCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);

                            // The dialing information is cast to String. A value shaped
                            // number;code is split in two: for example, 12345;678 gives number
                            // 12345 and code 678. Without a semicolon the whole value is the
                            // number. A value ending in a semicolon splits into one element, so
                            // the whole value, semicolon included, stays the number.
                            String phoneAndCode = (String) dialCard.meetingDialingInformation;
                            String phoneNumber = phoneAndCode;
                            if ((!StringUtils.compareStrings(phoneAndCode, "")) && (phoneAndCode.contains(";"))) {
                                String[] elements = phoneAndCode.split(";");
                                List<String> fixedLenghtList = Arrays.asList(elements);
                                if (fixedLenghtList.size() > 1) {
                                    phoneNumber = elements[0];
                                    meetingCode = elements[1];
                                }
                            }
                            String description = dialCard.localCalendarEvent.title;
                            customCell.cardTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));
                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);
                            customCell.descriptionLabel.setText(description);
                            customCell.descriptionLabel.setTextColor(Color.BLACK);
                            customCell.availabilityLabel.setTextColor(Color.GRAY);
                            // With showPhoneNumberSetting on, the availability line shows the
                            // tap-to-dial text and the number, followed by the enter-code text and
                            // the code when one was parsed. With it off, only the tap-to-dial text
                            // shows.
                            if (dialCard.showPhoneNumberSetting == true) {
                                if (meetingCode.length() > 0) {
                                    String subString = mContext.getResources().getString(R.string.TAP_TO_DIAL) + " " + phoneNumber
                                            + " " + mContext.getResources().getString(R.string.ENTER_CODE) + ": " + meetingCode;
                                    customCell.availabilityLabel.setText(subString);
                                } else {
                                    String subString = mContext.getResources().getString(R.string.TAP_TO_DIAL) + " " + phoneNumber;
                                    customCell.availabilityLabel.setText(subString);
                                }
                            } else {
                                String subString = mContext.getResources().getString(R.string.TAP_TO_DIAL);
                                customCell.availabilityLabel.setText(subString);
                            }
                            customCell.progressView.setVisibility(View.INVISIBLE);

                            customCell.actionIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.phone));
                            customCell.actionIcon.setColorFilter(Color.BLACK);
                            if (Application.getInstance().mFlippedCards != null) {
                                // A dial card is recorded as flipped under Dial: plus its event's
                                // external identifier, so each event's dial card keeps its own
                                // face across binds.
                                String key = "Dial:" + dialCard.localCalendarEvent.externalIdentifier;
                                if (Application.getInstance().mFlippedCards.containsKey(key)) {
                                    if (customCell.frontCardView != null) {
                                        customCell.frontCardView.setVisibility(View.GONE);
                                    }
                                    if (customCell.backCardView != null) {
                                        customCell.backCardView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else if (mDeckOfCards.get(position).first instanceof MeetingCard) {

                        MeetingCard meetingCard = (MeetingCard) mDeckOfCards.get(position).first;
                        FileLog.i(TAG, "<<<<<Meeting Card rendered ::::" + position);
                        // Meeting_Card_Display_Image, default true, is read from the app's private
                        // preferences. False binds the FutureMeetingCardView layout below, and
                        // true binds the MeetingCardView with its room image. getCardViewFromCard
                        // reads the same preference, and the instanceof checks leave the card
                        // unbound if the view built earlier is of the other class.
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                        boolean displayImage = sharedPreferences.getBoolean("Meeting_Card_Display_Image", true);
                        if (!displayImage) {
                            FutureMeetingCardView futureMeetingCustomCell = null;
                            if (mDeckOfCards.get(position).second instanceof FutureMeetingCardView) {
                                futureMeetingCustomCell = (FutureMeetingCardView) mDeckOfCards.get(position).second;
                            }

                            if (futureMeetingCustomCell != null) {
                                int minutesRemaining;
                                boolean inProgress;
                                // Minutes until the start are rounded up; the code reads a
                                // positive result as a start still ahead. For example, 90 seconds
                                // gives 2 minutes, and a start 30 seconds past gives ceil(-0.5),
                                // which is 0, so the meeting counts as in progress. Minutes are
                                // then counted to the end and clamped at zero once the end has
                                // passed.
                                minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, meetingCard.localCalendarEvent.startDate) / 60.0);
                                // check if start date is <= 0 then meeting is inProgress
                                if (minutesRemaining <= 0) {
                                    inProgress = true;
                                    minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, meetingCard.localCalendarEvent.endDate) / 60.0);
                                    if (minutesRemaining < 0) {
                                        minutesRemaining = 0;
                                    }
                                } else {
                                    inProgress = false;
                                }
                                // Cancelled and tentative states take precedence over timing.
                                // Otherwise an in-progress meeting with 15 or fewer minutes left
                                // reads ending soon, a longer one reads in progress, and one not
                                // started reads upcoming. The same word prefixes the back title,
                                // followed by a colon and the event title.
                                if (EventManager.isEventCancelled(meetingCard.localCalendarEvent)) {
                                    futureMeetingCustomCell.actionLabel
                                            .setText(mContext.getResources().getString(R.string.CANCELLED_EVENT));
                                    futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.CANCELLED_EVENT) + ": " + meetingCard.localCalendarEvent.title);
                                } else if (EventManager.isEventTentative(meetingCard.localCalendarEvent)) {
                                    futureMeetingCustomCell.actionLabel
                                            .setText(mContext.getResources().getString(R.string.TENTATIVE_EVENT));
                                    futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.TENTATIVE_EVENT) + ": " + meetingCard.localCalendarEvent.title);
                                } else if (inProgress) {
                                    if (minutesRemaining <= 15) {
                                        futureMeetingCustomCell.actionLabel
                                                .setText(mContext.getResources().getString(R.string.ENDING_SOON));
                                        futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.ENDING_SOON) + ": " + meetingCard.localCalendarEvent.title);

                                        // The ending-soon help card follows the shared rule. When
                                        // the toggle is off it is hidden and the slot reset. When
                                        // the tutorial flag is true and the slot is free or
                                        // already EVENT_ENDING, it shows and claims the slot.
                                        // Tapping it hides it, frees the slot and saves
                                        // upcoming_event_card as false so it is not shown again.
                                        boolean showUpcomingEventTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.UPCOMING_EVENT_CARD);
                                        if (mToggleButtonState == false) {
                                            mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                            futureMeetingCustomCell.mEventEndingHelpCard.setVisibility(View.GONE);
                                        } else if (showUpcomingEventTutorial
                                                && (mHelpCardIsVisible == HelpCardShowing.EVENT_ENDING_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                                            futureMeetingCustomCell.mEventEndingHelpCard.setVisibility(View.VISIBLE);
                                            mHelpCardIsVisible = HelpCardShowing.EVENT_ENDING_CARD_SHOWING;
                                            // A final copy lets the anonymous click listener
                                            // capture this view.
                                            final FutureMeetingCardView finalCustomCell = futureMeetingCustomCell;
                                            futureMeetingCustomCell.mEventEndingHelpCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finalCustomCell.mEventEndingHelpCard.setVisibility(View.GONE);
                                                    mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                                    mSharedPreference.save(mContext, "upcoming_event_card", false);
                                                    FileLog.i(TAG, "inside Upcoming Event Card :::");
                                                }
                                            });
                                        }
                                    } else {
                                        futureMeetingCustomCell.actionLabel
                                                .setText(mContext.getResources().getString(R.string.IN_PROGRESS));
                                        futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.IN_PROGRESS) + ": " + meetingCard.localCalendarEvent.title);
                                    }
                                    // check if the event is upcoming
                                } else {
                                    futureMeetingCustomCell.actionLabel.setText(mContext.getResources().getString(R.string.UPCOMING));
                                    futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.UPCOMING) + ": " + meetingCard.localCalendarEvent.title);
                                }
                                futureMeetingCustomCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                                futureMeetingCustomCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                                futureMeetingCustomCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);
                                futureMeetingCustomCell.cardTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                                futureMeetingCustomCell.roomNameLabel.setTypeface(Typeface.DEFAULT);
                                // The room text prefers the card's own mEventLocation, then the
                                // event's location, then the no-location text. Empty strings count
                                // as missing, the same as null.
                                if ((meetingCard.mEventLocation != null) && (meetingCard.mEventLocation.length() > 0)) {
                                    futureMeetingCustomCell.roomNameLabel.setText(meetingCard.mEventLocation);
                                } else if ((meetingCard.localCalendarEvent.location != null)
                                        && (meetingCard.localCalendarEvent.location.length() > 0)) {
                                    futureMeetingCustomCell.roomNameLabel.setText(meetingCard.localCalendarEvent.location);
                                } else {
                                    futureMeetingCustomCell.roomNameLabel.setText(mContext.getResources().getString(R.string.NO_LOCATION));
                                }
                                futureMeetingCustomCell.roomNameLabel.setTextColor(Color.BLACK);
                                // The title is set only when present, so a null title leaves
                                // whatever text the label already had.
                                if (futureMeetingCustomCell.meetingTitleLabel != null) {
                                    futureMeetingCustomCell.meetingTitleLabel.setTypeface(Typeface.DEFAULT);
                                    if (meetingCard.localCalendarEvent.title != null) {
                                        futureMeetingCustomCell.meetingTitleLabel.setText(meetingCard.localCalendarEvent.title);
                                    }
                                    futureMeetingCustomCell.meetingTitleLabel.setTextColor(Color.BLACK);
                                }

                                String meetingDateString = "";
                                Date startDate = null;
                                Date endDate = null;
                                String startTimeLabel = "";
                                String endTimeLabel = "";
                                // Both dates are parsed if either is present, and the labels are
                                // formatted only when both parse. A span crossing AM/PM shows the
                                // marker on both ends, for example 11:30 AM - 1:00 PM. A span
                                // within one half shows it once at the end, for example 9:00 -
                                // 10:00 AM.
                                if ((meetingCard.localCalendarEvent.startDate != null)
                                        || (meetingCard.localCalendarEvent.endDate != null)) {
                                    startDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                    endDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate);
                                    if ((startDate != null) && (endDate != null)) {
                                        if (DateUtils.isTimeAM(startDate) != DateUtils.isTimeAM(endDate)) {
                                            // AM - PM or PM - AM time span
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                            startTimeLabel = simpleDateFormat.format(startDate);
                                            endTimeLabel = simpleDateFormat.format(endDate);
                                        } else {
                                            // AM - AM or PM - PM time span
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
                                            startTimeLabel = simpleDateFormat.format(startDate);
                                            simpleDateFormat = new SimpleDateFormat("h:mm a");
                                            endTimeLabel = simpleDateFormat.format(endDate);
                                        }
                                    }
                                }

                                // The My Day card's upcomingMeetingsDate is the day being shown.
                                // It drives the all-day test and the clipped start time for events
                                // that began on an earlier day.
                                MyDayCard myDayCardForEvent = CardsManager.getInstance().getMyDayCard();

                                // Three cases follow. An allDay value above zero, or an event
                                // covering the whole shown day, gives the all-day text. A
                                // zero-length event gives its one time. Any other event gives a
                                // start-end range, with a day-count suffix when the end falls on a
                                // later day.
                                if (((meetingCard.localCalendarEvent.allDay != null) && (meetingCard.localCalendarEvent.allDay > 0))
                                        || ((myDayCardForEvent != null) && (DateUtils.isEventHappeningAllDay(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate), DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate), myDayCardForEvent.upcomingMeetingsDate)))) {
                                    meetingDateString = mContext.getResources().getString(R.string.ALL_DAY);
                                } else if (DateUtils.secondsBetweenDates(meetingCard.localCalendarEvent.startDate, meetingCard.localCalendarEvent.endDate) == 0) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                    if (startDate != null) {
                                        meetingDateString = simpleDateFormat.format(startDate);
                                    } else {
                                        meetingDateString = "";
                                    }
                                } else {
                                    // When the shown day differs from the event's start day, the
                                    // range starts at midnight of the shown day instead of the
                                    // real start. For example, a meeting from 3:00 PM the day
                                    // before until 10:00 AM, shown on the later day, reads 12:00 -
                                    // 10:00 AM, because both ends are AM.
                                    endDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate);
                                    // If the event is happening later than today's date - this only matters for multi-day
                                    // events and
                                    // we only care if it is not an all day event (handled above)
                                    if ((myDayCardForEvent != null)
                                            && (myDayCardForEvent.upcomingMeetingsDate != null)) {
                                        GregorianCalendar meetingDate = DateUtils
                                                .dateAtBeginningOfDayForDate(myDayCardForEvent.upcomingMeetingsDate
                                                        .getTime());
                                        // meeting date does not equals start date
                                        if (meetingDate.getTime()
                                                .compareTo(
                                                        DateUtils.dateAtBeginningOfDayForDate(
                                                                DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate)
                                                                        .getTime()).getTime()) != 0) {
                                            if (endDate != null) {// current date is between start date & end date
                                                if (DateUtils.isTimeAM(meetingDate.getTime()) != DateUtils
                                                        .isTimeAM(endDate)) {
                                                    // AM - PM or PM - AM time span
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                                    startTimeLabel = simpleDateFormat.format(meetingDate.getTime());
                                                    endTimeLabel = simpleDateFormat.format(endDate);
                                                } else {
                                                    // AM - AM or PM - PM time span
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
                                                    startTimeLabel = simpleDateFormat.format(meetingDate.getTime());
                                                    simpleDateFormat = new SimpleDateFormat("h:mm a");
                                                    endTimeLabel = simpleDateFormat.format(endDate);
                                                }
                                            }
                                        }
                                    }

                                    // The suffix counts days to midnight of the end day. For a
                                    // meeting in progress the count starts now; otherwise it
                                    // starts at the real start. Minutes are whole, from integer
                                    // division, and days are minutes / 1440 rounded up. For
                                    // example, a 9:00 start two days before a 10:00 end gives 2340
                                    // minutes and 1.625 days, so the suffix is (+2).
                                    if (endDate != null) {
                                        long numberOfMinutes = 0;
                                        if (inProgress) {
                                            GregorianCalendar currentDateNZero = DateUtils
                                                    .dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(
                                                            meetingCard.localCalendarEvent.endDate).getTime());
                                            GregorianCalendar todayDate = new GregorianCalendar();
                                            java.util.Date utilData = currentDateNZero.getTime();
                                            java.util.Date todayDateUtil = todayDate.getTime();
                                            long diff = utilData.getTime() - todayDateUtil.getTime();
                                            numberOfMinutes = (long) Math
                                                    .ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                                        } else {
                                            Date startDateObject = DateUtils
                                                    .stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                            GregorianCalendar currentDateNZero = DateUtils
                                                    .dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(
                                                            meetingCard.localCalendarEvent.endDate).getTime());
                                            java.util.Date utilData = currentDateNZero.getTime();
                                            long diff = utilData.getTime() - startDateObject.getTime();
                                            numberOfMinutes = (long) Math
                                                    .ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                                        }

                                        // A meeting starting and ending on the same day gives a
                                        // negative count, such as -540 minutes for a 9:00 start,
                                        // so ceil gives zero or less and no suffix is added.
                                        double numberOfDays = ((int) numberOfMinutes / (24 * 60.0f));
                                        numberOfDays = Math.ceil(numberOfDays);

                                        if (numberOfDays > 0) {
                                            meetingDateString = startTimeLabel + " - "
                                                    + endTimeLabel + " (+" + ((int) numberOfDays) + ")";
                                        } else {
                                            meetingDateString = startTimeLabel + " - "
                                                    + endTimeLabel;
                                        }
                                    }
                                }


                                futureMeetingCustomCell.meetingDateLabel.setTypeface(Typeface.DEFAULT);
                                futureMeetingCustomCell.meetingDateLabel.setText(meetingDateString);
                                futureMeetingCustomCell.meetingDateLabel.setTextColor(Color.BLACK);
                                //if the event is for today
                                if (meetingCard.todayEvent) {
                                    futureMeetingCustomCell.organizerLabel.setTypeface(Typeface.DEFAULT);
                                    // The organizer label is hidden only when there is neither an
                                    // organizer nor any attendee. With both it reads the organizer
                                    // followed by (+count); for example, 3 attendees give (+3).
                                    // With no organizer it reads the count followed by the
                                    // attendees text.
                                    int currentMeetingNumberOfAttendees = EventManager
                                            .getNumberOfAttendeesFromEvent(meetingCard.localCalendarEvent);
                                    //hide the organizer label if no organizer is found and the number of attendees is 0
                                    if ((TextUtils.isEmpty(meetingCard.localCalendarEvent.organizer)) && (currentMeetingNumberOfAttendees == 0)) {
                                        futureMeetingCustomCell.organizerLabel.setVisibility(View.INVISIBLE);
                                    } else {
                                        futureMeetingCustomCell.organizerLabel.setVisibility(View.VISIBLE);
                                    }

                                    if (!(TextUtils.isEmpty(meetingCard.localCalendarEvent.organizer))) {
                                        // Organizer label
                                        if (currentMeetingNumberOfAttendees > 0) {
                                            String organizerText = meetingCard.localCalendarEvent.organizer + " (+"
                                                    + currentMeetingNumberOfAttendees + ")";
                                            futureMeetingCustomCell.organizerLabel.setText(organizerText);
                                        } else {
                                            String organizerName = meetingCard.localCalendarEvent.organizer;
                                            futureMeetingCustomCell.organizerLabel.setTypeface(Typeface.DEFAULT);
                                            futureMeetingCustomCell.organizerLabel.setText(organizerName);
                                        }
                                    } else {
                                        String attendees = currentMeetingNumberOfAttendees + " "
                                                + mContext.getResources().getString(R.string.ATTENDEES);
                                        futureMeetingCustomCell.organizerLabel.setText(attendees);
                                    }
                                } else {
                                    // A meeting that is not today is relabelled as future and
                                    // drawn in dark gray. Its organizer label shows the start
                                    // date, as abbreviated weekday, month name, day and year,
                                    // instead of people; nothing is written there if the start
                                    // date is missing or does not parse.
                                    futureMeetingCustomCell.actionLabel
                                            .setText(mContext.getResources().getString(R.string.FUTURE));
                                    futureMeetingCustomCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.FUTURE) + ": " + meetingCard.localCalendarEvent.title);

                                    futureMeetingCustomCell.roomNameLabel.setTypeface(Typeface.DEFAULT);
                                    futureMeetingCustomCell.roomNameLabel.setTextColor(Color.DKGRAY);

                                    futureMeetingCustomCell.meetingTitleLabel.setTypeface(Typeface.DEFAULT);
                                    futureMeetingCustomCell.meetingTitleLabel.setTextColor(Color.DKGRAY);

                                    futureMeetingCustomCell.organizerLabel.setTypeface(Typeface.MONOSPACE);
                                    futureMeetingCustomCell.organizerLabel.setTextColor(Color.DKGRAY);

                                    futureMeetingCustomCell.meetingDateLabel.setTypeface(Typeface.DEFAULT);
                                    futureMeetingCustomCell.meetingDateLabel.setTextColor(Color.DKGRAY);
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMMM d yyyy");
                                    //check whether start meeting date is not empty
                                    if (meetingCard.localCalendarEvent.startDate != null) {
                                        Date startDateObject = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                        if (startDateObject != null) {
                                            futureMeetingCustomCell.organizerLabel.setText(simpleDateFormat.format(startDateObject));
                                        }
                                    }

                                    // The future-meeting help card uses the same show, claim and
                                    // dismiss rule as the ending-soon help card. Tapping it saves
                                    // future_meeting_card as false.
                                    boolean showFutureMeetingTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.FUTURE_MEETING_CARD);

                                    if (mToggleButtonState == false) {
                                        mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                        futureMeetingCustomCell.mFutureMeetingHelpCard.setVisibility(View.GONE);
                                    } else if (showFutureMeetingTutorial
                                            && (mHelpCardIsVisible == HelpCardShowing.FUTURE_EVENT_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                                        futureMeetingCustomCell.mFutureMeetingHelpCard.setVisibility(View.VISIBLE);
                                        mHelpCardIsVisible = HelpCardShowing.FUTURE_EVENT_CARD_SHOWING;
                                        final FutureMeetingCardView finalMeetingCard = futureMeetingCustomCell;
                                        futureMeetingCustomCell.mFutureMeetingHelpCard.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finalMeetingCard.mFutureMeetingHelpCard.setVisibility(View.GONE);
                                                mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                                mSharedPreference.save(mContext, "future_meeting_card", false);
                                            }
                                        });

                                    }
                                }

                                // The starts-or-ends sentence takes minutesRemaining and the day
                                // starts of the start and end dates. !inProgress tells it whether
                                // to phrase a start or an end. Missing or unparsable dates leave
                                // it empty, and the result is lowercased.
                                String sentenceString = "";
                                if ((meetingCard.localCalendarEvent.startDate != null)
                                        && (meetingCard.localCalendarEvent.endDate != null)) {
                                    Date startDateObject = DateUtils
                                            .stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                    Date endDateObject = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate);
                                    if ((startDateObject != null) && (endDateObject != null)) {
                                        GregorianCalendar currentDateNZero = DateUtils
                                                .dateAtBeginningOfDayForDate(startDateObject.getTime());
                                        GregorianCalendar eventEndDate = DateUtils
                                                .dateAtBeginningOfDayForDate(endDateObject.getTime());
                                        sentenceString = StringUtils.startsorEndsInStringFromMinutes(minutesRemaining,
                                                currentDateNZero.getTime(), eventEndDate.getTime(),
                                                !inProgress, mContext)
                                                .toLowerCase();
                                    }
                                }

                                futureMeetingCustomCell.startsInLabel.setTextColor(Color.GRAY);
                                futureMeetingCustomCell.startsInLabel.setText(sentenceString);
                                // The alert icon marks a meeting in progress with 15 or fewer
                                // minutes left; every other state gets the timer icon.
                                futureMeetingCustomCell.actionIcon
                                        .setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                                                (inProgress && (minutesRemaining <= 15)) ? R.drawable.alert
                                                        : R.drawable.timer));
                                // The ring's limit is one hour, and minutesRemaining times 60
                                // seconds is the amount shown. For example, 20 minutes gives 1200
                                // of 3600. The animation direction follows inProgress.
                                futureMeetingCustomCell.progressView.setTimeLimit(60 * 60);
                                futureMeetingCustomCell.progressView.setFillColor(Color.alpha(0));
                                futureMeetingCustomCell.progressView.setLabelTextColor(Color.BLACK);
                                futureMeetingCustomCell.progressView.setAnimationDirection(inProgress);

                                // Colours: red while in progress, orange when the start is 15 or
                                // fewer minutes away, gray otherwise.
                                if (inProgress) {
                                    futureMeetingCustomCell.progressView.setProgressColor(Color.RED);
                                } else if (minutesRemaining <= 15) {
                                    futureMeetingCustomCell.progressView.setProgressColor(
                                            ContextCompat.getColor(mContext, R.color.OrangePinPoint));
                                } else {
                                    futureMeetingCustomCell.progressView.setProgressColor(Color.GRAY);
                                }
                                futureMeetingCustomCell.progressView.setElapsedTime(minutesRemaining * 60);

                                // These listeners keep the position from bind time. Rebinding
                                // after inserts and removals, which deleteItem triggers through
                                // refreshItem, replaces them with listeners holding the current
                                // index.
                                futureMeetingCustomCell.emailAttendeesButton.setOnClickListener(new emailButtonListener(
                                        position));
                                futureMeetingCustomCell.editEventButton
                                        .setOnClickListener(new editMeetingListener(position));

                                // The flip key is the event's external identifier. For an event
                                // with several locations the location is appended, so each
                                // location's card keeps its own face.
                                String key = meetingCard.localCalendarEvent.externalIdentifier;
                                if (meetingCard.mPartOfMultipleLocationEvent) {
                                    key += meetingCard.mEventLocation;
                                }

                                if (Application.getInstance().mFlippedCards != null) {
                                    if (Application.getInstance().mFlippedCards.containsKey(key)) {
                                        if (futureMeetingCustomCell.frontCardView != null)
                                            futureMeetingCustomCell.frontCardView.setVisibility(View.GONE);
                                        if (futureMeetingCustomCell.backCardView != null)
                                            futureMeetingCustomCell.backCardView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // Image layout: same state, location, time, organizer and help-card
                            // logic as the layout above, plus a room image and two broadcast taps.
                            MeetingCardView customCell = null;
                            if (mDeckOfCards.get(position).second instanceof MeetingCardView) {
                                customCell = (MeetingCardView) mDeckOfCards.get(position).second;
                            }
                            if (customCell != null) {
                                int minutesRemaining;
                                boolean inProgress;
                                // Same rounding as above: minutes to the start rounded up. Zero or
                                // less means in progress, and then minutes to the end, clamped at
                                // zero.
                                minutesRemaining = (int)Math.ceil(DateUtils.secondsBetweenDates(null, meetingCard.localCalendarEvent.startDate)/60.0);
                                //check if start date is <= 0 then meeting is inProgress
                                if (minutesRemaining <= 0) {
                                    inProgress = true;
                                    minutesRemaining = (int)Math.ceil(DateUtils.secondsBetweenDates(null, meetingCard.localCalendarEvent.endDate)/60.0);
                                    if (minutesRemaining < 0) {
                                        minutesRemaining = 0;
                                    }
                                } else {
                                    inProgress = false;
                                }
                                FileLog.i(TAG, "<<<<<Meeting card minutes remaining: " + (double) minutesRemaining);
                                if (EventManager.isEventCancelled(meetingCard.localCalendarEvent)) {
                                    customCell.actionLabel
                                            .setText(mContext.getResources().getString(R.string.CANCELLED_EVENT));
                                    customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.CANCELLED_EVENT) + ": " +meetingCard.localCalendarEvent.title);
                                } else if (EventManager.isEventTentative(meetingCard.localCalendarEvent)) {
                                    customCell.actionLabel
                                            .setText(mContext.getResources().getString(R.string.TENTATIVE_EVENT));
                                    customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.TENTATIVE_EVENT) + ": " + meetingCard.localCalendarEvent.title);
                                }
                                // check if the event is happening now
                                else if (inProgress) {
                                    // Ending soon means 15 or fewer minutes left in a meeting in
                                    // progress. It also decides the alert icon below.
                                    if (minutesRemaining <= 15) {
                                        customCell.actionLabel
                                                .setText(mContext.getResources().getString(R.string.ENDING_SOON));
                                        customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.ENDING_SOON) + ": " + meetingCard.localCalendarEvent.title);
                                        // Help-card rule: hidden when the toggle is off, shown
                                        // when the flag is true and the slot is free or already
                                        // EVENT_ENDING. Tapping it saves upcoming_event_card as
                                        // false.
                                        boolean showUpcomingEventTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.UPCOMING_EVENT_CARD);
                                        if (mToggleButtonState == false) {
                                            mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                            customCell.mEventEndingHelpCard.setVisibility(View.GONE);
                                        } else if (showUpcomingEventTutorial
                                                && (mHelpCardIsVisible == HelpCardShowing.EVENT_ENDING_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                                            customCell.mEventEndingHelpCard.setVisibility(View.VISIBLE);
                                            mHelpCardIsVisible = HelpCardShowing.EVENT_ENDING_CARD_SHOWING;

                                            final MeetingCardView finalCustomCell = customCell;
                                            customCell.mEventEndingHelpCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finalCustomCell.mEventEndingHelpCard.setVisibility(View.GONE);
                                                    mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                                    mSharedPreference.save(mContext, "upcoming_event_card", false);
                                                    FileLog.i(TAG, "inside Upcoming Event Card :::");
                                                }
                                            });

                                        }
                                    } else {
                                        customCell.actionLabel
                                                .setText(mContext.getResources().getString(R.string.IN_PROGRESS));
                                        customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.IN_PROGRESS) + ": " + meetingCard.localCalendarEvent.title);
                                    }
                                }
                                // check if the event is upcoming
                                else {
                                    customCell.actionLabel.setText(mContext.getResources().getString(R.string.UPCOMING));
                                    customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.UPCOMING) + ": " + meetingCard.localCalendarEvent.title);
                                }

                                customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                                customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                                customCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);
                                customCell.cardTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                                customCell.roomNameLabel.setTypeface(Typeface.DEFAULT);
                                // Same room-text fallback: card location, then event location,
                                // then the no-location text.
                                if ((meetingCard.mEventLocation != null) && (meetingCard.mEventLocation.length() > 0)) {
                                    customCell.roomNameLabel.setText(meetingCard.mEventLocation);
                                } else if ((meetingCard.localCalendarEvent.location != null) && (meetingCard.localCalendarEvent.location.length() > 0)) {
                                    customCell.roomNameLabel.setText(meetingCard.localCalendarEvent.location);
                                }
                                else {
                                    customCell.roomNameLabel.setText(mContext.getResources().getString(R.string.NO_LOCATION));
                                }

                                customCell.meetingTitleLabel.setTypeface(Typeface.DEFAULT);
                                customCell.meetingTitleLabel.setText(meetingCard.localCalendarEvent.title);
                                customCell.meetingTitleLabel.setTextColor(Color.BLACK);

                                String meetingDateString = "";
                                Date startDate = null;
                                Date endDate = null;
                                String startTimeLabel = "";
                                String endTimeLabel = "";
                                // Same AM/PM label rule: the marker on both ends for a crossing
                                // span, otherwise only on the end time.
                                if ((meetingCard.localCalendarEvent.startDate != null) || (meetingCard.localCalendarEvent.endDate != null)) {
                                    startDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                    endDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate);
                                    if ((startDate != null) && (endDate != null)) {
                                        if (DateUtils.isTimeAM(startDate) != DateUtils.isTimeAM(endDate)) {
                                            // AM - PM or PM - AM time span
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                            startTimeLabel = simpleDateFormat.format(startDate);
                                            endTimeLabel = simpleDateFormat.format(endDate);
                                        } else {
                                            // AM - AM or PM - PM time span
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
                                            startTimeLabel = simpleDateFormat.format(startDate);
                                            simpleDateFormat = new SimpleDateFormat("h:mm a");
                                            endTimeLabel = simpleDateFormat.format(endDate);
                                        }
                                    }
                                }
                                MyDayCard myDayCardForEvent = CardsManager.getInstance().getMyDayCard();

                                // All-day when allDay is above zero or the event covers the shown
                                // day. A zero-length event shows one time. Otherwise a range with
                                // an optional day suffix follows.
                                if (((meetingCard.localCalendarEvent.allDay != null) && (meetingCard.localCalendarEvent.allDay > 0)) ||
                                        ((myDayCardForEvent != null) && (DateUtils.isEventHappeningAllDay(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate), DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate), myDayCardForEvent.upcomingMeetingsDate)))) {
                                    // event is happening all day
                                    meetingDateString = mContext.getResources().getString(R.string.ALL_DAY);
                                } else if (DateUtils.secondsBetweenDates(meetingCard.localCalendarEvent.startDate, meetingCard.localCalendarEvent.endDate) == 0) {
                                    // event is happening just for a moment
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                    meetingDateString = simpleDateFormat.format(startDate);
                                } else {
                                    // Same clipping as the other layout: on a day after the start
                                    // day, the range begins at midnight of the shown day.
                                    endDate = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate);
                                    // If the event is happening later than today's date - this only matters for multi-day events and
                                    // we only care if it is not an all day event (handled above)
                                    if ((myDayCardForEvent != null) && (myDayCardForEvent.upcomingMeetingsDate != null)) {
                                        GregorianCalendar meetingDate = DateUtils.dateAtBeginningOfDayForDate(myDayCardForEvent.upcomingMeetingsDate.getTime());
                                        // meeting date does not equals start date
                                        if (meetingDate.getTime().compareTo(DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate).getTime()).getTime()) != 0) {
                                            if (endDate != null) {
                                                 // current date is between start date & end date
                                                if (DateUtils.isTimeAM(meetingDate.getTime()) != DateUtils.isTimeAM(endDate)) {
                                                    // AM - PM or PM - AM time span
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                                    startTimeLabel = simpleDateFormat.format(meetingDate.getTime());
                                                    endTimeLabel = simpleDateFormat.format(endDate);
                                                } else {
                                                    // AM - AM or PM - PM time span
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
                                                    startTimeLabel = simpleDateFormat.format(meetingDate.getTime());
                                                    simpleDateFormat = new SimpleDateFormat("h:mm a");
                                                    endTimeLabel = simpleDateFormat.format(endDate);
                                                }
                                            }
                                        }
                                    }
                                    // check for event is either in progress or not
                                    if (endDate != null) {
                                        // Same suffix count: minutes to midnight of the end day,
                                        // from now if in progress or from the start otherwise,
                                        // then divided by 1440 and rounded up.
                                        long numberOfMinutes = 0;
                                        if (inProgress) {
                                            GregorianCalendar currentDateNZero = DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate).getTime());
                                            GregorianCalendar todayDate = new GregorianCalendar();
                                            java.util.Date utilData = currentDateNZero.getTime();
                                            java.util.Date todayDateUtil = todayDate.getTime();
                                            long diff = utilData.getTime() - todayDateUtil.getTime();
                                            numberOfMinutes = (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                                        }
                                        else {
                                            Date startDateObject = DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate);
                                            GregorianCalendar currentDateNZero = DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate).getTime());
                                            java.util.Date utilData = currentDateNZero.getTime();
                                            long diff = utilData.getTime() - startDateObject.getTime();
                                            numberOfMinutes = (long) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                                        }

                                        double numberOfDays = ((int) numberOfMinutes / (24 * 60.0f));
                                        numberOfDays = Math.ceil(numberOfDays);

                                        if (numberOfDays > 0) {
                                            meetingDateString = startTimeLabel + " - "
                                                    + endTimeLabel + " (+" + ((int) numberOfDays) + ")";
                                        } else {
                                            meetingDateString = startTimeLabel + " - "
                                                    + endTimeLabel;
                                        }
                                    }
                                }

                                customCell.meetingDateLabel.setTypeface(Typeface.DEFAULT);
                                customCell.meetingDateLabel.setText(meetingDateString);
                                customCell.meetingDateLabel.setTextColor(Color.BLACK);
                                //if the event is for today
                                if (meetingCard.todayEvent) {
                                    // Same organizer rule: hidden only with neither an organizer
                                    // nor attendees, otherwise the organizer with (+count) or the
                                    // count with the attendees text.
                                    customCell.organizerLabel.setTypeface(Typeface.DEFAULT);
                                    int currentMeetingNumberOfAttendees = EventManager.getNumberOfAttendeesFromEvent(meetingCard.localCalendarEvent);
                                    //hide the organizer label if no organizer is found and the number of attendees is 0
                                    if ((TextUtils.isEmpty(meetingCard.localCalendarEvent.organizer)) && (currentMeetingNumberOfAttendees == 0)) {
                                        customCell.organizerLabel.setVisibility(View.INVISIBLE);
                                    } else {
                                        customCell.organizerLabel.setVisibility(View.VISIBLE);
                                    }

                                    if (!(TextUtils.isEmpty(meetingCard.localCalendarEvent.organizer))) {
                                        // Organizer label
                                        if (currentMeetingNumberOfAttendees > 0) {
                                            String organizerText = meetingCard.localCalendarEvent.organizer + " (+" + currentMeetingNumberOfAttendees + ")";
                                            customCell.organizerLabel.setText(organizerText);
                                        } else {
                                            String organizerName = meetingCard.localCalendarEvent.organizer;
                                            customCell.organizerLabel.setTypeface(Typeface.DEFAULT);
                                            customCell.organizerLabel.setText(organizerName);
                                        }
                                    } else {
                                        String attendees = currentMeetingNumberOfAttendees + " " + mContext.getResources().getString(R.string.ATTENDEES);
                                        customCell.organizerLabel.setText(attendees);
                                    }
                                } else {
                                    // Non-today meetings are relabelled future and grayed, and the
                                    // organizer label shows the formatted start date.
                                    customCell.actionLabel.setText(mContext.getResources().getString(R.string.FUTURE));
                                    customCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);
                                    customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.FUTURE) + ": " + meetingCard.localCalendarEvent.title);
                                    customCell.roomNameLabel.setTypeface(Typeface.DEFAULT);
                                    customCell.roomNameLabel.setTextColor(Color.DKGRAY);

                                    customCell.meetingTitleLabel.setTypeface(Typeface.DEFAULT);
                                    customCell.meetingTitleLabel.setTextColor(Color.DKGRAY);

                                    customCell.organizerLabel.setTypeface(Typeface.MONOSPACE);
                                    customCell.organizerLabel.setTextColor(Color.DKGRAY);

                                    customCell.meetingDateLabel.setTypeface(Typeface.DEFAULT);
                                    customCell.meetingDateLabel.setTextColor(Color.DKGRAY);
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMMM d yyyy");
                                    customCell.organizerLabel.setText(simpleDateFormat.format(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate)));

                                    // Future help-card rule as above. Tapping it saves
                                    // future_meeting_card as false.
                                    boolean showFutureMeetingTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.FUTURE_MEETING_CARD);

                                    if (mToggleButtonState == false) {
                                        mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                        customCell.mFutureMeetingHelpCard.setVisibility(View.GONE);
                                    } else if (showFutureMeetingTutorial
                                            && (mHelpCardIsVisible == HelpCardShowing.FUTURE_EVENT_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                                        customCell.mFutureMeetingHelpCard.setVisibility(View.VISIBLE);
                                        mHelpCardIsVisible = HelpCardShowing.FUTURE_EVENT_CARD_SHOWING;
                                        final MeetingCardView finalMeetingCard = customCell;
                                        customCell.mFutureMeetingHelpCard.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finalMeetingCard.mFutureMeetingHelpCard.setVisibility(View.GONE);
                                                mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                                                mSharedPreference.save(mContext, "future_meeting_card", false);
                                            }
                                        });

                                    }
                                }

                                // Same starts-or-ends sentence as the other layout, built inline
                                // from the day starts of the parsed start and end dates, then
                                // lowercased.
                                String sentenceString = StringUtils.startsorEndsInStringFromMinutes(minutesRemaining,
                                        DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.startDate).getTime()).getTime(),
                                        DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(meetingCard.localCalendarEvent.endDate).getTime()).getTime(),
                                        !inProgress, mContext).toLowerCase();

                                customCell.startsInLabel.setTextColor(Color.GRAY);
                                customCell.startsInLabel.setText(sentenceString);
                                customCell.actionIcon
                                        .setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                                                (inProgress && (minutesRemaining <= 15)) ? R.drawable.alert
                                                        : R.drawable.timer));
                                // One-hour ring limit. The elapsed amount below is the minutes
                                // remaining cast to long before the multiplication by 60.
                                customCell.progressBar.setTimeLimit(60 * 60);
                                customCell.progressBar.setFillColor(Color.alpha(0));
                                customCell.progressBar.setLabelTextColor(Color.BLACK);
                                customCell.progressBar.setAnimationDirection(inProgress);

                                if (inProgress) {
                                    customCell.progressBar.setProgressColor(Color.RED);
                                } else if (minutesRemaining <= 15) {
                                    customCell.progressBar.setProgressColor(ContextCompat
                                            .getColor(mContext, R.color.OrangePinPoint));
                                } else {
                                    customCell.progressBar.setProgressColor(Color.GRAY);
                                }
                                customCell.progressBar.setElapsedTime(((long) minutesRemaining * 60));
                                // FIT_XY stretches the image to the view's bounds. The tag records
                                // the position at bind time.
                                customCell.roomImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                customCell.roomImage.setTag(position);
                                // The fetched room image is used when present, otherwise the
                                // card's default meeting bitmap.
                                if (meetingCard.fusionRoomImage != null) {
                                    customCell.roomImage.setImageBitmap(meetingCard.fusionRoomImage);
                                }
                                else {
                                    customCell.roomImage.setImageBitmap(meetingCard.getDefaultMeetingBitmap());
                                }
                                // Taps read holder.getAdapterPosition() at click time, so the
                                // broadcast carries the row's current index even if the row has
                                // moved since it was bound.
                                customCell.roomImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(kShowRoomDetails);
                                        intent.putExtra("position", holder.getAdapterPosition());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    }
                                });

                                // Taps on the transparent overlay broadcast cardTitleClick with
                                // the same live position.
                                customCell.transparencyView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent("cardTitleClick");
                                        intent.putExtra("position", holder.getAdapterPosition());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    }
                                });

                                customCell.emailAttendeesButton
                                        .setOnClickListener(new emailButtonListener(position));
                                customCell.editEventButton.setOnClickListener(new editMeetingListener(position));

                                // Same flip key as the other layout: external identifier, plus the
                                // location for events with several locations.
                                String key = meetingCard.localCalendarEvent.externalIdentifier;
                                if (meetingCard.mPartOfMultipleLocationEvent) {
                                    key += meetingCard.mEventLocation;
                                }

                                if (Application.getInstance().mFlippedCards != null) {
                                    if (Application.getInstance().mFlippedCards.containsKey(key)) {
                                        if (customCell.frontCardView != null)
                                            customCell.frontCardView.setVisibility(View.GONE);
                                        if (customCell.backCardView != null)
                                            customCell.backCardView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else if (mDeckOfCards.get(position).first instanceof MyDayCard) {

                        MyDayCard upcomingMeetingCard = (MyDayCard) mDeckOfCards.get(position).first;
                        MyDayCardView customCell = null;
                        if (mDeckOfCards.get(position).second instanceof MyDayCardView) {
                            customCell = (MyDayCardView) mDeckOfCards.get(position).second;
                        }
                        if (customCell != null) {
                            FileLog.i(TAG, "<<<<<Upcoming meetings card rendered");
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            String upComingMeeting = mContext.getResources().getString(R.string.UPCOMING_MEETINGS);
                            if (upComingMeeting == null) {
                                FileLog.i(TAG, "ERROR");
                            }
                            if (customCell.actionLabel == null) {
                                FileLog.i(TAG, "ERROR2");
                            }
                            customCell.actionLabel.setText(upComingMeeting);
                            customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));
                            // The back title has the minutesRemaining text appended only when
                            // there is no trigger event with a title.
                            if ((upcomingMeetingCard.eventToTriggerActionsOn != null) && (upcomingMeetingCard.eventToTriggerActionsOn.title != null)) {
                                customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.UPCOMING_MEETINGS));
                            } else {
                                customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.UPCOMING_MEETINGS) + ": " + upcomingMeetingCard.minutesRemaining);
                            }
                            customCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.cardTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);
                            customCell.descriptionLabel.setTextColor(Color.BLACK);
                            customCell.actionIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.upcoming));

                            // The shown day is written as full weekday, month name, day and year,
                            // and grayed when it is not today. With no date the label is cleared.
                            if (upcomingMeetingCard.upcomingMeetingsDate != null) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
                                customCell.descriptionLabel.setText(simpleDateFormat.format(upcomingMeetingCard.upcomingMeetingsDate));
                                if (!DateUtils.isToday(upcomingMeetingCard.upcomingMeetingsDate)) {
                                    customCell.descriptionLabel.setTextColor(Color.DKGRAY);
                                }
                            } else {
                                customCell.descriptionLabel.setText("");
                            }

                            customCell.availabilityLabel.setTextColor(Color.GRAY);
                            customCell.availabilityLabel.setText(upcomingMeetingCard.minutesRemaining);

                            // With no meetings the availability line always shows. Otherwise
                            // My_Day_Card_Display_Statistics, default true, decides whether it
                            // shows.
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                            if ((upcomingMeetingCard.upcomingMeetingsArray == null) || (upcomingMeetingCard.upcomingMeetingsArray.size() == 0)) {
                                customCell.availabilityLabel.setVisibility(View.VISIBLE);
                            } else if (!sharedPreferences.getBoolean("My_Day_Card_Display_Statistics", true)) {
                                customCell.availabilityLabel.setVisibility(View.INVISIBLE);
                            } else {
                                customCell.availabilityLabel.setVisibility(View.VISIBLE);
                            }

                            // With no meetings there is no event to act on. Clearing
                            // eventToTriggerActionsOn makes emailAttendees and editMeeting skip
                            // this card.
                            if ((upcomingMeetingCard.upcomingMeetingsArray == null) || (upcomingMeetingCard.upcomingMeetingsArray.size() == 0)) {
                                upcomingMeetingCard.eventToTriggerActionsOn = null;
                            }
                            // The view's own card list and date are pointed at the model's before
                            // refreshCalendarListView redraws the meeting list.
                            customCell.theCard.upcomingMeetingsArray = upcomingMeetingCard.upcomingMeetingsArray;
                            customCell.upcomingMeetingsDate = upcomingMeetingCard.upcomingMeetingsDate;
                            customCell.refreshCalendarListView();

                            // My Day cards restore their back face from the
                            // My_Day_Card_Manually_Dismissed key.
                            if (Application.getInstance().mFlippedCards != null) {
                                if (Application.getInstance().mFlippedCards.containsKey("My_Day_Card_Manually_Dismissed")) {
                                    if (customCell.frontCardView != null)
                                        customCell.frontCardView.setVisibility(View.GONE);
                                    if (customCell.backCardView != null)
                                        customCell.backCardView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (mDeckOfCards.get(position).first instanceof UseSpaceCard) {
                        UseSpaceCard useSpaceCard = (UseSpaceCard) mDeckOfCards.get(position).first;
                        FileLog.i(TAG, "<<<<<Use Space Card rendered");
                        UseSpaceCardView customCell = null;
                        if (mDeckOfCards.get(position).second instanceof UseSpaceCardView) {
                            customCell = (UseSpaceCardView) mDeckOfCards.get(position).second;
                        }
                        if (customCell != null) {
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.actionLabel.setText(mContext.getResources().getString(R.string.USE_THIS_SPACE));
                            customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);
                            // The room name defaults to the detected room's name, or empty when no
                            // room is detected. Later branches may overwrite it.
                            String roomName = "";
                            if (CardsManager.getInstance().detectedRoom != null) {
                                roomName = CardsManager.getInstance().detectedRoom.getRoomName();
                            }
                            customCell.descriptionLabel.setText(roomName);
                            customCell.descriptionLabel.setTextColor(Color.BLACK);

                            customCell.availabilityLabel.setTextColor(Color.GRAY);

                            // One-hour ring limit, as for meeting cards, with a transparent fill.
                            customCell.progressView.setTimeLimit(60 * 60);
                            customCell.progressView.setVisibility(View.VISIBLE);
                            customCell.progressView.setFillColor(Color.alpha(0));
                            customCell.progressView.setLabelTextColor(Color.BLACK);

                            if (useSpaceCard.mFusionRoomNameMap != null) {
                                FileLog.i(TAG, "Rendering Use Space Card: Room Name map: "
                                        + useSpaceCard.mFusionRoomNameMap.toString());
                            }

                            // Sources are tried in order: a booked appointment, then a detected
                            // room, then a room name in mFusionRoomNameMap, then a meeting from
                            // the schedule. When none is present, the card shows the no-room text
                            // and a pale ring.
                            if (useSpaceCard.fusionAppointment != null) {
                                String startDateStr = useSpaceCard.fusionAppointment.getStart();
                                String endDateStr = useSpaceCard.fusionAppointment.getEnd();
                                String meetingSubject = useSpaceCard.fusionAppointment.getMeetingSubject();
                                boolean inProgress = false;

                                // Appointment timing uses the same rule as meeting cards: minutes
                                // to the start rounded up, and zero or less means in progress with
                                // minutes counted to the end, clamped at zero.
                                int minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, startDateStr) / 60.0);
                                if (minutesRemaining <= 0) {
                                    inProgress = true;
                                    minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, endDateStr) / 60.0);
                                    if (minutesRemaining < 0) {
                                        minutesRemaining = 0;
                                    }
                                }
                                FileLog.i(TAG, "<<<<<Use Space Card minutes remaining: " + minutesRemaining);

                                String sentenceString = "";
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                                // Use_Space_Card_Show_Subject, default false, replaces the room
                                // name with the meeting subject. The availability sentence is the
                                // same in both cases.
                                boolean showMeetingSubject = sharedPreferences.getBoolean("Use_Space_Card_Show_Subject", false);
                                if (showMeetingSubject) {
                                    customCell.descriptionLabel.setText(meetingSubject);
                                    sentenceString = StringUtils.yourSpaceForStringFromMinutes(minutesRemaining, inProgress, mContext);
                                    customCell.availabilityLabel.setText(sentenceString);
                                } else {
                                    sentenceString = StringUtils.yourSpaceForStringFromMinutes(minutesRemaining, inProgress, mContext);
                                    customCell.availabilityLabel.setText(sentenceString);
                                }

                                // Ring colours follow the meeting-card rule: red in progress,
                                // orange within 15 minutes of the start, gray otherwise.
                                customCell.progressView.setElapsedTime(((long) minutesRemaining * 60));
                                if (inProgress) {
                                    customCell.progressView.setProgressColor(Color.RED);
                                } else if (minutesRemaining <= 15) {
                                    customCell.progressView.setProgressColor(ContextCompat
                                            .getColor(mContext, R.color.OrangePinPoint));
                                } else {
                                    customCell.progressView.setProgressColor(Color.GRAY);
                                }

                            } else if (CardsManager.getInstance().detectedRoom != null) {
                                APIRoom apiRoom = CardsManager.getInstance().detectedRoom;

                                // A null availability counts as not available, so such a room
                                // takes the booked-until path.
                                boolean availability = false;
                                Boolean available = apiRoom.getAvailability();
                                if ((available != null) && (available == true)) {
                                    availability = true;
                                }

                                if (availability == true) {
                                    Date nextEventDate = null;
                                    // The next booking time is parsed first with the pattern
                                    // yyyy-MM-dd'T'HH:mm:ss, then with DateUtils.stringDateToDate.
                                    // If neither gives a date, the availability line is cleared.
                                    if (apiRoom.getFutureScheduledTime() != null) {
                                        nextEventDate = DateUtils.parseDateWithFormat(apiRoom.getFutureScheduledTime(), "yyyy-MM-dd'T'HH:mm:ss");
                                        if (nextEventDate == null) {
                                            nextEventDate = DateUtils.stringDateToDate(apiRoom.getFutureScheduledTime());
                                        }
                                    }

                                    if (nextEventDate != null) {
                                        // Negative minutes, for a time already past, are clamped
                                        // to zero so the sentence and ring never go below zero.
                                        int minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, nextEventDate) / 60.0);
                                        if (minutesRemaining < 0) {
                                            minutesRemaining = 0;
                                        }
                                        FileLog.i(TAG, "<<<<<Use Space Card minutes remaining: " + minutesRemaining);

                                        // An available room gets the available-for sentence,
                                        // lowercased, and a green ring sized to the minutes until
                                        // the next booking.
                                        String sentenceString = StringUtils.availableForStringFromMinutes(minutesRemaining, mContext).toLowerCase();
                                        customCell.availabilityLabel.setText(sentenceString);

                                        customCell.progressView.setElapsedTime(((long) minutesRemaining * 60));
                                        customCell.progressView.setProgressColor(ContextCompat.getColor(mContext, R.color.GreenPinPoint));
                                        customCell.progressView.setLabelTextColor(Color.BLACK);

                                    } else {
                                        customCell.availabilityLabel.setText("");
                                    }
                                } else {

                                    String bookedUntilTime = apiRoom.getBookedUntilTime();
                                    if (bookedUntilTime != null) {
                                        // A busy room counts minutes to its booked-until time,
                                        // clamped at zero, and shows the in-use sentence with a
                                        // red ring. Without a booked-until time these stay as
                                        // already set.
                                        int minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, bookedUntilTime) / 60.0);
                                        if (minutesRemaining < 0) {
                                            minutesRemaining = 0;
                                        }
                                        FileLog.i(TAG, "<<<<<Use Space Card minutes remaining: " + minutesRemaining);

                                        String sentenceString = StringUtils.inUseForStringFromMinutes(minutesRemaining, bookedUntilTime, mContext).toLowerCase();
                                        customCell.availabilityLabel.setText(sentenceString);
                                        customCell.progressView.setElapsedTime(((long) minutesRemaining * 60));
                                        customCell.progressView.setProgressColor(Color.RED);
                                        customCell.progressView.setLabelTextColor(Color.BLACK);
                                    }
                                }

                                // For device transitioning state always color gray regardless if meeting in
                                // progress / future or available room in
                                // here
                                if (useSpaceCard.transitioning == true) {
                                    customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
                                    customCell.progressView.setProgressColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                                    customCell.progressView.setLabelTextColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                                    customCell.descriptionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                                }
                            } else if ((useSpaceCard.mFusionRoomNameMap != null) && (useSpaceCard.mFusionRoomNameMap.size() > 0)
                                    && (useSpaceCard.mFusionRoomNameMap.get("RoomName") != null)) {
                                // A room name is known from the map but no schedule yet, so the
                                // searching text shows and the ring is hidden.
                                customCell.descriptionLabel.setText(useSpaceCard.mFusionRoomNameMap.get("RoomName"));
                                customCell.availabilityLabel.setText(mContext.getString(R.string.SEARCHING).toLowerCase());
                                customCell.progressView.setVisibility(View.INVISIBLE);
                            } else if (useSpaceCard.meetingFromSchedule != null) {
                                // A meeting taken from the schedule shows its room's name when the
                                // room is known, then its timing as for an appointment.
                                MeetingCard meetingCard = useSpaceCard.meetingFromSchedule;
                                if ((meetingCard != null) && (meetingCard.fusionRoom != null)) {
                                    customCell.descriptionLabel.setText(meetingCard.fusionRoom.getRoomName());
                                }

                                String startDateStr = meetingCard.localCalendarEvent.startDate;
                                String endDateStr = meetingCard.localCalendarEvent.endDate;
                                String subjectName = meetingCard.localCalendarEvent.title;
                                boolean inProgress = false;

                                int minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, startDateStr) / 60.0);
                                if (minutesRemaining <= 0) {
                                    inProgress = true;
                                    minutesRemaining = (int) Math.ceil(DateUtils.secondsBetweenDates(null, endDateStr) / 60.0);
                                    if (minutesRemaining < 0) {
                                        minutesRemaining = 0;
                                    }
                                }
                                FileLog.i(TAG, "<<<<<Use Space Card meetingFromSchedule minutes remaining: " + minutesRemaining);

                                String sentenceString = "";
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                                boolean showMeetingSubject = sharedPreferences.getBoolean("Use_Space_Card_Show_Subject", false);
                                if (showMeetingSubject) {
                                    customCell.descriptionLabel.setText(subjectName);
                                    sentenceString = StringUtils.yourSpaceForStringFromMinutes(minutesRemaining, inProgress, mContext);
                                    customCell.availabilityLabel.setText(sentenceString);
                                } else {
                                    sentenceString = StringUtils.yourSpaceForStringFromMinutes(minutesRemaining, inProgress, mContext);
                                    customCell.availabilityLabel.setText(sentenceString);
                                }

                                customCell.progressView.setElapsedTime(((long) minutesRemaining * 60));
                                if (inProgress) {
                                    customCell.progressView.setProgressColor(Color.RED);
                                } else if (minutesRemaining <= 15) {
                                    customCell.progressView.setProgressColor(ContextCompat
                                            .getColor(mContext, R.color.OrangePinPoint));
                                } else {
                                    customCell.progressView.setProgressColor(Color.GRAY);
                                }

                            } else {
                                // With no source, the action label turns gray and the no-room text
                                // shows; 6000 and the ARGB colour are fixed values for the pale
                                // ring.
                                customCell.actionLabel.setTextColor(Color.GRAY);
                                customCell.availabilityLabel.setText(mContext.getResources().getString(R.string.NO_PINPOINT));
                                customCell.progressView.setElapsedTime(6000);
                                customCell.progressView.setProgressColor(Color.argb(102, 219, 219, 219));
                                customCell.progressView.setLabelTextColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                            }
                            /**
                             * Finish modifying UseSpaceCard UI
                             */
                            customCell.actionIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.location));

                            // The offline override replaces the availability with the no-room
                            // text, clears the description, grays the ring and disables the card
                            // and its settings button.
                            if (HeaderView.getInstance(null) != null) {
                                if (HeaderView.getInstance(null).offline) {
                                    customCell.actionLabel.setTextColor(Color.GRAY);
                                    customCell.descriptionLabel.setText("");
                                    customCell.availabilityLabel.setText(mContext.getResources().getString(R.string.NO_PINPOINT));
                                    customCell.progressView.setElapsedTime(6000);
                                    customCell.progressView.setProgressColor(Color.GRAY);
                                    customCell.progressView.setLabelTextColor(Color.BLACK);
                                    customCell.setEnabled(false);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.LTGRAY);
                                    customCell.getCardSettingsButton().setEnabled(false);
                                } else {
                                    customCell.setEnabled(true);
                                    customCell.getCardSettingsButton().setEnabled(true);
                                    ((RelativeLayout) customCell.actionLabel.getParent()).setBackgroundColor(Color.TRANSPARENT);
                                }
                            }

                            // Use_Space_Card_Hide_Until marks this card as left on its back face.
                            if (Application.getInstance().mFlippedCards != null) {
                                if (Application.getInstance().mFlippedCards.containsKey("Use_Space_Card_Hide_Until")) {
                                    if (customCell.frontCardView != null)
                                        customCell.frontCardView.setVisibility(View.GONE);
                                    if (customCell.backCardView != null)
                                        customCell.backCardView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (mDeckOfCards.get(position).first instanceof WarningCard) {
                        WarningCard warningCard = (WarningCard) mDeckOfCards.get(position).first;
                        FileLog.i(TAG, "<<<<<Use Space Card rendered");
                        WarningCardView customCell = null;
                        if (mDeckOfCards.get(position).second instanceof WarningCardView) {
                            customCell = (WarningCardView) mDeckOfCards.get(position).second;
                        }
                        if (customCell != null) {
                            customCell.actionLabel.setTypeface(Typeface.MONOSPACE);
                            // The conflict type picks the conflict title; every other warning type
                            // gets the back-to-back title.
                            if (warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeConflict) {
                                customCell.actionLabel.setText(mContext.getResources().getString(R.string.MEETING_CONFLICT));
                                customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.MEETING_CONFLICT));
                            } else {
                                customCell.actionLabel.setText(mContext.getResources().getString(R.string.BACK_TO_BACK));
                                customCell.cardTitleLabel.setText(mContext.getResources().getString(R.string.BACK_TO_BACK));
                            }
                            customCell.actionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));

                            customCell.cardTitleLabel.setTypeface(Typeface.MONOSPACE);
                            customCell.cardTitleLabel.setTextColor(ContextCompat.getColor(mContext, R.color.BluePinPoint));
                            customCell.descriptionLabel.setTypeface(Typeface.DEFAULT);

                            customCell.actionIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alert));

                            customCell.progressView.setVisibility(View.INVISIBLE);

                            // The description counts the clashing meetings as numberOfConflicts +
                            // 1; for example, 2 conflicts give 3 followed by the conflict text.
                            // Back-to-back cards use a fixed text instead.
                            int num = ((int) (warningCard.numberOfConflicts + 1));
                            if (warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeConflict) {
                                String text = num + " " + mContext.getResources().getString(R.string.MEETING_CONFLICT_DESCRIPTION);
                                customCell.descriptionLabel.setText(text);
                            } else {
                                String text = mContext.getResources().getString(R.string.BACK_TO_BACK_DESCRIPTION);
                                customCell.descriptionLabel.setText(text);
                            }

                            customCell.availabilityLabel.setTextColor(Color.GRAY);
                            String text = mContext.getResources().getString(R.string.CHECK_CALENDAR);
                            customCell.availabilityLabel.setText(text);

                            // Back-to-back and conflict cards are restored from separate keys, so
                            // each kind keeps its own flipped state.
                            if (warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeBackToBack) {
                                if (Application.getInstance().mFlippedCards != null) {
                                    if (Application.getInstance().mFlippedCards.containsKey("Back_To_Back_Card_Manually_Dismissed")) {
                                        if (customCell.frontCardView != null)
                                            customCell.frontCardView.setVisibility(View.GONE);
                                        if (customCell.backCardView != null)
                                            customCell.backCardView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (Application.getInstance().mFlippedCards != null) {
                                    if (Application.getInstance().mFlippedCards.containsKey("Conflict_Card_Manually_Dismissed")) {
                                        if (customCell.frontCardView != null)
                                            customCell.frontCardView.setVisibility(View.GONE);
                                        if (customCell.backCardView != null)
                                            customCell.backCardView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Measures a view outside a layout pass. Without layout params it assumes full width and
     * wrapped height. The height is exact only for a positive fixed height; wrap-content and
     * match-parent both measure unbounded.
     */
    private void measureView(View view) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Both parent spec and padding are zero, so the child's width spec comes from lp.width
            // alone.
            int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
            int heightSpec;
            if (lp.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            view.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Brings the deck of cards in line with the given list of cards.
     *
     * @param listOfCards
     *            the cards to show, in display order
     * @param inflater
     *            the inflater used for new card views
     * @param changedPosition
     *            the position whose unchanged card is refreshed
     * @return whether any card was added or replaced
     */
    public Boolean reloadRecyclerView(ArrayList<Card> listOfCards, LayoutInflater inflater, Integer changedPosition) {
        FileLog.i(TAG, "reloadRecyclerView - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        Boolean reloaded = false;
        // Walks the new list by index. It appends a card when the deck is shorter, replaces the
        // tuple when the card at i is not equal, and otherwise only notifies a change at
        // changedPosition. For example, a deck of A, B, C against a list of A, D keeps A, replaces
        // B with D, then trims C.
        for (int i = 0; i < listOfCards.size(); i++) {

            if (mDeckOfCards.size() <= i) {
                Tuple<Card, GardatixCardView> tuple = new Tuple<Card, GardatixCardView>();
                tuple.first = listOfCards.get(i);
                // A new card gets its view built at once, so the tuple enters the deck complete
                // and binding finds a view.
                tuple.second = getCardViewFromCard(tuple.first, inflater).second;
                addItem(tuple, i);
                reloaded = true;
            } else if (!mDeckOfCards.get(i).first.equals(listOfCards.get(i))) {
                Tuple<Card, GardatixCardView> tuple = new Tuple<Card, GardatixCardView>();
                tuple.first = listOfCards.get(i);
                tuple.second = getCardViewFromCard(tuple.first, inflater).second;
                // A replacement removes, then inserts at i. This fires a removal, a range change
                // from i and an insertion at i.
                deleteItem(i);
                addItem(tuple, i);
                reloaded = true;
            } else {
                // The Integer is unboxed for this comparison, so changedPosition must be non-null
                // whenever an unchanged card is reached.
                if (changedPosition == i) {
                    notifyItemChanged(changedPosition);
                }
            }
        }

        // Cards beyond the new list's length are removed from the end backwards, so lower indices
        // stay valid while removing.
        for (int i = mDeckOfCards.size() - 1; i >= listOfCards.size(); i--) {
            deleteItem(i);
        }

        // True when any card was appended or replaced. Trimming cards or refreshing
        // changedPosition alone leaves it false.
        return reloaded;
    }

    public void addItem(Tuple<Card, GardatixCardView> item, int position) {
        // A position inside the deck inserts there and shifts later cards down. Any position at or
        // past the end appends, and the notification uses the real last index.
        if (position < mDeckOfCards.size()) {
            mDeckOfCards.add(position, item);
            notifyItemInserted(position);
        } else {
            mDeckOfCards.add(item);
            notifyItemInserted(mDeckOfCards.size() - 1);
        }
    }

    public void refreshItem(int position) {
        FileLog.i(TAG, "refreshItem - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        // Marks the rows from position onward as changed, counting the deck size, so they rebind
        // and their click listeners get current indices.
        notifyItemRangeChanged(position, mDeckOfCards.size());
    }

    public void deleteItem(int position) {
        FileLog.i(TAG, "deleteItem - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        // An index outside the deck is ignored.
        if ((position >= 0) && (position < mDeckOfCards.size())) {
            mDeckOfCards.remove(position);
            // Removal is announced first, then rows from the gap onward are refreshed, because
            // their bound listeners hold positions that just shifted by one.
            notifyItemRemoved(position);
            refreshItem(position);
        }
    }

    @Override
    public int getItemCount() {
        // A missing deck counts as empty.
        if (mDeckOfCards != null) {
            return mDeckOfCards.size();
        }
        return 0;
    }

    /**
     * Card at index.
     *
     * @param cardIndex
     *            the card index
     * @return the my card
     */
    public Card getCardAtIndex(int cardIndex) {
        // Returns null for a missing deck or any index outside it, instead of throwing.
        if ((mDeckOfCards != null) && (cardIndex >= 0) && (cardIndex < mDeckOfCards.size())) {
            return mDeckOfCards.get(cardIndex).first;
        }
        return null;
    }

    /**
     * Opens an e-mail chooser addressed to the attendees of the card's event.
     *
     * @param cardIndex
     *            the card index
     */
    public void emailAttendees(int cardIndex) {
        // cardIndex is used without a range check, so it must be a valid index into the deck.
        Card card = mDeckOfCards.get(cardIndex).first;
        if (card instanceof MeetingCard) {
            if (((MeetingCard) card).localCalendarEvent != null) {
                Event mCurrentMeeting = (((MeetingCard) card).localCalendarEvent);
                // Addresses come from the event through EventManager. A null or empty list shows
                // the no-attendees alert instead of composing an email.
                List<String> emailAddresses = EventManager.extractAttendeesEmailAddressesFromEvent(mCurrentMeeting,
                        mContext);
                if ((emailAddresses != null) && (emailAddresses.size() > 0)) {
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages. The addresses fill the recipients, and the event title fills the
                    // subject.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses.toArray(new String[emailAddresses.size()]));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mCurrentMeeting.title);
                    // When no activity can take the chooser, an alert with a single OK button is
                    // shown instead.
                    try {
                        mContext.startActivity(Intent.createChooser(emailIntent,
                                mContext.getResources().getString(R.string.EMAIL_ATTENDEES)));
                    } catch (ActivityNotFoundException ex) {
                        String alertString = mContext.getResources().getString(R.string.EMAIL_ATTENDEES_FAIL);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                mContext);
                        alertDialogBuilder.setMessage(alertString);
                        alertDialogBuilder.setNeutralButton(mContext.getResources().getString(R.string.OK),
                                null);
                        // show alert dialog
                        alertDialogBuilder.show();
                    }
                } else {
                    String alertString = mContext.getResources().getString(R.string.MEETING_NO_ATTENDEES);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setMessage(alertString);
                    alertDialogBuilder.setNeutralButton(mContext.getResources().getString(R.string.OK), null);
                    // show alert dialog
                    alertDialogBuilder.show();
                }
            }
        } else if (card instanceof MyDayCard) {
            // My Day cards act on eventToTriggerActionsOn. When it is null, as after binding an
            // empty day, nothing happens.
            Event localCalendarEvent = ((MyDayCard) card).eventToTriggerActionsOn;
            if (localCalendarEvent != null) {
                List<String> emailAddresses = EventManager.extractAttendeesEmailAddressesFromEvent(
                        localCalendarEvent, mContext);
                if ((emailAddresses != null) && (emailAddresses.size() > 0)) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses.toArray(new String[emailAddresses.size()]));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, localCalendarEvent.title);
                    try {
                        mContext.startActivity(Intent.createChooser(emailIntent,
                                mContext.getResources().getString(R.string.EMAIL_ATTENDEES)));
                    } catch (ActivityNotFoundException ex) {
                        String alertString = mContext.getResources().getString(R.string.EMAIL_ATTENDEES_FAIL);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setMessage(alertString);
                        alertDialogBuilder.setNeutralButton(mContext.getResources().getString(R.string.OK),
                                null);
                        // show alert dialog
                        alertDialogBuilder.show();
                    }
                } else {
                    String alertString = mContext.getResources().getString(R.string.MEETING_NO_ATTENDEES);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setMessage(alertString);
                    alertDialogBuilder.setNeutralButton(mContext.getResources().getString(R.string.OK), null);
                    // show alert dialog
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * This listener edits the current meeting.
     *
     * @param cardIndex
     *            the card index
     */
    public void editMeeting(int cardIndex) {

        // The card is first turned back to its front, which also saves its settings, before the
        // edit is started.
        MyRecyclerViewAdapter.flipBackToFrontCard(MyRecyclerViewAdapter.mDeckOfCards.get(cardIndex));
        Card card = mDeckOfCards.get(cardIndex).first;
        if (card instanceof MeetingCard) {
            if (((MeetingCard) card).localCalendarEvent != null) {
                final Event mCurrentMeeting = ((MeetingCard) card).localCalendarEvent;
                if (mCurrentMeeting != null) {
                    // The calendar intent is started from a block handed to Application.executeOn.
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            editEvent(mCurrentMeeting);
                        }
                    });
                }
            }
        } else if (card instanceof MyDayCard) {
            final Event mCurrentMeeting = ((MyDayCard) card).eventToTriggerActionsOn;
            if (mCurrentMeeting != null) {
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        editEvent(mCurrentMeeting);
                    }
                });
            }
        }
    }

    private void editEvent(Event mCurrentMeeting) {
        if (isGoogleCalendarInstalled()) {
            // originalId, when set, is parsed as an integer and preferred over id. The chosen
            // number is appended to the calendar events content URI.
            int meetingId = (mCurrentMeeting.originalId != null) ? Integer.parseInt(mCurrentMeeting.originalId)
                    : mCurrentMeeting.id;
            Uri UpdateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, meetingId);

            // For an event with a recurrence rule, begin and end times and the attendee status are
            // added to the intent. startDate and endDate are parsed as long millisecond values, so
            // they must hold numeric strings here.
            if (mCurrentMeeting.recurrenceRule != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        java.lang.Long.parseLong(mCurrentMeeting.startDate));
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(mCurrentMeeting.endDate));
                intent.putExtra("attendeeStatus", mCurrentMeeting.selfAttendeeStatus);
                intent.setData(UpdateUri);
                // setPackage restricts the intent to the calendar app package checked by
                // isGoogleCalendarInstalled.
                intent.setPackage("com.google.android.calendar");
                mContext.startActivity(intent);
            } else {
                // A single event is opened by its URI, with its title passed as an extra.
                Intent editIntent = new Intent(Intent.ACTION_VIEW).setData(UpdateUri).putExtra(CalendarContract.Events.TITLE,
                        mCurrentMeeting.title);
                editIntent.setPackage("com.google.android.calendar");
                mContext.startActivity(editIntent);
            }
        } else {
            // Offer Google Calendar in the store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.calendar"));
            // Without that package installed, the store page for it is opened instead.
            mContext.startActivity(intent);
        }
    }

    public boolean isGoogleCalendarInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // the only way this returns false.
            mContext.getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Flip card.
     *
     * @param cardTuple
     *            the card and its view
     */
    public static void flipFrontToBackCard(Tuple<Card, GardatixCardView> cardTuple) {
        // The flipping flag is set before anything else. When there is no view to animate, it is
        // cleared at once so it is not left set.
        CardsManager.getInstance().setIsCardFlipping(true);

        if (cardTuple.first != null) {
            // Marks the model as expanded, which flipBackToFrontCard undoes.
            cardTuple.first.setExpanded(true);
        }

        if (cardTuple.second != null) {
            cardTuple.second.flipCardAnimated(false);
        } else {
            CardsManager.getInstance().setIsCardFlipping(false);
        }
    }

    /**
     * Flip card.
     *
     * @param cardTuple
     *            the card and its view
     */
    public static void flipBackToFrontCard(Tuple<Card, GardatixCardView> cardTuple) {
        CardsManager.getInstance().setIsCardFlipping(true);

        if (cardTuple.first != null) {
            cardTuple.first.setExpanded(false);
            // Turning back to the front saves the card's settings and applies their changes before
            // the animation starts.
            cardTuple.first.saveCardSettingsAndExecuteChanges();
        }

        if (cardTuple.second != null) {
            cardTuple.second.flipCardAnimated(true);
        } else {
            CardsManager.getInstance().setIsCardFlipping(false);
        }
    }

    /**
     * Gets the rounded corner bitmap.
     *
     * @param bitmap
     *            the bitmap
     * @param pixels
     *            the pixels
     * @return the rounded corner bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        FileLog.i(TAG, "getRoundedCornerBitmap - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        // The output is a fresh ARGB_8888 bitmap the same size as the input, so the rounded
        // corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears to transparent, draws an opaque rounded rectangle as a mask, then draws the
        // source with SRC_IN so it survives only where the mask is. Only the mask colour's full
        // alpha matters. For example, a 100x60 bitmap with pixels 10 keeps everything except
        // corners with a 10-pixel radius.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Builds the layout and GardatixCardView for one card and, for some card types, applies the
     * tutorial help-card rule. An unknown card class leaves both halves of the returned tuple
     * null.
     */
    public Tuple<View, GardatixCardView> getCardViewFromCard(Card card, LayoutInflater inflater) {

        FileLog.i(TAG, "getCardViewFromCard - ThreadID: " + Process.getThreadPriority(Process.myTid()));
        View cardView = null;
        GardatixCardView gardatixCardView = null;

        // The toggle is read here on every view creation; onBindViewHolder later uses this same
        // stored value.
        mToggleButtonState = mSharedPreference.getValue(mContext, "toggle_button_state");

        if (card instanceof BookMeetingCard) {
            // Inflated with no parent, so the root's layout_ attributes from XML are not applied
            // at this point.
            cardView = inflater.inflate(R.layout.card_view_book_meeting, null);

            gardatixCardView = new BookSpaceCardView(mContext, cardView, (BookMeetingCard) card);
            mBookSpaceHelpCard = (RelativeLayout) cardView.findViewById(R.id.book_a_space_help_card_layout);
            // Book Space help card: hidden with the slot reset when the toggle is off, shown and
            // claiming the slot when its flag is true and the slot is free or already BOOK_SPACE.
            // Tapping it saves book_a_space_card as false.
            boolean showBookSpaceTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.BOOK_A_SPACE_CARD);
            if (mToggleButtonState == false) {
                mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                mBookSpaceHelpCard.setVisibility(View.GONE);
            } else if (showBookSpaceTutorial
                    && (mHelpCardIsVisible == HelpCardShowing.BOOK_SPACE_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                mBookSpaceHelpCard.setVisibility(View.VISIBLE);
                mHelpCardIsVisible = HelpCardShowing.BOOK_SPACE_CARD_SHOWING;
                mBookSpaceHelpCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBookSpaceHelpCard.setVisibility(View.GONE);
                        mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                        mSharedPreference.save(mContext, "book_a_space_card", false);
                        FileLog.i(TAG, "inSide BookSpace card :::::");
                    }
                });
            }
        } else if (card instanceof ShareScreenCard) {
            cardView = inflater.inflate(R.layout.card_share_screen, null);
            gardatixCardView = new ShareScreenCardView(mContext, cardView, (ShareScreenCard) card);

        } else if (card instanceof DialMeetingCard) {
            cardView = inflater.inflate(R.layout.card_view_dial_meeting, null);
            gardatixCardView = new DialMeetingCardView(mContext, cardView, (DialMeetingCard) card);

            // Dial help card, same rule, claiming DIAL_EVENT_CARD_SHOWING.
            mDialMeetingHelpCard = (RelativeLayout) cardView.findViewById(R.id.dial_meeting_help_card_layout);
            boolean showDialMeetingTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.DIAL_MEETING_CARD);

            if (mToggleButtonState == false) {
                mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                mDialMeetingHelpCard.setVisibility(View.GONE);
            } else if (showDialMeetingTutorial
                    && (mHelpCardIsVisible == HelpCardShowing.DIAL_EVENT_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                mDialMeetingHelpCard.setVisibility(View.VISIBLE);
                mHelpCardIsVisible = HelpCardShowing.DIAL_EVENT_CARD_SHOWING;
                mDialMeetingHelpCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialMeetingHelpCard.setVisibility(View.GONE);
                        mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                        mSharedPreference.save(mContext, " dial_meeting_card", false);
                        FileLog.i(TAG, "click of dial meeting  help card  :::::");
                    }
                });

            }
        } else if (card instanceof MeetingCard) {
            MeetingCard meetingCard = (MeetingCard) card;
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            // This must agree with onBindViewHolder, which reads the same preference with the same
            // default to choose which view class to cast.
            boolean displayImage = sharedPreferences.getBoolean("Meeting_Card_Display_Image", true);
            if (displayImage)
            {
                cardView = inflater.inflate(R.layout.card_view_meeting, null);
                gardatixCardView = new MeetingCardView(mContext, cardView, meetingCard);
            }
            else
            {
                cardView = inflater.inflate(R.layout.card_view_future_meeting, null);
                gardatixCardView = new FutureMeetingCardView(mContext, cardView, meetingCard);
            }
        } else if (card instanceof MyDayCard) {
            // My Day cards use the upcoming-meeting layout, and their help card also receives the
            // shared help-card state.
            cardView = inflater.inflate(R.layout.card_view_upcoming_meeting, null);
            gardatixCardView = new MyDayCardView(mContext, cardView, (MyDayCard) card);

            mUpComingHelpCard = (RelativeLayout) cardView.findViewById(R.id.my_day_card_help_layout);
            final boolean showMyDayTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.MY_DAY_CARD);
            FileLog.d(TAG, "mToggleButtonState::::+++" + mToggleButtonState);
            // My Day help card, same rule, claiming MY_DAY_CARD_SHOWING. When shown, the card view
            // gets enumReference, so it can read and change the adapter's slot directly.
            if (mToggleButtonState == false) {
                mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                mUpComingHelpCard.setVisibility(View.GONE);
            } else if (showMyDayTutorial
                    && (mHelpCardIsVisible == HelpCardShowing.MY_DAY_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                mUpComingHelpCard.setVisibility(View.VISIBLE);
                mHelpCardIsVisible = HelpCardShowing.MY_DAY_CARD_SHOWING;
                MyDayCardView meetingCardView = (MyDayCardView) gardatixCardView;
                // share the help card state with the card view
                meetingCardView.setHelpCard(enumReference);
                meetingCardView.dismissHelpCard(mUpComingHelpCard);
                mUpComingHelpCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpComingHelpCard.setVisibility(View.GONE);
                        mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                        mSharedPreference.save(mContext, "my_day_card", false);
                    }
                });
            }
        } else if (card instanceof UseSpaceCard) {
            // Use Space cards get no help card.
            cardView = inflater.inflate(R.layout.card_view_use_space, null);
            gardatixCardView = new UseSpaceCardView(mContext, cardView, (UseSpaceCard) card);
        } else if (card instanceof WarningCard) {

            cardView = inflater.inflate(R.layout.card_view_warning, null);
            gardatixCardView = new WarningCardView(mContext, cardView, (WarningCard) card);
            // Conflict and back-to-back warnings use the same layout but different help layouts
            // and tutorial flags. Each claims its own slot value and saves its own preference key
            // when tapped.
            if (((WarningCard) card).warningType == WarningCard.WarningCardType.WarningCardTypeConflict) {

                mConflictHelpCard = (RelativeLayout) cardView.findViewById(R.id.conflicts_card_layout);
                final boolean showConflictCardTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.CONFLICT_CARD);
                FileLog.d(TAG, "mToggleButtonState::::+++" + mToggleButtonState);
                if (mToggleButtonState == false) {
                    mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                    mConflictHelpCard.setVisibility(View.GONE);
                } else if (showConflictCardTutorial
                        && (mHelpCardIsVisible == HelpCardShowing.CONFLICT_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                    mConflictHelpCard.setVisibility(View.VISIBLE);
                    mHelpCardIsVisible = HelpCardShowing.CONFLICT_CARD_SHOWING;
                    mConflictHelpCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mConflictHelpCard.setVisibility(View.GONE);
                            mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                            mSharedPreference
                                    .save(mContext, "conflict_card",
                                            false);
                            FileLog.d(TAG, "Conflict Help Card inside OnClick");
                        }
                    });

                }

            } else {
                // Back-to-back help card: same rule, claiming BACK_TO_BACK_CARD_SHOWING and saving
                // back_to_back_card as false when tapped.
                mBackToBackHelpCard = (RelativeLayout) cardView.findViewById(R.id.back_to_back_card_layout);
                final boolean showBackToBackCardTutorial = getSharedPreferenceCardValue(SharedPreference.Tutorial.BACK_TO_BACK_CARD);
                FileLog.d(TAG, "mToggleButtonState::::+++" + mToggleButtonState);
                if (mToggleButtonState == false) {
                    mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                    mBackToBackHelpCard.setVisibility(View.GONE);
                } else if (showBackToBackCardTutorial
                        && (mHelpCardIsVisible == HelpCardShowing.BACK_TO_BACK_CARD_SHOWING || mHelpCardIsVisible == HelpCardShowing.NO_CARD_SHOWING)) {
                    mBackToBackHelpCard.setVisibility(View.VISIBLE);
                    mHelpCardIsVisible = HelpCardShowing.BACK_TO_BACK_CARD_SHOWING;
                    mBackToBackHelpCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBackToBackHelpCard.setVisibility(View.GONE);
                            mHelpCardIsVisible = HelpCardShowing.NO_CARD_SHOWING;
                            mSharedPreference.save(mContext,
                                    "back_to_back_card", false);
                            FileLog.d(TAG, "Back to Back Help Card inside OnClick");
                        }
                    });

                }

            }

        }
        // The root View goes to onCreateViewHolder for the holder, and the GardatixCardView is
        // stored in the deck for binding.
        Tuple<View, GardatixCardView> cardViewTuple = new Tuple<View, GardatixCardView>();
        cardViewTuple.first = cardView;
        cardViewTuple.second = gardatixCardView;
        return cardViewTuple;
    }

    /**
     * Looks up the tutorial flag under the enum's getName() key. True lets the matching help card
     * show.
     */
    private boolean getSharedPreferenceCardValue(SharedPreference.Tutorial cardName) {
        boolean value = mSharedPreference.getValue(mContext, cardName.getName());
        FileLog.d(TAG, "Card  value ::::" + cardName + "::::=" + value);
        return value;
    }

    /**
     * Must be paired with stopSwiping, which turns pull-down back on. Both act on the HeaderView
     * instance obtained with a null argument.
     */
    public void startSwiping() {
        // Make sure pull to refresh is not active during a swipe
        HeaderView.getInstance(null).enablePullDown = false;
    }

    public void stopSwiping() {
        HeaderView.getInstance(null).enablePullDown = true;
    }

    /**
     * Besides blocking pull-down, it shows the dragged holder's shadow. viewHolder is cast, so it
     * must be a DataObjectHolder.
     */
    public void startDragDrop(RecyclerView.ViewHolder viewHolder) {
        // Prevent pull to refresh while dragging
        HeaderView.getInstance(null).enablePullDown = false;
        if (viewHolder != null) {
            mDraggingViewHolder = new WeakReference<DataObjectHolder>((DataObjectHolder) viewHolder);
            mDraggingViewHolder.get().shadowView.setVisibility(View.VISIBLE);
        }
    }

    public void stopDragDrop() {
        // Allow pull to refresh again
        HeaderView.getInstance(null).enablePullDown = true;
        // Hides the shadow only if the holder is still reachable, then drops the reference so that
        // a second stop does nothing.
        if ((mDraggingViewHolder != null) && (mDraggingViewHolder.get() != null)) {
            mDraggingViewHolder.get().shadowView.setVisibility(View.INVISIBLE);
            mDraggingViewHolder = null;
        }
    }

    /**
     * Holds the card index from bind time. onBindViewHolder creates a new listener on each bind,
     * so the index is updated when rows rebind.
     */
    public class emailButtonListener implements View.OnClickListener {
        int cardIndex = -1;

        public emailButtonListener(int atIndex) {
            cardIndex = atIndex;
        }

        @Override
        public void onClick(View v) {
            emailAttendees(cardIndex);
        }
    }

    /**
     * Same scheme as emailButtonListener, calling editMeeting, which flips the card to its front
     * before editing.
     */
    public class editMeetingListener implements View.OnClickListener {
        int cardIndex = -1;

        public editMeetingListener(int atIndex) {
            cardIndex = atIndex;
        }

        @Override
        public void onClick(View v) {
            editMeeting(cardIndex);
        }
    }

    /**
     * Holds no value of its own. The constructor, setRef and getRef all act on the enclosing
     * adapter's mHelpCardIsVisible, so a card view given this object shares the adapter's
     * help-card slot.
     */
    public class EnumReference {

        /**
         * The field initializer passes mHelpCardIsVisible itself, so construction writes the
         * field's current value, NO_CARD_SHOWING, back into it.
         */
        EnumReference(HelpCardShowing b) {
            mHelpCardIsVisible = b;
        }

        public void setRef(HelpCardShowing b) {
            mHelpCardIsVisible = b;
        }

        public HelpCardShowing getRef() {
            return mHelpCardIsVisible;
        }
    }
}
