/*
 * Builds and keeps up a dashboard card for one calendar event, or for one location of a
 * multi-location event, and finds an image for it through a chain of fallbacks. The constructor
 * restores the stored order, dismissal and display settings from shared preferences. It then
 * registers for a local refresh broadcast and for changes to five watched variables, and starts
 * the image search. That search asks FusionManager for the matching appointment, then its room,
 * then the room image, which is either a local file or a download; each failure drops to a street
 * view image of the event location, then a keyword-based drawable, then the default drawable.
 * Whichever step supplies fusionRoomImage then asks the card manager to render the card, unless
 * the user swiped it away. onVariableChanged writes order and dismissal changes back to
 * preferences, and release must be called to undo the constructor's registrations.
 */
package com.gardatix.pinpoint.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIAppointment;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.RoomImageURL;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own variable changes through Card.VariableChangeListener; every branch of
 * onVariableChanged compares the subscriber with this, so only this card's own notifications are
 * acted on.
 */
public class MeetingCard extends Card implements Card.VariableChangeListener{
	private static final String TAG = MeetingCard.class.getSimpleName();
	/**
	 * Image shown on the card; it starts as the default drawable and is replaced by whichever
	 * fallback step in the asset chain succeeds.
	 */
	public Bitmap fusionRoomImage;
	/**
	 * Room found for the appointment; a failed appointment lookup clears it, and so does a failed
	 * room lookup unless its message contains the offline text.
	 */
	public APIRoom fusionRoom;
	/**
	 * Appointment returned by the first lookup in retrieveMeetingAssetsFromFusion; its room ID
	 * drives the room lookup that follows.
	 */
	public APIAppointment fusionCalendarEvent;
	/**
	 * True when the event falls on today; it is recomputed on every refresh broadcast.
	 */
	public Boolean todayEvent;
    /**
     * Preference-backed flags filled by loadCardSettings; the constructor sets them to false only
     * until that call replaces them with stored values or per-key defaults.
     */
    public Boolean displaySpaceImageSetting;
    public Boolean hideMeetingCardsSetting;
    public Boolean defaultActionForImageScheduleItemSetting;
    public Boolean defaultActionForImageSpaceDetailsSetting;
    public Boolean defaultActionForImageEditMeetingSetting;
    public Boolean defaultActionForTitleScheduleItemSetting;
    public Boolean defaultActionForTitleSpaceDetailsSetting;
    public Boolean defaultActionForTitleEditMeetingSetting;

    /**
     * Location this card stands for; for a multi-location event it stays fixed and is appended to
     * the external identifier to form the card's preference and flip key.
     */
    public String mEventLocation;
    public Boolean mPartOfMultipleLocationEvent;
    /**
     * Location last used to fetch assets; a title or location change starts a new fetch only when
     * the event location passed in differs from it.
     */
    public String lastKnownLocation;
    /**
     * Set once a dismissed card has been shown again because its event ends within 15 minutes, so
     * that refreshMeetingCard does this only once.
     */
    public Boolean automaticallyRendered;

    SharedPreferences mHideCardSharedPreferences;
    boolean mHideEventCard;

    // this will be true if need to retrive the room image from the fusion or google Street api.
    boolean shouldRetriveAssets = true;

    // used to refresh the card when a refresh cards notification arrives
    private BroadcastReceiver mRefreshCardsReceiver;

    /**
     * Sets the properties of the card.
     *
     * @param cardManager The card manager that manages this card
     * @param event       The event from which to create this card.
     */
    public MeetingCard(CardsManager cardManager, com.gardatix.pinpoint.library.calendar.Event event, String eventLocation, boolean partOfMultipleLocationEvent, int duplicateEntry) {
        super(cardManager);
        // The lines below read localCalendarEvent, so the event is stored first.
        setLocalCalendarEvent(event);

        dismissable = true;
        priority = 5;
        id = 4;

        // Placeholder image until the asset chain replaces it; null if there is no card manager.
        fusionRoomImage = getDefaultMeetingBitmap();

        //Determine if the event is happening today
        todayEvent = DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate));

        //Sets unique identifier for the card
        id = localCalendarEvent.id + ((duplicateEntry != -1) ? duplicateEntry + 2000000 : 1000000);

        //Sets the default values
        displaySpaceImageSetting = false;
        hideMeetingCardsSetting = false;
        defaultActionForImageScheduleItemSetting = false;
        defaultActionForImageSpaceDetailsSetting = false;
        defaultActionForImageEditMeetingSetting = false;
        defaultActionForTitleScheduleItemSetting = false;
        defaultActionForTitleSpaceDetailsSetting = false;
        defaultActionForTitleEditMeetingSetting = false;
        automaticallyRendered = false;

        mEventLocation = eventLocation;
        mPartOfMultipleLocationEvent = partOfMultipleLocationEvent;
        if (event != null) {
            lastKnownLocation = event.location;
        }

        // Restores the flipped state kept in the application-wide map, so a rebuilt card shows the
        // same side as before.
        if (Application.getInstance().mFlippedCards.containsKey(this.getCardFlipKey())) {
            expanded = true;
        }
        else {
            expanded = false;
        }

        // Each name registered here is removed again in release; onVariableChanged handles all
        // five.
        this.addChangeListener("expanded", this);
        this.addChangeListener("assignedOrder", this);
        this.addChangeListener("userSwipedCard", this);
        this.addChangeListener("localCalendarEvent.location", this);
        this.addChangeListener("localCalendarEvent.title", this);

        //always retrive assests for first time.
        shouldRetriveAssets = true;
        
        // The difference below is in milliseconds; toSeconds and division by 60.0 turn it into
        // minutes, rounded up. Example: 10 min 30 s left gives 630 s, then 10.5, then ceil 11,
        // which is inside the 15-minute window. An event that ended 30 s ago gives -0.5, ceil
        // -0.0, cast 0, which is still inside it, and a missing end date also gives 0.
        Date currentTime = new Date();
      	Date endDate = DateUtils.stringDateToDate(localCalendarEvent.endDate);
    	long seconds = 0;
      	if (endDate != null) {
        	seconds = endDate.getTime() - currentTime.getTime();
      	}
      	int minutes = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(seconds)/60.0);

      	// True only for 0 to 15 minutes left; refreshMeetingCard skips a dismissed card whose flag
      	// is already true.
      	automaticallyRendered = (minutes < 0 || minutes > 15) ? false:true;
        
        // Runs before the keyword image is set because it may set userSwipedCard and dismissed,
        // which setImageMatchingKeywords checks before rendering; it also sets assignedOrder from
        // the stored preferences.
        loadCardSettings();
      	// Gives the card a keyword or default image at once, before the slower network lookups
      	// finish.
      	setImageMatchingKeywords();

        mRefreshCardsReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The broadcast callback passes its work to Application.executeOn with the same
                // queue argument, 3, that the image-rendering steps use.
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        String message = intent.getStringExtra("message");

                        FileLog.d("receiver", "Got message: " + message);
                        refreshMeetingCard(message);
                    }
                });
            }
        };

        // register refresh cards receiver event
        LocalBroadcastManager.getInstance(cardManager.mContext).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Cards_Notification"));

        // Starts the asynchronous asset chain; its results arrive later through FusionListener
        // callbacks.
        retrieveMeetingAssetsFromFusion();
    }

    @Override
    public void release() {
        // Undoes the constructor's registrations: the receiver first, then the five change
        // listeners.
        LocalBroadcastManager.getInstance(mCardManager.mContext).unregisterReceiver( mRefreshCardsReceiver );

        this.removeChangeListener("expanded");
        this.removeChangeListener("assignedOrder");
        this.removeChangeListener("userSwipedCard");
        this.removeChangeListener("localCalendarEvent.location");
        this.removeChangeListener("localCalendarEvent.title");
    }

    /**
     * Entry point of the asset chain; onVariableChanged calls it again when the event location
     * changes.
     */
    public void retrieveMeetingAssetsFromFusion() {
        // Only the part before the first '@' is sent as the appointment ID, so "a1b2@host" becomes
        // "a1b2"; a null or empty identifier passes through unchanged.
        String externalIdentifier = localCalendarEvent.externalIdentifier;
        if (externalIdentifier != null) {
            if (externalIdentifier.length() > 0) {
                if (externalIdentifier.contains("@")) {
                    externalIdentifier = externalIdentifier.split("@")[0];
                }
            }
        }

        // A multi-location card asks for the room email that matches its own location; otherwise
        // the event's own room email is used.
        String roomEmail = "";
        if (mPartOfMultipleLocationEvent) {
            roomEmail = EventManager.getFusionRoomEmailFromEvent(localCalendarEvent, mEventLocation);
        }
        else {
            roomEmail = EventManager.getFusionRoomEmailFromEvent(localCalendarEvent);
        }

        FileLog.i(TAG, "Meeting card Room Email: " + roomEmail);
        FileLog.i(TAG, "Searching for appointment with ID: " + externalIdentifier);

        final String apptIDFinal = externalIdentifier;
        final String roomEmailFinal = roomEmail;
        final MeetingCard thisCard = this;
        // Lookups go through Application.executeOn with argument 1, while image decoding and
        // rendering go through argument 3.
        Application.executeOn(1, new ICBlock() {
            @Override
            public void run() {
                // The card's own location is used for the search when set; otherwise the event's
                // location is used.
                FusionManager.getInstance().searchForAppointmentWithAppointmentIdAndRoomInfo(apptIDFinal, roomEmailFinal, mEventLocation != null ? mEventLocation : localCalendarEvent.location, new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(java.lang.Object responseObject, String message, int totalRecords) {
                        // The response is cast to APIAppointment, and the room ID it carries feeds
                        // the next lookup.
                        fusionCalendarEvent = (APIAppointment) responseObject;

                        FileLog.d(TAG, "Successfully found appointment " + fusionCalendarEvent);

                        // If an earlier step has already settled an image and nothing has reset
                        // the flag, the room lookup is skipped and the card keeps its image.
                        if (shouldRetriveAssets) {

                            FileLog.i(TAG, "Searching for room with room ID: " + fusionCalendarEvent.getRoomID());
                            Application.executeOn(1, new ICBlock() {
                                @Override
                                public void run() {
                                    FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(fusionCalendarEvent.getRoomID(), 60, new FusionListener() {
                                        @Override
                                        public void onFusionRequestSuccessful(Object o, String s, int i) {
                                            final APIRoom room = (APIRoom) o;
                                            fusionRoom = room;

                                            FileLog.d(TAG, "Room reached to UI: " + fusionRoom.getRoomName());
                                            // A room with no image URLs goes straight to the
                                            // street view fallback.
                                            if (room.getRoomImageURLs() != null && room.getRoomImageURLs().size() > 0) {
                                                // The last URL is the candidate. If its description
                                                // is non-empty, the list is searched instead: the
                                                // first "ImageDefault" entry wins outright,
                                                // otherwise the last "Image" entry is kept. Example:
                                                // descriptions Image, Floor, ImageDefault, Image
                                                // select the third entry; Image, Floor, Image also
                                                // select the third; Floor alone selects nothing. An
                                                // empty description on the last entry keeps that
                                                // entry without any search.
                                                RoomImageURL selectedImageUrl = room.getRoomImageURLs().get(room.getRoomImageURLs().size() - 1);
                                                //pick the correct image as the default image
                                                if (selectedImageUrl.getDesc().length() != 0) {
                                                    RoomImageURL defaultImageUrl = null;
                                                    RoomImageURL tempRoomImage = null;
                                                    Iterator<RoomImageURL> iterator = room.getRoomImageURLs().iterator();

                                                    while (iterator.hasNext()) {
                                                        tempRoomImage = iterator.next();
                                                        //check if its a "default" image, pick it, and stop searching
                                                        if (StringUtils.compareStrings(tempRoomImage.getDesc(), "ImageDefault")) {
                                                            defaultImageUrl = tempRoomImage;
                                                            break;
                                                        }
                                                        //if it's not a default image, remember it if it's a normal image and keep looking for a default one
                                                        else if (StringUtils.compareStrings(tempRoomImage.getDesc(), "Image")) {
                                                            defaultImageUrl = tempRoomImage;
                                                        }
                                                    }
                                                    selectedImageUrl = defaultImageUrl;
                                                }
                                                // When no description matches, the network image
                                                // steps are skipped and the keyword image is used
                                                // instead.
                                                if (selectedImageUrl == null) {
                                                    Application.executeOn(3, new ICBlock() {
                                                        @Override
                                                        public void run() {
                                                            setImageMatchingKeywords();
                                                        }
                                                    });
                                                }
                                                else {
                                                    // The URL string is first tried as a local file
                                                    // path; a file that exists is decoded directly, with
                                                    // no download.
                                                    final File image = new File(selectedImageUrl.getURL());

                                                    if(image.exists())
                                                    {
                                                        Application.executeOn(3, new ICBlock() {
                                                            @Override
                                                            public void run() {
                                                              // Clearing the flag stops later appointment
                                                              // callbacks from starting another room lookup.
                                                              shouldRetriveAssets = false;
                                                              fusionRoomImage = mCardManager.decodeSampledBitmapFromFile(image);
                                                              // A swiped card keeps its new image but is not
                                                              // rendered again.
                                                              if(!userSwipedCard){
                                                                  mCardManager.renderCard((Card) thisCard);
                                                              }
                                                            }
                                                        });
                                                    }else{

                                                        // The image is requested at the screen's width in
                                                        // pixels.
                                                        final int widthForDownload = UIUtils.getScreenSize(mCardManager.mContext).x;
                                                        final RoomImageURL finalImageURL = selectedImageUrl;
                                                        Application.executeOn(1, new ICBlock() {
                                                            @Override
                                                            public void run() {
                                                                FusionManager.getInstance().downloadImageWithImageId(finalImageURL.getURL(), widthForDownload, new FusionListener() {
                                                                    @Override
                                                                    public void onFusionRequestSuccessful(Object o, String s, int i) {
                                                                        final Bitmap imageFinal = (Bitmap) o;
                                                                        try {
                                                                            // The downloaded bitmap is saved to the path named
                                                                            // by the URL entry's name; Android ignores the
                                                                            // quality value 85 for lossless PNG. A failed save
                                                                            // is only printed, and the image is still shown.
                                                                            File file = new File(finalImageURL.getName());
                                                                            FileOutputStream outStream = new FileOutputStream(file);
                                                                            imageFinal.compress(Bitmap.CompressFormat.PNG, 85, outStream);
                                                                            outStream.flush();
                                                                            outStream.close();
                                                                        }catch(Exception e){
                                                                            e.printStackTrace();
                                                                        }

                                                                        Application.executeOn(3, new ICBlock() {
                                                                            @Override
                                                                            public void run() {
                                                                              // Same settle-and-render steps as the local-file
                                                                              // branch, but decoding from the downloaded bitmap.
                                                                              shouldRetriveAssets = false;
                                                                              FileLog.d( TAG, "Download Image with ID Successful");
                                                                              fusionRoomImage = mCardManager.decodeSampledBitmapFromBitmap( imageFinal );
                                                                              if(!userSwipedCard){
                                                                                  mCardManager.renderCard((Card) thisCard);
                                                                              }
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onFusionRequestFailure(String responseString, Object o) {
                                                                        FileLog.w(TAG, "Downloading image failed: " + responseString);
                                                                        // A failed download falls to street view; this call
                                                                        // is made directly from the listener rather than
                                                                        // through Application.executeOn.
                                                                        searchForAlternativeImages();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }

                                                }
                                            } else {
                                                searchForAlternativeImages();
                                            }
                                        }

                                        @Override
                                        public void onFusionRequestFailure(String s, Object o) {
                                            // A failure message containing the offline text keeps
                                            // the room found earlier; any other message clears it,
                                            // and a null message leaves it unchanged.
                                            String offlineMessage = mCardManager.mContext.getResources().getString(R.string.OFFLINE_MESSAGE);
                                            FileLog.w(TAG, "Searching for Room failed: " + s);
                                            if (s != null) {
                                                if (!s.contains(offlineMessage)) {
                                                    fusionRoom = null;
                                                }
                                            }

                                            // The fallback is queued through executeOn with
                                            // argument 1 rather than called inline.
                                            Application.executeOn(1, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    searchForAlternativeImages();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        } // Retrieve Room
                    }

                    @Override
                    public void onFusionRequestFailure(String s, Object o) {
                        Application.executeOn(1, new ICBlock() {
                            @Override
                            public void run() {
                                // A failed appointment lookup always clears the room, but falls
                                // back to other images only if no image has been settled yet.
                                fusionRoom = null;
                                if (s != null) {
                                    FileLog.w(TAG, s);
                                }
                                if (shouldRetriveAssets) {
                                    searchForAlternativeImages();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Second fallback tier: a street view image of the event location, tried only when the
     * location is non-empty and WebView can find a postal address in it; otherwise the keyword
     * image is used.
     */
    private void searchForAlternativeImages() {
        if (localCalendarEvent.location != null && localCalendarEvent.location.length() > 0 && validateLocationContainsAddress(localCalendarEvent.location)) {
            final MeetingCard thisCard = this;
            // Requests a 640 by 400 image; the listener's totalRecords value is what
            // imageIsValidBySize checks.
            FusionManager.getInstance().downloadImageFromGoogleStreetView(localCalendarEvent.location, 640, 400, new FusionListener() {
                @Override
                public void onFusionRequestSuccessful(java.lang.Object responseObject, String message, int totalRecords) {
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            Bitmap outputImage = (Bitmap) responseObject;

                            FileLog.d(TAG, "Downloading Image From Google street view successful");
                            // A null image or a rejected size falls through to the keyword image.
                            if (outputImage != null && imageIsValidBySize(totalRecords))  {
                                shouldRetriveAssets = false;
                                fusionRoomImage = mCardManager.decodeSampledBitmapFromBitmap(outputImage);
                                if(!userSwipedCard){
                                    mCardManager.renderCard( (Card) thisCard);
                                }
                            } else {
                                setImageMatchingKeywords();
                            }
                        }
                    });
                }

                @Override
                public void onFusionRequestFailure(String responseString, java.lang.Object responseObject) {
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            FileLog.w(TAG, "Downloading image from google street view failed: " + responseString);
                            setImageMatchingKeywords();
                        }
                    });
                }
            });
        }
        else {
            // With no usable address, the keyword image is set through the same queue argument as
            // the other rendering steps.
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    setImageMatchingKeywords();
                }
            });
        }
    }

    /**
     * Last tier: uses a keyword drawable chosen from the event location or title, else the default
     * drawable. Only a keyword match clears shouldRetriveAssets, so after a default image a later
     * appointment callback may still run the room lookup.
     */
    public void setImageMatchingKeywords() {
        Integer imageID = imageForEventWithKeywords(localCalendarEvent);
        if (imageID != null) {
            shouldRetriveAssets = false;
            fusionRoomImage = mCardManager.decodeSampledBitmapFromDrawableNotDefault(imageID);
            if (mCardManager != null && !userSwipedCard) {
                mCardManager.renderCard(this);
            }
        }
        else {
            fusionRoomImage = getDefaultMeetingBitmap();
            if (mCardManager != null && !userSwipedCard) {
                mCardManager.renderCard( (Card) this);
            }
        }
    }

    /**
     * WebView.findAddress returns the first address found in the text, or null; an
     * UnsupportedOperationException is caught and counts as no address.
     */
    private boolean validateLocationContainsAddress(String eventLocation) {
        boolean hasValidAddress = false;
        try {
            hasValidAddress = WebView.findAddress(eventLocation) != null;
        }
        catch (UnsupportedOperationException e) {
        }

        return hasValidAddress;
    }

    // images of these byte sizes are treated as invalid street view results
    private boolean imageIsValidBySize(Integer totalRecords)
    {
        // Any other value passes, including 0 or a negative count.
        return (totalRecords != 11635 && totalRecords != 11857);
    }

    /**
     * Returns a drawable resource ID for the first keyword group found, checking the location
     * before the title and the groups in a fixed order, so the order settles overlaps. Example:
     * location "Office party" hits the party group before the office one, and "Workout room" hits
     * the gym group before "Work" is tested. Returns null when neither text matches or the event
     * is null.
     */
    private Integer imageForEventWithKeywords(com.gardatix.pinpoint.library.calendar.Event event) {

        if (event == null) return null;

        String location = event.location;

        // An empty or unmatched location falls through to the title checks.
        if (location != null && location.length() > 0) {

            if (containsIgnoreCase(location, "Doctor") || containsIgnoreCase(location, "Dr.") || containsIgnoreCase(location, "Medical") || containsIgnoreCase(location, "Hospital")) {
                return R.drawable.default_doctor;
            }
            else if (containsIgnoreCase(location, "Home") || containsIgnoreCase(location, "House")) {
                return R.drawable.default_home;
            }
            else if (containsIgnoreCase(location, "Church") || containsIgnoreCase(location, "Priest")) {
                return R.drawable.default_church;
            }
            else if (containsIgnoreCase(location, "Synagogue") || containsIgnoreCase(location, "shul")) {
                return R.drawable.default_synagogue;
            }
            else if (containsIgnoreCase(location, "Restaurant") || containsIgnoreCase(location, "breakfast") || containsIgnoreCase(location, "lunch") ||
                    containsIgnoreCase(location, "dinner") || containsIgnoreCase(location, "Meal") || containsIgnoreCase(location, "Brunch")) {
                return R.drawable.default_restaurant;
            }
            else if (containsIgnoreCase(location, "Party") || containsIgnoreCase(location, "Concert") || containsIgnoreCase(location, "Festival") ||
                    containsIgnoreCase(location, "Dance")) {
                return R.drawable.default_party;
            }
            else if (containsIgnoreCase(location, "Graduation")) {
                return R.drawable.default_graduation;
            }
            else if (containsIgnoreCase(location, "Apartment")) {
                return R.drawable.default_apartment;
            }
            else if (containsIgnoreCase(location, "Mosque")) {
                return R.drawable.default_mosque;
            }
            else if (containsIgnoreCase(location, "Cocktail") || containsIgnoreCase(location, "Drinks")) {
                return R.drawable.default_drinks;
            }
            else if (containsIgnoreCase(location, "School") || containsIgnoreCase(location, "Teacher")) {
                return R.drawable.default_school;
            }
            else if (containsIgnoreCase(location, "class") || containsIgnoreCase(location, "classroom")) {
                // Also matches any text containing "class", such as "classic".
                return R.drawable.default_classroom;
            }
            else if (containsIgnoreCase(location, "Holiday") || containsIgnoreCase(location, "Vacation")) {
                return R.drawable.default_holiday;
            }
            else if (containsIgnoreCase(location, "Gym") || containsIgnoreCase(location, "Workout") || containsIgnoreCase(location, "Exercise") ||
                    containsIgnoreCase(location, "Fitness")) {
                return R.drawable.default_gym;
            }
            else if (containsIgnoreCase(location, "Work") || containsIgnoreCase(location, "Office")) {
                // Reached only after the gym group, so "Workout" never lands here.
                return R.drawable.default_office;
            }
        }

        // Same groups in the same order as the location checks, applied to the title.
        String title = event.title;

        if (title != null && title.length() > 0) {

            if (containsIgnoreCase(title, "Doctor") || containsIgnoreCase(title, "Dr.") || containsIgnoreCase(title, "Medical") || containsIgnoreCase(title, "Hospital")) {
                return R.drawable.default_doctor;
            }
            else if (containsIgnoreCase(title, "Home") || containsIgnoreCase(title, "House")) {
                return R.drawable.default_home;
            }
            else if (containsIgnoreCase(title, "Church") || containsIgnoreCase(title, "Priest")) {
                return R.drawable.default_church;
            }
            else if (containsIgnoreCase(title, "Synagogue") || containsIgnoreCase(title, "shul")) {
                return R.drawable.default_synagogue;
            }
            else if (containsIgnoreCase(title, "Restaurant") || containsIgnoreCase(title, "breakfast") || containsIgnoreCase(title, "lunch") ||
                    containsIgnoreCase(title, "dinner") || containsIgnoreCase(title, "Meal") || containsIgnoreCase(title, "Brunch")) {
                return R.drawable.default_restaurant;
            }
            else if (containsIgnoreCase(title, "Party") || containsIgnoreCase(title, "Concert") || containsIgnoreCase(title, "Festival") ||
                    containsIgnoreCase(title, "Dance")) {
                return R.drawable.default_party;
            }
            else if (containsIgnoreCase(title, "Graduation")) {
                return R.drawable.default_graduation;
            }
            else if (containsIgnoreCase(title, "Apartment")) {
                return R.drawable.default_apartment;
            }
            else if (containsIgnoreCase(title, "Mosque")) {
                return R.drawable.default_mosque;
            }
            else if (containsIgnoreCase(title, "Cocktail") || containsIgnoreCase(title, "Drinks")) {
                return R.drawable.default_drinks;
            }
            else if (containsIgnoreCase(title, "School") || containsIgnoreCase(title, "Teacher")) {
                return R.drawable.default_school;
            }
            else if (containsIgnoreCase(title, "class") || containsIgnoreCase(title, "classroom")) {
                return R.drawable.default_classroom;
            }
            else if (containsIgnoreCase(title, "Holiday") || containsIgnoreCase(title, "Vacation")) {
                return R.drawable.default_holiday;
            }
            else if (containsIgnoreCase(title, "Gym") || containsIgnoreCase(title, "Workout") || containsIgnoreCase(title, "Exercise") ||
                    containsIgnoreCase(title, "Fitness")) {
                return R.drawable.default_gym;
            }
            else if (containsIgnoreCase(title, "Work") || containsIgnoreCase(title, "Office")) {
                return R.drawable.default_office;
            }
        }
        
        return null;
    }

    /**
     * Case-insensitive substring test. It scans start positions from the last possible one down to
     * 0 and calls regionMatches only where the first character matches in either case. Example:
     * for "Dr. Lee" and "Dr.", max is 4; positions 4 to 1 fail the first-character test and
     * position 0 matches. A search string longer than str makes max negative, so the loop never
     * runs and false is returned; an empty search string also gives false.
     */
    private boolean containsIgnoreCase(String str, String searchStr)     {

        int len = searchStr.length();
        if (len == 0) return false;
        int max = str.length() - len;

        char c1 = Character.toLowerCase(searchStr.charAt(0));
        char c2 = Character.toUpperCase(searchStr.charAt(0));

        for (int i = max; i >= 0; i--) {
        	
            char c = str.charAt(i);
            if (c == c1 || c == c2) {
                if (str.regionMatches(true, i, searchStr, 0, len)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the card's event with the first event that shares its external identifier and
     * reports whether one was found. A multi-location card keeps its own location; a
     * single-location card takes the new event's location.
     */
    public boolean updateEvent(ArrayList<com.gardatix.pinpoint.library.calendar.Event> events) {
        boolean updated = false;

        com.gardatix.pinpoint.library.calendar.Event oldEvent = localCalendarEvent;
        // Update local calendar event object
        for(com.gardatix.pinpoint.library.calendar.Event event : events) {
            if ( oldEvent.externalIdentifier.equals(event.externalIdentifier) ) {
                setLocalCalendarEvent(event);
                if (!mPartOfMultipleLocationEvent) {
                    mEventLocation = event.location;
                }
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * Called from the refresh broadcast. A dismissed card whose event ends within the next 15
     * minutes is rendered again once, then marked automaticallyRendered. Minutes are rounded up as
     * in the constructor, so 14 min 10 s left counts as 15 and still qualifies.
     */
    public void refreshMeetingCard(String alert) {

        todayEvent = DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(localCalendarEvent.startDate), DateUtils.stringDateToDate(localCalendarEvent.endDate));
        if (this.dismissed && !automaticallyRendered) {
            Date currentTime = new Date();
            Date endDate = DateUtils.stringDateToDate(localCalendarEvent.endDate);
            long seconds = 0;
            if (endDate != null) {
                seconds = endDate.getTime() - currentTime.getTime();
            }
            int minutes = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(seconds)/60.0);
            if ((minutes >= 0) && (minutes <= 15)) {
                // Rendering is still skipped for a swiped card, but the flag is set anyway, so the
                // check is not repeated.
                if(!userSwipedCard){
                    mCardManager.renderCard( this);
                }
                automaticallyRendered = true;
            }
        }
    }

    /**
     * Loads this card's settings
     */
    public void loadCardSettings() {
	    // Without a card manager there is no context, so nothing is loaded and the constructor's
	    // defaults stay in place.
	    if (this.mCardManager != null) {

            SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            HashMap<String,Number> assignedOrderHash = new HashMap<>();

            if (settings.contains("Meeting_Card_Assigned_Order")) {
                String json_assignOrder = settings.getString("Meeting_Card_Assigned_Order", "");

                Gson gson = new Gson();
                try {
                    // Read as a raw HashMap, so Gson returns Double values and intValue below
                    // truncates them, e.g. 3.0 becomes 3. A parse error keeps the empty map, and
                    // an empty stored string makes fromJson return null, which the null check
                    // below covers.
                    assignedOrderHash = gson.fromJson(json_assignOrder, HashMap.class );
                } catch (JsonSyntaxException e) {
                    FileLog.i( TAG, "fromJson: " + e.getLocalizedMessage() );
                }
            }

            if (localCalendarEvent != null && !TextUtils.isEmpty(localCalendarEvent.externalIdentifier)) {
                // Same key shape as getCardFlipKey: the identifier plus the location for a
                // multi-location card, so "evt1" and "Room A" give "evt1Room A".
                String key = mPartOfMultipleLocationEvent ? localCalendarEvent.externalIdentifier + mEventLocation:localCalendarEvent.externalIdentifier;
                if (assignedOrderHash != null && assignedOrderHash.get(key) != null) {
                    int order = assignedOrderHash.get(key).intValue();
                    this.assignedOrder = order;
                } else {
                    // 10000 is the order given to cards with no stored position or no external
                    // identifier.
                    this.assignedOrder = 10000;
                }
            } else {
                this.assignedOrder = 10000;
            }

            FileLog.d( TAG, "Meeting Card assigned order : " + this.assignedOrder );

            // A stored true for this card's key marks it as swiped away and dismissed, which stops
            // later renders.
            if (settings.contains("Meeting_Card_Manually_Dismissed")) {
                if (localCalendarEvent != null && !TextUtils.isEmpty(localCalendarEvent.externalIdentifier)) {

                    String key;
                    if (mPartOfMultipleLocationEvent) {
                        key = localCalendarEvent.externalIdentifier + mEventLocation;
                    }
                    else {
                        key = localCalendarEvent.externalIdentifier;
                    }


                    String serialized = settings.getString("Meeting_Card_Manually_Dismissed", "");

                    // An empty stored string skips parsing and leaves the card undismissed.
                    if (serialized.length() > 0) {
                        final Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
                        Gson gson = new Gson();
                        try {
                            HashMap<String, Boolean> manuallyDismissed = gson.fromJson(serialized, type);

                            Boolean swiped = manuallyDismissed.get(key);
                            if (swiped != null && swiped) {
                                userSwipedCard = true;
                                this.dismissed = true;
                            }
                        } catch (JsonSyntaxException e) {
                            FileLog.i( TAG, "fromJson: " + e.getLocalizedMessage() );

                        }
                    }
                }
            }

            // Keys that are not set default to true for display image, hide meeting, image space
            // and title schedule, and to false for the other four.
            this.displaySpaceImageSetting = settings.getBoolean("Meeting_Card_Display_Image", true);
            this.hideMeetingCardsSetting = settings.getBoolean("Meeting_Card_Hide_Meeting", true);
            this.defaultActionForImageScheduleItemSetting = settings.getBoolean("Meeting_Card_Image_Schedule", false);
            this.defaultActionForImageSpaceDetailsSetting = settings.getBoolean("Meeting_Card_Image_Space", true);
            this.defaultActionForImageEditMeetingSetting = settings.getBoolean("Meeting_Card_Image_Edit", false);
            this.defaultActionForTitleScheduleItemSetting = settings.getBoolean("Meeting_Card_Title_Schedule", true);
            this.defaultActionForTitleSpaceDetailsSetting = settings.getBoolean("Meeting_Card_Title_Space", false);
            this.defaultActionForTitleEditMeetingSetting = settings.getBoolean("Meeting_Card_Title_Edit", false);
	    }
    }

    /**
     * This method will save the settings and then post a global event so that all meeting cards reload their settings, too
     */
    public void saveCardSettingsAndExecuteChanges() {
	    // Only the display-image flag is written; commit writes synchronously, before the
	    // broadcast is sent.
	    if (this.mCardManager != null) {
            SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putBoolean("Meeting_Card_Display_Image", this.displaySpaceImageSetting);
            prefEditor.commit();

            Intent intent = new Intent("Refresh_Meeting_Cards_Notification");
            LocalBroadcastManager.getInstance(this.mCardManager.mContext).sendBroadcast(intent);
        }
    }

    /**
     * Returns null when there is no card manager to decode with.
     */
    public Bitmap getDefaultMeetingBitmap() {
        if (mCardManager != null) {
            return this.mCardManager.decodeSampledBitmapFromDrawable(R.drawable.default_image);
        }
        return null;
    }

    /**
     * Key for the flipped-card map, built the same way as the order and dismissal keys.
     */
    public String getCardFlipKey() {
        return mPartOfMultipleLocationEvent ? localCalendarEvent.externalIdentifier + mEventLocation:localCalendarEvent.externalIdentifier;
    }

    /**
     * true stores the key in the application-wide flipped map and false removes it; the
     * constructor reads this map to restore expanded.
     */
    public void setCardFlipped(boolean value) {
        if (value) {
            Application.getInstance().mFlippedCards.put(getCardFlipKey(), true);
        }
        else {
            Application.getInstance().mFlippedCards.remove(getCardFlipKey());
        }
    }

    // VariableChangeListener implementation methods ###########################################

    @Override
    public void onVariableChanged(String variableName, Object subscriber, Object oldValue) {
        // Every branch needs the card manager's context for preferences, so nothing happens
        // without it.
        if (this.mCardManager != null) {
            Context context = this.mCardManager.mContext;
            SharedPreferences settings = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

            // subscriber is compared with this in each branch, so notifications for any other
            // subscriber are ignored.
            if (subscriber == this
                    && (
                       StringUtils.compareStrings(variableName, "localCalendarEvent.location")
                       || StringUtils.compareStrings(variableName, "localCalendarEvent.title")
                    )
                ) {
                com.gardatix.pinpoint.library.calendar.Event calEvent = (com.gardatix.pinpoint.library.calendar.Event) oldValue;

                // The passed event is the one compared: a null event, a null location or a
                // location other than lastKnownLocation resets shouldRetriveAssets and restarts
                // the asset chain. A title change with an unchanged location does nothing.
                boolean setLocationForIpadGoogleStreetView = (calEvent == null || calEvent.location == null || !calEvent.location.equals(lastKnownLocation));

                if (setLocationForIpadGoogleStreetView) {
                    shouldRetriveAssets = true;
                    lastKnownLocation = calEvent != null ? calEvent.location : null;
                    retrieveMeetingAssetsFromFusion();
                }
            }
            else if (subscriber == this && StringUtils.compareStrings(variableName, "assignedOrder")) {
                if (localCalendarEvent != null && !TextUtils.isEmpty(localCalendarEvent.externalIdentifier)) {
                    final String key = mPartOfMultipleLocationEvent ? localCalendarEvent.externalIdentifier + mEventLocation : localCalendarEvent.externalIdentifier;
                    Gson gson = new Gson();
                    HashMap<String, Integer> origHashNumbers = new HashMap<String, Integer>();

                    if (settings.contains("Meeting_Card_Assigned_Order")) {
                        try {
                            // Parsed as a raw HashMap, so stored numbers come back as Double while
                            // this card's value goes in as Integer; loadCardSettings reads either
                            // one through Number.intValue. With no stored key, a fresh map is
                            // used.
                            origHashNumbers = gson.fromJson(settings.getString("Meeting_Card_Assigned_Order", ""), HashMap.class );
                        } catch (JsonSyntaxException e) {
                            FileLog.i( TAG, "fromJson: " + e.getLocalizedMessage() );
                        }
                        if (origHashNumbers == null) {
                            origHashNumbers = new HashMap<String, Integer>();
                        }
                    }

                    // Overwrites any earlier order stored under the same key.
                    origHashNumbers.put(key, this.assignedOrder);

                    String serialized = gson.toJson(origHashNumbers);

                    SharedPreferences.Editor prefEditor = settings.edit();
                        prefEditor.putString("Meeting_Card_Assigned_Order", serialized);
                    prefEditor.commit();
                }
            }
            else if (subscriber == this && StringUtils.compareStrings(variableName, "userSwipedCard") && ((boolean) oldValue)) {

                // Runs only when the passed value is true: the card is unflipped and its key is
                // recorded as manually dismissed, which loadCardSettings reads back so the card
                // stays dismissed.
                final String key = mPartOfMultipleLocationEvent ? localCalendarEvent.externalIdentifier + mEventLocation:localCalendarEvent.externalIdentifier;

                setCardFlipped(false);

                if (localCalendarEvent != null && !TextUtils.isEmpty(localCalendarEvent.externalIdentifier)) {
                    String serialized = settings.getString("Meeting_Card_Manually_Dismissed", "");
                    final Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
                    HashMap<String,Boolean> previouslyDismissed = new HashMap<>();
                    if (serialized.length() > 0) {
                        Gson gson = new Gson();
                        try {
                            previouslyDismissed = gson.fromJson(serialized, type);
                        } catch (JsonSyntaxException e) {
                            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                        }
                    }

                    SharedPreferences.Editor prefEditor = settings.edit();
                    // Adds to the existing map so that other cards' dismissals are kept; if
                    // parsing fails, the map starts empty.
                    previouslyDismissed.put(key, true);

                    String modifiedSerialized = new Gson().toJson(previouslyDismissed, new TypeToken<HashMap<String, Boolean>>(){}.getType());
                    prefEditor.putString("Meeting_Card_Manually_Dismissed", modifiedSerialized);
                    prefEditor.commit();
                }

            } else if (subscriber == this && StringUtils.compareStrings(variableName, "expanded")) {
                // Stores or clears the flip key according to the passed value, keeping the
                // application-wide map in step with expanded.
                this.setCardFlipped((Boolean) oldValue);
            }
        }
    }
}
