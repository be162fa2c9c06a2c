/*
 * Drives the home screen header, which shows a name label, a photo, a last-update line and a
 * spinner. initFromActivity binds the views from HomeActivity and must run first, because the
 * other methods use those views without null checks. setVisibleHeight moves the container up by
 * cardOffset so that a pull-down can reveal it, and getVisibleHeight reports how much of it shows.
 * setOfflineMode switches between warning texts and the user's name with a contact photo. The
 * update line depends on the FusionManager login state.
 */
package com.gardatix.pinpoint;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.adapters.MyRecyclerViewAdapter;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
* This file is header view to show line connection and other service information.
*/

public class HeaderView {
    private static final String TAG = HeaderView.class.getSimpleName();

    public boolean enablePullDown = true;
    RelativeLayout  mContainer;
    private ImageView photo;
    private TextView userLabel;
    private TextView lastTimeUpdated;
    private ProgressBar activityIndicator;
    private ImageView   border;
    private String      mUserName;

    /**
     * The offset by which the header is shifted up to hide it. A value of -1 means it is not known
     * yet, and the first setVisibleHeight call then adopts its argument as the offset.
     */
    private int cardOffset = -1;
    private Context delegate;

    /**
     * Holds the last timestamp shown while logged on, and is set back to null when logged off.
     */
    public Date lastUpdateTimeStamp;

    /**
     * Static, so the value is shared across instances. Only setOfflineMode writes it.
     */
    public static boolean offline = false;

    private static HeaderView instance = null;
    /**
     * Creates the shared instance lazily. The context passed on the first call becomes the
     * delegate, and contexts passed on later calls are ignored.
     */
    public static synchronized HeaderView getInstance(Context context) {
        if (instance == null) instance = new HeaderView(context);
        return instance;
    }

    public HeaderView(Context delegate) {
        this.delegate = delegate;
    }

    // MARK: Public methods
    public void initFromActivity(HomeActivity controller) {
        mContainer = (RelativeLayout)controller.findViewById(R.id.header_view);
        photo = (ImageView)controller.findViewById(R.id.user_icon);
        userLabel = (TextView)controller.findViewById(R.id.user_name);
        lastTimeUpdated = (TextView)controller.findViewById(R.id.user_updated_time);
        activityIndicator = (ProgressBar)controller.findViewById(R.id.loadingBar);
        border = (ImageView)controller.findViewById(R.id.user_border);

        userLabel.setTypeface(Typeface.MONOSPACE);
        userLabel.setTextColor(Color.parseColor("#d0d2d3"));

        lastTimeUpdated.setTypeface(Typeface.MONOSPACE);
        lastTimeUpdated.setTextColor(Color.parseColor("#d0d2d3"));

        // Reads the border's layout height once the border is bound, and gets 0 if its layout
        // params are not set yet.
        cardOffset = getTotalHeight();

        mUserName = "";

        userLabel.setTypeface(Typeface.MONOSPACE);
        userLabel.setTextColor(Color.parseColor("#d0d2d3"));

        // Fills both the name label and the update line according to the current login state.
        setLastTimeUpdatedWithTimeStamp(new Date());

        lastTimeUpdated.setTypeface(Typeface.MONOSPACE);
        lastTimeUpdated.setTextColor(Color.parseColor("#d0d2d3"));

        activityIndicator.getIndeterminateDrawable().setColorFilter
                (ContextCompat.getColor(delegate, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
        // Starts with the spinner hidden. INVISIBLE keeps its layout space.
        showSpinner(false);
    }

    /**
     * Uses the height declared in the border image's layout params rather than a measured height.
     * The result is 0 when the border is unbound or has no params.
     */
    public int getTotalHeight() {
        if (border != null && border.getLayoutParams() != null) return border.getLayoutParams().height;
        else return 0;
    }

    public float getVisibleHeight() {
        if (mContainer != null) {
            // The translation is zero or negative. For example, a total height of 120 with a
            // translation of -80 reports 40 visible pixels.
            float normal = mContainer.getTranslationY() + getTotalHeight();
            return normal;
        }
        return 0;
    }

    /**
     * Example: with cardOffset 120, h 40 gives a translation of -80. A negative h is clamped to 0,
     * which gives -120 and hides the header fully. While cardOffset is still -1, h becomes the
     * offset and the header is placed fully hidden.
     */
    public void setVisibleHeight(int h) {
        if (cardOffset == -1) {
            cardOffset = h;
            h = 0;
        }
        if (h < 0) h = 0;
        if (mContainer != null)  {
            mContainer.setTranslationY(h - cardOffset);
            mContainer.invalidate();
        }
    }

    public void showSpinner(boolean val) {
        if (val) {
            activityIndicator.setVisibility(View.VISIBLE);
        } else {
            activityIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setOfflineMode(boolean value) {
        HeaderView.offline = value;
        if (value) {
            Bitmap offlineIcon = BitmapFactory.decodeResource(delegate.getResources(), R.drawable.warning2x);
            photo.setImageBitmap(offlineIcon);

            userLabel.setTypeface(Typeface.MONOSPACE);
            userLabel.setText(delegate.getResources().getString(R.string.COMMUNICATIONS_OFFLINE));
            lastTimeUpdated.setText(delegate.getResources().getString(R.string.CANNOT_CONTACT_SERVER));
        } else {
            // The saved "Friendly_Name" is both the label text and the display name searched for
            // in the contacts.
            String did = delegate.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).getString("Friendly_Name", "");
            userLabel.setText(did);
            userLabel.setTypeface(Typeface.MONOSPACE);
            Bitmap userThumbImage = retrieveImageFromAddressBookForName(did);

            Bitmap addPhotoIcon = BitmapFactory.decodeResource(delegate.getResources(), R.drawable.addphoto);

            // Half the bitmap height is passed as the corner radius for both the contact photo and
            // the add-photo icon.
            if (userThumbImage != null)
                userThumbImage = MyRecyclerViewAdapter.getRoundedCornerBitmap(userThumbImage, userThumbImage.getHeight() / 2);
            if (addPhotoIcon != null)
                addPhotoIcon = MyRecyclerViewAdapter.getRoundedCornerBitmap(addPhotoIcon, addPhotoIcon.getHeight() / 2);

            // Falls back to the add-photo icon when no contact photo was found.
            photo.setImageBitmap(userThumbImage == null ? addPhotoIcon : userThumbImage);
            setLastTimeUpdatedWithTimeStamp(new Date());
        }
    }

    public void setLastTimeUpdatedWithTimeStamp(Date updateTimeStamp) {
        if (FusionManager.getInstance().getmUserIsLoggedOn()) {
            SimpleDateFormat displayDate;
            // The pattern follows the device's 12- or 24-hour setting. The 12-hour form adds an
            // AM/PM marker.
            if (android.text.format.DateFormat.is24HourFormat(delegate)) {
                displayDate = new SimpleDateFormat("MM/dd/yy, HH:mm");
                FileLog.i(TAG, "Time format 24:" + displayDate.format(updateTimeStamp));
            } else {
                displayDate = new SimpleDateFormat("MM/dd/yy, hh:mm a");
                FileLog.i(TAG, "Time format 12:" + displayDate.format(updateTimeStamp));
            }

            final String lastUpdate = delegate.getResources().getString(R.string.LAST_UPDATE) + " " +  displayDate.format(updateTimeStamp);

            lastUpdateTimeStamp = updateTimeStamp;
            lastTimeUpdated.setText(lastUpdate);
            if (delegate != null)
                mUserName = delegate.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).getString("Friendly_Name", "Gardatix PinPoint");
        } else {
            mUserName = "Gardatix PinPoint";
            lastUpdateTimeStamp = null;
            lastTimeUpdated.setText("");
        }
        userLabel.setText (mUserName);
    }

    public Bitmap retrieveImageFromAddressBookForName(final String name) {
        Bitmap bm = null;
        Cursor cursor;
        // On Android 6 and later, the READ_CONTACTS runtime permission is checked first. Without
        // it, null is returned and no query runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(delegate, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return bm;
            }
        }
        cursor = delegate.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        String id = null;
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                // Scans every contact. When several display names match, the id of the last match
                // wins.
                while (cursor.moveToNext()) {
                    String namefromDb = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (StringUtils.compareStrings(namefromDb, name)) {
                        id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    }
                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        // The id string is turned into a long to build the contact URI. The photo stream is
        // decoded and closed, an IOException is printed, and bm stays null in that case.
        if (id != null) {
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        delegate.getContentResolver(),
                        ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                if (inputStream != null) {
                    bm = BitmapFactory.decodeStream(inputStream);
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }
}
