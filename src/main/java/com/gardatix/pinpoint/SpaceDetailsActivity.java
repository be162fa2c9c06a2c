package com.gardatix.pinpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gardatix.pinpoint.adapters.MyViewPagerAdapter;

import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.calendar.Attendee;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIAppointment;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.Asset;
import com.gardatix.pinpoint.model.RoomImageURL;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.gardatix.pinpoint.tutorial.SpaceDetailsViewPagerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * The details of one space (extra "spaceRoom", an APIRoom as JSON): its picture, where it is, its
 * capacity and features, whether it is free and what is booked in it. From here the space is
 * booked for the searched window (extras "startDate"/"endDate", ms) or, when the user is in it
 * (extra "useThisSpaceControlsVisible"), used from now on; it is also added to or taken from the
 * user's favourites. The result carries "refreshTable" when the lists that led here must reload.
 */
public class SpaceDetailsActivity extends AppCompatActivity {

    private static final String TAG = SpaceDetailsActivity.class.getSimpleName();
    static final int BOOK_SPACE_REQUEST = 1;

    APIRoom mRoom;
    Date mStartDate;
    Date mEndDate;
    boolean mUseThisSpaceControlsVisible;
    boolean mRefreshTable;

    ViewPager mImagesPager;
    final ArrayList<Bitmap> mRoomImages = new ArrayList<>();
    boolean mDownloadedImage, mImagesRequested;
    TextView mRoomNameLabel, mLocationLabel, mCapacityLabel, mFeaturesLabel, mAvailabilityLabel, mScheduleLabel;
    Button mBookButton, mUseButton;
    ImageButton mFavoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_details_activity);
        setupActionBar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                mRoom = new Gson().fromJson(extras.getString("spaceRoom"), APIRoom.class);
            } catch (JsonSyntaxException e) {
                FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
            }
            mUseThisSpaceControlsVisible = extras.getBoolean("useThisSpaceControlsVisible", false);
            if (extras.containsKey("startDate")) {
                mStartDate = new Date(extras.getLong("startDate"));
            }
            if (extras.containsKey("endDate")) {
                mEndDate = new Date(extras.getLong("endDate"));
            }
        }
        if (mRoom == null) {
            finish();
            return;
        }

        mImagesPager = (ViewPager) findViewById(R.id.space_details_images_pager);
        mRoomNameLabel = (TextView) findViewById(R.id.space_details_name);
        mLocationLabel = (TextView) findViewById(R.id.space_details_location);
        mCapacityLabel = (TextView) findViewById(R.id.space_details_capacity);
        mFeaturesLabel = (TextView) findViewById(R.id.space_details_features);
        mAvailabilityLabel = (TextView) findViewById(R.id.space_details_availability);
        mScheduleLabel = (TextView) findViewById(R.id.space_details_schedule);
        mBookButton = (Button) findViewById(R.id.space_details_book_button);
        mUseButton = (Button) findViewById(R.id.space_details_use_button);

        mBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookSpace(mStartDate != null ? mStartDate : new Date(), mEndDate);
            }
        });
        mUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookSpace(new Date(), null);
            }
        });
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        showRoom();
        showRoomImages();
        refreshRoom();
        showTutorialIfPossible();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(this).inflate(R.layout.space_details_action_bar, null);
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(customView);
        }
        customView.findViewById(R.id.space_details_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mFavoriteButton = (ImageButton) customView.findViewById(R.id.space_details_favorite_button);
    }

    /**
     * The tutorial of this screen, when its flag asks for it and its slides (space use or booking)
     * are licensed.
     */
    private void showTutorialIfPossible() {
        SharedPreference tutorialPreference = new SharedPreference();
        Util util = new Util();
        if (tutorialPreference.getValue(this, SharedPreference.Tutorial.BOOK_SPACE_ACTIVITY.getName())
                && !SharedPreference.Tutorial.BOOK_SPACE_ACTIVITY.isRemindMe()
                && (util.isKindOfCardLicensed(this, "UseSpace") || util.isKindOfCardLicensed(this, "BookMeeting"))) {
            startActivity(new Intent(this, SpaceDetailsViewPagerActivity.class));
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    void showRoom() {
        mRoomNameLabel.setText(mRoom.getRoomName());
        String location = !TextUtils.isEmpty(mRoom.getLocation()) ? mRoom.getLocation() : mRoom.getRegion();
        mLocationLabel.setText(location != null ? location : "");
        mCapacityLabel.setText(mRoom.getCapacity() != null ? getString(R.string.CAPACITY_OF, mRoom.getCapacity()) : "");

        List<String> features = new ArrayList<>();
        if (mRoom.getAssets() != null) {
            for (Asset asset : mRoom.getAssets()) {
                String name = !TextUtils.isEmpty(asset.getAssetTypeName()) ? asset.getAssetTypeName() : asset.getAssetName();
                if (!TextUtils.isEmpty(name) && !features.contains(name)) {
                    features.add(name);
                }
            }
        }
        mFeaturesLabel.setText(features.isEmpty() ? getString(R.string.NO_FEATURES) : TextUtils.join(", ", features));

        boolean bookable = mRoom.getBookable() == null || mRoom.getBookable();
        if (!bookable) {
            mAvailabilityLabel.setText(R.string.SPACE_NOT_BOOKABLE);
        } else if (mRoom.getAvailability() != null && mRoom.getAvailability()) {
            mAvailabilityLabel.setText(R.string.SPACE_AVAILABLE);
        } else if (mRoom.getAvailability() != null) {
            mAvailabilityLabel.setText(R.string.SPACE_NOT_AVAILABLE);
        } else {
            mAvailabilityLabel.setText("");
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        List<String> bookings = new ArrayList<>();
        if (mRoom.getAppointments() != null) {
            for (APIAppointment appointment : mRoom.getAppointments()) {
                Date start = DateUtils.stringDateToDate(appointment.getStart());
                Date end = DateUtils.stringDateToDate(appointment.getEnd());
                if (start != null && end != null) {
                    String subject = appointment.getMeetingSubject() != null ? appointment.getMeetingSubject() : "";
                    bookings.add(timeFormat.format(start) + " - " + timeFormat.format(end) + "  " + subject);
                }
            }
        }
        Collections.sort(bookings);
        mScheduleLabel.setText(bookings.isEmpty() ? getString(R.string.NO_BOOKINGS) : TextUtils.join("\n", bookings));

        mBookButton.setVisibility(bookable && !TextUtils.isEmpty(mRoom.getSMTPAddress()) ? View.VISIBLE : View.GONE);
        mUseButton.setVisibility(mUseThisSpaceControlsVisible && bookable ? View.VISIBLE : View.GONE);
        mFavoriteButton.setImageResource(isFavorite() ? R.drawable.star : R.drawable.star_empty);
    }

    /**
     * The room's pictures and floor plans from the workplace server, the default picture while
     * there are none; tapping one shows it full screen.
     */
    void showRoomImages() {
        mRoomImages.clear();
        Bitmap defaultImage = CardsManager.getInstance().decodeSampledBitmapFromDrawable(R.drawable.default_image);
        if (defaultImage != null) {
            mRoomImages.add(defaultImage);
        }
        mImagesPager.setAdapter(new MyViewPagerAdapter(mRoomImages, this));
        if (mRoom.getRoomImageURLs() == null) {
            return;
        }
        final int width = UIUtils.getScreenSize(this).x;
        for (RoomImageURL imageURL : mRoom.getRoomImageURLs()) {
            final String url = imageURL.getURL();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            mImagesRequested = true;
            Application.executeOn(0, new ICBlock() {
                @Override
                public void run() {
                    FusionManager.getInstance().downloadImageWithImageId(url, width, new FusionListener() {
                        @Override
                        public void onFusionRequestSuccessful(final Object response, String requestURL, int status) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    if (!mDownloadedImage) {
                                        mRoomImages.clear();
                                        mDownloadedImage = true;
                                    }
                                    mRoomImages.add((Bitmap) response);
                                    mImagesPager.setAdapter(new MyViewPagerAdapter(mRoomImages, SpaceDetailsActivity.this));
                                }
                            });
                        }

                        @Override
                        public void onFusionRequestFailure(String errorMessage, Object request) {
                            FileLog.w(TAG, "Room image not downloaded: " + errorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the workplace server for the room again, with its bookings of the day.
     */
    void refreshRoom() {
        final String roomID = mRoom.getRoomID();
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(roomID, null, new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(final Object response, String requestURL, int status) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                if (response instanceof APIRoom && !isFinishing()) {
                                    mRoom = (APIRoom) response;
                                    showRoom();
                                    if (!mImagesRequested) {
                                        showRoomImages();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFusionRequestFailure(String errorMessage, Object request) {
                        FileLog.w(TAG, "Room not refreshed: " + errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Books the space: the new event screen opens with the room as location and attendee, the
     * default subject and the window (an hour from the start when no end is given).
     */
    void bookSpace(Date start, Date end) {
        if (end == null || !end.after(start)) {
            end = new Date(start.getTime() + 60 * 60 * 1000);
        }
        SharedPreferences preferences = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
        Event event = new Event();
        event.title = preferences.getString("Default_Subject", "").trim();
        event.location = mRoom.getRoomName();
        event.startDate = DateUtils.getLocalTimezoneDateTimeAsString(start);
        event.endDate = DateUtils.getLocalTimezoneDateTimeAsString(end);
        event.attendees = new ArrayList<>();
        if (!TextUtils.isEmpty(mRoom.getSMTPAddress())) {
            Attendee roomAttendee = new Attendee();
            roomAttendee.name = mRoom.getRoomName();
            roomAttendee.email = mRoom.getSMTPAddress();
            event.attendees.add(roomAttendee);
        }
        Intent intent = new Intent(this, NewEventActivity.class);
        intent.putExtra("BookSpace", true);
        intent.putExtra("event", new Gson().toJson(event));
        startActivityForResult(intent, BOOK_SPACE_REQUEST);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BOOK_SPACE_REQUEST && resultCode == RESULT_OK && HomeActivity.saveNewEvent(this, data)) {
            mRefreshTable = true;
            refreshRoom();
        }
    }

    boolean isFavorite() {
        APIUser user = FusionManager.getInstance().getCachedUserResource();
        return user != null && user.getFavoriteRooms() != null && user.getFavoriteRooms().contains(mRoom.getRoomID());
    }

    /**
     * Adds the space to the user's favourites, or takes it out, and saves the user on the server.
     */
    void toggleFavorite() {
        final APIUser user = FusionManager.getInstance().getCachedUserResource();
        if (user == null) {
            return;
        }
        List<String> favoriteRooms = user.getFavoriteRooms() != null ? new ArrayList<>(user.getFavoriteRooms()) : new ArrayList<String>();
        if (!favoriteRooms.remove(mRoom.getRoomID())) {
            favoriteRooms.add(mRoom.getRoomID());
        }
        user.setFavoriteRooms(favoriteRooms);
        mRefreshTable = true;
        mFavoriteButton.setImageResource(isFavorite() ? R.drawable.star : R.drawable.star_empty);
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                FusionManager.getInstance().updateUserWithUser(user, new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                        FileLog.d(TAG, "Favourites saved");
                    }

                    @Override
                    public void onFusionRequestFailure(String errorMessage, Object request) {
                        FileLog.w(TAG, "Favourites not saved: " + errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("refreshTable", mRefreshTable);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
