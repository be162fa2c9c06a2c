/*
 * Drives the header above the room list: it shows the logged-on name, a contact photo, the
 * last-refresh text and a spinner, or an offline warning instead. The constructor binds subviews
 * from an inflated parent view and loads the photo. It then copies state from the previous header
 * instance, so a rebuilt header keeps its look. Showing and hiding work through a card offset and
 * the inner container's top padding. The offset is subtracted from the requested visible height,
 * so a large offset pushes the contents up out of view. The name shown comes from FusionManager's
 * login state and the shared preferences.
 */
package com.gardatix.pinpoint.cardViews;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.adapters.MyRecyclerViewAdapter;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIRoom;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * View containing the currently logged on user information, and that will potentially contain the offline mode text to let the user know
 * that the Gardatix PinPoint device cannot be contacted.
 */
public class HeaderCardView extends LinearLayout
{
    /**
     * State codes accepted by setState; only STATE_REFRESHING shows the activity indicator, while
     * STATE_NORMAL and STATE_READY both hide it.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public boolean offline = false;
    public boolean isRefreshing = false;
    public boolean enablePullDown = true;
    /**
     * Set to the date passed to setLastTimeUpdatedWithTimeStamp while logged on, and cleared to
     * null while logged off.
     */
    public Date lastUpdateTimeStamp;
    public View cardView;                       // Base view of the HeaderCardView
    public ImageView photo, border;             // View containing the photo of the currently logged on user
    public TextView userLabel;                  // View containing the current User name
    public TextView lastTimeUpdated;            // View containing a text explaining the last date the list of rooms was refreshed
    public ProgressBar activityIndicator;
    String mUserName;                           // Friendly Name for the current PP device
    String userCompany;                         // Company Name for the current PP device
    Bitmap userProfilePicture;                  // Photograph of the currently logged in user
    ArrayList<APIRoom> availableRooms;          // List of available rooms
    public Context delegate;                    // Context we're linked to for Resources and Preferences
    /**
     * Last value given to setState; it starts at STATE_NORMAL, so a first call with STATE_NORMAL
     * does nothing.
     */
    private int mState = STATE_NORMAL;
    /**
     * First child of the recycler_header_content frame; setVisibleHeight changes its top padding,
     * and it stays null if the frame is absent.
     */
    private LinearLayout mContainer;
    /**
     * While this is still -1, setVisibleHeight takes its first argument as the offset.
     */
    int cardOffset = -1;				        // -1 = uninitialized. pad this view's contents via inner container by N pixels

    /**
     * Constructor of the HeaderCardView class that's a linear layout
     */
    public HeaderCardView(Context context, View parentView, HeaderCardView pastView)
    {
        super(context);
        delegate = context;

        // initiate all the subviews of CardView
        initSubviews(parentView);

        // layout all the subviews of CardView
        userLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        lastTimeUpdated.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

        // Get the Photo of the currently logged on user
        Bitmap photoBitmap = retrieveImageFromAddressBookForName(mUserName);

        // The photo lookup above used the name that initSubviews set through
        // setLastTimeUpdatedWithTimeStamp: the stored friendly name when logged on, otherwise the
        // default label.
        Bitmap defaultImage = BitmapFactory.decodeResource(delegate.getResources(), R.drawable.addphoto);
        // Both images are rounded with half their height as the second argument, e.g. 60 for a
        // 120-pixel-high bitmap.
        if (photoBitmap != null)
            photoBitmap = MyRecyclerViewAdapter.getRoundedCornerBitmap(photoBitmap, photoBitmap.getHeight() / 2);

        if (defaultImage != null)
            defaultImage = MyRecyclerViewAdapter.getRoundedCornerBitmap(defaultImage, defaultImage.getHeight() / 2);

        // The address-book photo wins when one was found; otherwise the rounded default image is
        // shown.
        photo.setImageBitmap((photoBitmap != null) ? photoBitmap : defaultImage);

        // Fill data like the View before
        fillViewWithPreviousView(pastView);
    }

    /**
     * Initializes subviews of this card
     */
    void initSubviews(View parentView)
    {
        // parentView is the inflated header layout; every id below is looked up in it, and it is
        // cast to ViewGroup further down.
        cardView = parentView;
        FrameLayout frameLayoutContainer = (FrameLayout) cardView.findViewById(R.id.recycler_header_content);
        // Without the frame, mContainer stays null, so setVisibleHeight does nothing and
        // getVisibleHeight returns 0.
        if (frameLayoutContainer != null)
            mContainer = (LinearLayout) frameLayoutContainer.getChildAt(0);

        // Init my UI subviews
        photo = (ImageView) cardView.findViewById(R.id.user_icon);
        userLabel= (TextView) cardView.findViewById(R.id.user_name);
        lastTimeUpdated = (TextView) cardView.findViewById(R.id.user_updated_time);
        activityIndicator = (ProgressBar) cardView.findViewById(R.id.loadingBar);
        border=(ImageView)cardView.findViewById(R.id.user_border);

        // Reset before the timestamp call below, which replaces it with the stored friendly name
        // or the default label, depending on login state.
        mUserName = "";

        //Set BackgroundColor
        ((ViewGroup) cardView).getChildAt(0).setBackgroundColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));

        userLabel.setTypeface(Typeface.MONOSPACE);
        userLabel.setTextColor(Color.parseColor("#d0d2d3"));

        // Called with no room list, so availableRooms becomes null when logged on.
        setLastTimeUpdatedWithTimeStamp(new Date(), null); // This adds the last time updated string

        lastTimeUpdated.setTypeface(Typeface.MONOSPACE);
        lastTimeUpdated.setTextColor(Color.parseColor("#d0d2d3"));

        // Runs only when this view already has layout params. The indicator becomes 30 pixels wide
        // and a quarter of the header's height tall, at x = width - 50 and y = height / 3; for a
        // 400 by 200 header that is 30 by 50 at (350, 66).
        if((LinearLayout.LayoutParams) getLayoutParams() != null)
        {
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(30, getLayoutParams().height / 4, getLayoutParams().width - 50, getLayoutParams().height / 3);
            activityIndicator.setLayoutParams(layoutParams);
        }
        // SRC_IN tints the spinner's indeterminate drawable with the blue resource color,
        // replacing the drawable's own color.
        activityIndicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
        // Starts hidden; startIndicator or setState(STATE_REFRESHING) makes it visible.
        activityIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the previous header's texts and fields into this one; the references are shared, so
     * both headers point at the same room list and bitmap. setOfflineMode then rebuilds the
     * labels. Offline, it replaces them with warning text; online, it reloads the name and photo
     * and restamps the time with the current date, so the copied timestamp does not survive. Only
     * the indicator's progress is copied, not its visibility. A null pastView changes nothing.
     */
    void fillViewWithPreviousView(HeaderCardView pastView)
    {
        if(pastView != null)
        {
            userLabel.setText(pastView.userLabel.getText());
            lastTimeUpdated.setText(pastView.lastTimeUpdated.getText());
            mUserName = pastView.mUserName;
            userCompany = pastView.userCompany;
            userProfilePicture = pastView.userProfilePicture;
            lastUpdateTimeStamp = pastView.lastUpdateTimeStamp;
            availableRooms = pastView.availableRooms;
            offline = pastView.offline;
            isRefreshing = pastView.isRefreshing;
            activityIndicator.setProgress(pastView.activityIndicator.getProgress());

            //set the mode
            setOfflineMode(offline);
        }
    }

    /**
     * Query the android phone to find if a contact with the username named by argument exists and if it does,
     * fetch for the photo of the contact and return it as a bitmap
     * @param name the display name of the person to retrieve the photo in the addressbook
     */
    public Bitmap retrieveImageFromAddressBookForName(String name) {
        // Returns null when the permission is missing, no contact matches, or no photo can be read
        // or decoded.
        Bitmap photoBitmap = null;

        String contactID = null;
        // READ_CONTACTS is a runtime permission from API 23 on, so without a grant the method
        // returns before querying.
        if(Build.VERSION.SDK_INT >= 23)
        {
            if (ActivityCompat.checkSelfPermission(delegate, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
                return null;
            }
        }
        Cursor mCursor = delegate.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if(mCursor != null && mCursor.getCount() > 0)
        {
            // Scans every contact without stopping at a match, so when several contacts share the
            // name, the last one in cursor order is used.
            while (mCursor.moveToNext())
            {
                String uniqueName =  mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (StringUtils.compareStrings(uniqueName, name)) {
                    contactID = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                }
            }
        }
        // Closed whether or not any rows were read.
        if(mCursor != null)
        {
            mCursor.close();
        }

        Uri thumbnailURI = null;
        if(contactID != null) {
            // The contact URI is built from the matched row's _ID, parsed as a long.
            thumbnailURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactID));
            InputStream inputStream = null;
            try
            {
                // openContactPhotoInputStream yields null when the contact has no photo, and
                // decodeStream returns null for data it cannot decode.
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(delegate.getContentResolver(), thumbnailURI);
                if(inputStream != null)
                    photoBitmap = BitmapFactory.decodeStream(inputStream);
                if(inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return photoBitmap;
    }

    /**
     * Refreshes the header labels from login state. When logged on, the text is the LAST_UPDATE
     * string plus the date as month/day/two-digit year, hour:minute and AM/PM marker. The date and
     * room list are stored, and the name comes from the Friendly_Name preference. When logged off,
     * the text is emptied, lastUpdateTimeStamp is cleared and the room list is left unchanged.
     */
    public void setLastTimeUpdatedWithTimeStamp(Date date, ArrayList<APIRoom> availableRooms)
    {
        String dateInString = "";
        if(FusionManager.getInstance().getmUserIsLoggedOn())
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy, hh:mm a");
            dateInString = delegate.getResources().getString(R.string.LAST_UPDATE) + " " + dateFormat.format(date);
            lastUpdateTimeStamp = date;
            this.availableRooms = availableRooms;
            lastTimeUpdated.setText(dateInString);
            if (delegate != null)
                mUserName = delegate.getSharedPreferences("PinPoint_Preferences", 0).getString("Friendly_Name", "Gardatix PinPoint");
        }
        else
        {
            mUserName = "Gardatix PinPoint";
            lastUpdateTimeStamp = null;
            lastTimeUpdated.setText(dateInString);
        }
        // Both branches reach this, so userLabel always shows mUserName after the call.
        userLabel.setText(mUserName);
    }

    /**
     * Sets the flag and shows the spinner but leaves mState untouched, so this pair and setState
     * track the indicator separately.
     */
    public void startIndicator()
    {
        isRefreshing = true;
        activityIndicator.setVisibility(View.VISIBLE);
    }

    public void endRefreshing()
    {
        isRefreshing = false;
        activityIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns early when the state equals the last one, so a repeat call does not touch the
     * indicator even if startIndicator or endRefreshing changed it in between.
     */
    public void setState(int state)
    {
        if (state == mState)
        {
            return;
        }
        if (state == STATE_REFRESHING) {
            activityIndicator.setVisibility(VISIBLE);
        } else { // STATE_NORMAL, STATE_READY
            activityIndicator.setVisibility(INVISIBLE);
        }
        mState = state;
    }

    /**
     * Switches between the offline warning and the normal user display. Offline shows the warning
     * icon and the offline texts, then showHeaderCardView sets offset 0 so the card is fully in
     * view. Online looks up the photo by the Friendly_Name preference, with an empty default here,
     * restamps the time and pushes the contents up by the card's total height.
     */
    public void setOfflineMode(boolean offline)
    {
        this.offline = offline;
        if(offline)
        {
            Bitmap photoBitmap = BitmapFactory.decodeResource(delegate.getResources(), R.drawable.warning2x);
            photo.setImageBitmap(photoBitmap);
            userLabel.setTypeface(Typeface.MONOSPACE);
            userLabel.setText(delegate.getResources().getString(R.string.COMMUNICATIONS_OFFLINE));
            lastTimeUpdated.setText(delegate.getResources().getString(R.string.CANNOT_CONTACT_SERVER));
            showHeaderCardView();
        }
        else
        {
            String FriendlyName = delegate.getSharedPreferences("PinPoint_Preferences", 0).getString("Friendly_Name", "");
            userLabel.setText(FriendlyName);
            userLabel.setTypeface(Typeface.MONOSPACE);

            // Get the Photo of the currently logged on user
            Bitmap photoBitmap = retrieveImageFromAddressBookForName(FriendlyName);

            Bitmap defaultImage = BitmapFactory.decodeResource(delegate.getResources(), R.drawable.addphoto);
            if (photoBitmap != null)
                photoBitmap = MyRecyclerViewAdapter.getRoundedCornerBitmap(photoBitmap, photoBitmap.getHeight() / 2);

            if (defaultImage != null)
                defaultImage = MyRecyclerViewAdapter.getRoundedCornerBitmap(defaultImage, defaultImage.getHeight() / 2);

            photo.setImageBitmap((photoBitmap != null) ? photoBitmap : defaultImage);

            // This rewrites userLabel with the preference value or the default label, so the label
            // set above lasts only until here; the empty default matters only for the photo
            // lookup.
            setLastTimeUpdatedWithTimeStamp(new Date(), availableRooms);
            hideHeaderCardView();
        }
    }

    /**
     * An offset equal to the total height and a visible height of 0 give top padding -totalHeight;
     * a 180-pixel border gives padding -180, moving the contents up by the full card height.
     */
    public void hideHeaderCardView() {
        setCardOffset(getTotalHeight());
        setVisibleHeight(0);
    }

    /**
     * Offset 0 and height 0 give padding 0, so the contents sit at their natural position.
     */
    public void showHeaderCardView() {
        setCardOffset(0);
        setVisibleHeight(0);
    }

    /**
     * Offset subtracted from the visible height when padding the inner container.
     */
    public void setCardOffset(int _o) {
        this.cardOffset = _o;
    }

    /**
     * Uses the border image's layout-params height as the card's full height, not a measured size.
     */
    public int getTotalHeight() {
        return border.getLayoutParams().height;
    }

    /**
     * Sets the height in pixels of the card that should be visibly shown to the user,
     * by padding the top of the inner container with the height minus the card offset.
     */
    public void setVisibleHeight(int _h) {

        // The first height passed becomes the offset and is then treated as 0; a first call with
        // 120 sets the offset to 120 and the padding to -120.
        if (cardOffset == -1) {
            cardOffset = _h;
            _h=0;
        }

        // Negative heights are clamped to 0 before the offset is subtracted, so the padding is
        // never below -cardOffset.
        if (_h < 0) _h = 0;

        if (mContainer != null) {
            // Top padding is height minus offset; with offset 180 and height 60 it is -120,
            // leaving 60 pixels of a 180-pixel card in view.
            mContainer.setPadding(0, _h - cardOffset, 0, 0);
            mContainer.invalidate();
        }
    }

    /**
     * Returns the top padding, that is visible height minus offset, which matches the value given
     * to setVisibleHeight only when the offset is 0 and can be negative.
     */
    public int getVisibleHeight() {
        return mContainer != null ? mContainer.getPaddingTop() : 0;
    }
}
