/*
 * Shared string keys, broadcast action names and a few numbers that other classes use for
 * preferences, configuration look-ups, notifications and card licensing. The class has no methods
 * and no mutable state. Every field is public, static and final, so callers read the values
 * directly and never create an instance. Only the string value matters to code that matches on it;
 * a constant's name can change freely, but a changed value no longer matches data or receivers
 * that still use the old string.
 */
package com.gardatix.pinpoint.library.utils;

public class Constants {
    // the domain name
    public final static String DOMAIN = "com.gardatix.pinpoint";

    /**
     * The CEMA keys below all share the CEMA prefix and differ only in their suffix. Java string
     * matching is exact and case-sensitive, so each look-up must use the constant rather than a
     * retyped string.
     */
    public final static String CEMA_AD_TOKEN = "CEMAADToken";

    public final static String CEMA_TOKEN_O365 = "CEMATokenO365";

    public final static String CEMA_USER_NAME = "CEMAUserADName";

    public final static String CEMA_USER_AD_UPN = "CEMAUserADUPN";

    public final static String CEMA_USER_AD_EMAIL = "CEMAUserADEmail";

    // the secure store file name
    public final static String SECUREPREFS = "configuration.xml";

    // preferences for fusion
    public final static String FUSION_CONFIGURATION = "F_FUSIONCONFIGURATION";

    public final static String FUSION_BEACONS = "F_FUSIONCONFIGURATION";

    // preferences for fusion domain host
    public final static String FUSION_DOMAIN_HOST = "Fusion_Domain_Host";

    // preferences for fusion directory domain host
    public final static String FUSION_DIRECTORY_DOMAIN_HOST = "Fusion_Directory_Domain_Host";

    /**
     * A separate key from the two domain-host keys above, so the complete URL and its host parts
     * are stored and read independently.
     */
    public final static String FUSION_COMPLETE_URL = "Fusion_Complete_URL";

    public final static String PINPOINT_PREFERENCES = "PinPoint_Preferences";

    // renvoDex ip address to connect
    public final static String AIR_MEDIA_IP_ADDRESS = "RenvoDexIPAddress";

    // renvoDex ip address connected
    public final static String AIR_MEDIA_IP_ADDRESS_CONNECTED = "RenvoDexIPAddressConnected";

    // preferences renvoDex ip address
    public final static String AIR_MEDIA_IP_ADDRESS_PREFERENCES = "RenvoDexIPAddressPref";

    // PinPoint prompt - booking meeting or not
    public final static String CEMA_PROMPT_BOOK_MEETING = "CEMAPromptBookMeeting";

    /**
     * A different key from CEMA_PROMPT_BOOK_MEETING above: the two strings differ, so a value
     * stored under one is not visible under the other.
     */
    public final static String BOOK_MEETING_PROMPT = "F_PROMPT_BOOKMEETING";

    // the fusion user key
    public final static String FUSION_USER = "F_FUSIONUSER";

    // no fusion user key
    public static final String NO_FUSION_USER = "F_NO_FUSIONUSER";

    /**
     * The six VERSION_ values are all distinct strings, so an equals check or a string switch over
     * them picks at most one outcome for a given result.
     */
    public final static String VERSION_MATCH = "S_VERSION_MATCH";

    public final static String VERSION_ERROR = "F_UNHANDLED_ERROR";

    public final static String VERSION_EXCEPTION = "F_EXCP_VERSION";

    public final static String VERSION_PHONE_TOO_OLD = "S_PHONE_TOO_OLD";

    public final static String VERSION_FUSION_TOO_OLD = "F_FUSION_TOO_OLD";

    public final static String VERSION_BAD_APPTYPE = "F_FUSION_BAD_APP_TYPE";

    /**
     * These four flag keys use distinct values, so each flag is stored and read on its own.
     */
    public static final String CRASH_REPORTS_ENABLED = "CrashReportsEnabled";

    public static final String LOGGING_ENABLED = "LoggingEnabled";

    public static final String LOG_LEVEL_ENABLED = "LogLevelEnabled";

    public static final String SSL_ENABLED = "SSLEnable";

    public static final String PLAY_SERVICES_ERROR_DIALOG_SHOWN = "PlayServicesErrorDialogShown";

    // some keys of the fusion configuration
    public final static String AIR_MEDIA = "RenvoDex";

    /**
     * The configuration key values below match their constant names' spelling exactly, including
     * AvailibilityStart and AvailibilityEnd, and look-ups must use the same spelling.
     */
    public final static String ASSET_TYPES = "AssetTypes";

    public final static String AVAILIBILITY_START = "AvailibilityStart";

    public final static String AVAILIBILITY_END = "AvailibilityEnd";

    public final static String CAPACITY = "Capacity";

    public final static String END_POINT = "EndPointType";

    public final static String INTERNAL_ROOM_NAME = "InternalRoomName";

    public final static String LOGIN_STATUS = "LoginStatus";

    public final static String LOGIN_STATUS_NOTIFICATION = "LoginStatusNotification";

    public final static String ROOM_ID = "RoomID";

    public final static String ROOM_CATEGORY = "RoomCategory";

    public final static String ROOM_LOCATION = "RoomLocation";

    public final static String ROOM_NAME = "RoomName";

    /**
     * The value SpaceRoomSelect differs from the constant name, so a search by name will not find
     * the stored string.
     */
    public final static String SELECT_ROOM_NAME_FROM_LIST = "SpaceRoomSelect";

    // the key to store the space room name
    public final static String SPACE_ROOM_NAME = "SpaceSelectedRoom";

    // the key to store the space search flag
    public final static String SPACE_SEARCH_FLAG = "SpaceSearchFlag";

    /**
     * Distinct from the space search flag key above: one stores whether a search is active, the
     * other the parameters.
     */
    public final static String SEARCH_PARAMETERS = "SearchParameters";

    /**
     * The secure store flag that indicates if the user has agreed to the terms and conditions.
     */
    public final static String AGREED_TO_TERMS_AND_CONDITIONS = "AgreedToTermsAndConditions";

    // the key to store the regex strings
    public final static String REGEX_STRINGS = "Regex_Strings";

    // the key to store the user default location
    public final static String USER_DEFAULT_LOCATION = "Default_Location";

    // the key to store the google email account
    public final static String GOOGLE_EMAIL_ACCOUNT = "Google_Email_Account";

    /**
     * USERNAME, PASSWORD and SMTP_HOST_ADDRESS are key names only; the strings hold no credential
     * data themselves.
     */
    public static final String USERNAME = "Username";

    public static final String PASSWORD = "Password";

    public static final String SMTP_HOST_ADDRESS = "SMTPHostAddress";

    // Background services intents
    public static final String LOGIN_FROM_AUTHENTICATION_ACTIVITY_NOTIFICATION = "LOGIN_FROM_AUTHENTICATION_ACTIVITY_NOTIFICATION";

    /**
     * The notification names below mix naming styles (underscores, a leading k, camelCase).
     * Receivers match on the exact value, so the style must not be normalised.
     */
    public static final String REFRESH_CARDS_NOTIFICATION = "Refresh_Cards_Notification";

    public final static String RECREATE_ALL_CARDS_NOTIFICATION = "Recreate_All_Cards_Notification";

    public final static String RECREATE_ALL_CARDS_WITHOUT_LOCATION_NOTIFICATION = "Recreate_All_Cards_Without_Location_Notification";

    public final static String REFRESH_CARDS_BY_SCHEDULE_SWIPE = "kRefreshCardsByScheduleSwipeNotification";

    public final static String STOP_REFRESHING_NOTIFICATION = "kStopRefreshingNotification";

    public static final String RELOAD_CARDS_TABLE_NOTIFICATION = "Reload_Cards_Table_Notification";

    public static final String RELOAD_CARD_IN_TABLE_NOTIFICATION = "Reload_Card_In_Table_Notification";

    public static final String LOCATION_CHANGED_NOTIFICATION = "LocationChanged";

    public static final String ADVANCED_SETTINGS_CHANGED_NOTIFICATION = "AdvancedSettingsChanged";

    public static final String SEARCH_DETAILS_UPDATED_NOTIFICATION = "Search_Details_Updated_Notification";

    public final static String DISCOVERED_NEW_DEVICES_NOTIFICATION = "discoveredNewDevicesNotification";

    public final static String REFRESH_SPACES_AND_LOCATION = "RefreshSpacesAndLocation";

    // Services intents
    public static final String REFRESH_MEETING_CARDS_NOTIFICATION = "Refresh_Meeting_Cards_Notification";

    // Services intents
    public static final String REFRESH_DIAL_MEETING_CARDS_NOTIFICATION = "Refresh_Dial_Meeting_Cards_Notification";

    /**
     * Two direction codes, 0 for up and 1 for down; they are plain ints, so any other int passed
     * where these are expected matches neither.
     */
    public final static int MOVE_HEADER_UP = 0;

    public final static int MOVE_HEADER_DOWN = 1;

    // Main cards data structures
    public static final String RENVODEX_FAVORITES = "RenvoDex_Favorites";

    /**
     * Unlike the mixed-case keys around it, this value is all upper case; matching is
     * case-sensitive, so the exact value must be used.
     */
    public static final String RENVODEX_SCREEN_POSITION = "RENVODEX_SCREEN_POSITION";

    /**
     * These three values differ from the BOOK_SPACE_CARD_AVAILABLE_ keys further down, so the two
     * sets are separate entries.
     */
    public final static String AVAILABLE_NOW = "AvailableNow";

    public final static String AVAILABLE_FIFTEEN = "AvailableFifteen";

    public static final String AVAILABLE_THIRTY = "AvailableThirty";

    public static final String CURRENT_LOCATION = "Current_Location";

    public static final String RENVODEX_INFO = "RENVODEX_INFO";

    public static final String RENVODEX_USER = "RENVODEX_USER";

    public static final String NON_BOOKABLE = "NonBookable";

    public static final String BACK_TO_BACK_MEETINGS_FOR_CARDS = "Back_To_Back_MeetingsForCards";

    public static final String CONFLICTS_FOR_CARDS = "Conflicts_For_Cards";

    public static final String DIAL_INFORMATION_FOR_CARDS = "Dial_Information_For_Cards";

    public static final String DIAL_INFORMATION_STRING = "Dial_Information_String";

    public static final String NEXT_MEETING_FOR_CARDS = "Next_Meeting_For_Cards";

    public static final String UPCOMING_MEETINGS_FOR_CARDS = "Upcoming_Meetings_For_Cards";

    // keys for  enter/leave offline mode
    public static final String ENTER_OFFLINE_MODE = "Enter_Offline_Mode";

    public static final String LEAVE_OFFLINE_MODE = "Leave_Offline_Mode";

    public static final String HIDE_EVENT_CARD = "Hide_Event_Card";

    /**
     * The only lower-case, underscore-separated key in this group; it must be matched exactly as
     * written.
     */
    public static final String EVENT_CARD_HIDE_TOGGLE_BUTTON_STATE = "event_card_hide_toggle_button_state";

    public static final String DIAL_INFORMATION_LOCAL_EVENT = "Dial_Information_Local_Event";

    public static final String SELECTED_CALENDARS = "SelectedCalendars";

    public static final String SELECTED_CALENDAR_FOR_EVENT = "SelectedCalendarForEvent";

    /**
     * Used on its own, separately from the SELECTED_CALENDARS keys above.
     */
    public static final String DEFAULT_PROVIDER = "Default_Provider";

    // Renvodex keys
    public final static String PRESENTATION_GATEWAY = "PresentationGateway";

    public static final String DEFAULT_SUBJECT = "Default_Subject";

    public static final String DEFAULT_SUBJECT_FROM_CONFIG = "Default_Subject_From_Config";

    public static final String LEAVING_SPACE_VIEW_AFTER_BOOKING = "LeavingSpaceViewAfterBooking";

    // Browser
    public final static String BROWSER_PREFERENCES = "BrowserURL";

    /**
     * Shares its value with BROWSER_PREFERENCES above, so both constants resolve to the same
     * string.
     */
    public static final String BROWSER_URL = "BrowserURL";

    public final static String BROWSER_SCHEMA_FLAG = "BrowserSchemaFlag";

    // Renvodex keys
    public final static String USE_SPACE_PRESENT_AIR_MEDIA = "Use_Space_Present_Air_Media";

    // Flag key to change space
    public static final String CHANGE_SPACE_FLAG = "ChangeSpace";

    public final static String CALENDAR_FIRST_ACCESS = "calendarFirstAccess";


    // Generic Constants
    public final static long mPastMeetingAllowTime = (10 * 60 * 1000);

    public final static String kCardItemClick = "cardTitleClick";

    /**
     * The four login states run 0 to 3. They are boxed Integer objects rather than int, so
     * comparing them with equals or intValue compares the numbers, while == compares references.
     */
    public static final Integer LOGIN_STATUS_NOT_STARTED = 0;

    public static final Integer LOGIN_STATUS_STORED_CREDENTIALS = 1;

    public static final Integer LOGIN_STATUS_FAILED = 2;

    public static final Integer LOGIN_STATUS_COMPLETED = 3;

    /**
     * Licensing value kept apart from the card licensing constants further down; it is still one
     * of the license strings.
     */
    public final static String CONFLICT_LICENSED = "Conflict";

    /**
     * The LocationChanged background constants.
     */
    public static final String REGION_PATH = "RegionPath";

    public static final String LATITUDE = "Latitude";

    public static final String LONGITUDE = "Longitude";

    public static final String SELECTED_LOCATION = "SelectedLocation";

    public static final String IP_ADDRESS = "IPAddress";

    /**
     * Its value begins with the same text as DOMAIN but is written out in full, so changing DOMAIN
     * does not change this action name.
     */
    public static final String CALENDAR_PROVIDER_CHANGED = "com.gardatix.pinpoint.CALENDAR_CHANGED";


    /**
     * General licensing constants.
     */
    public static final String CARDS_INDIVIDUAL_LICENSE = "CardsLicense";

    /**
     * The specific licensing card constants.
     */
    public final static String BACK_TO_BACK_LICENSED = "BackToBack";

    public final static String DIAL_MEETING_LICENSED = "DialMeeting";

    public final static String MEETING_CARD_LICENSED = "Meeting";

    public final static String USE_SPACE_CARD_LICENSED = "UseSpace";

    public final static String BOOK_SPACE = "BookSpace";

    public final static String MY_DAY_CARD_LICENSED = "MyDay";

    public static final String ROOM_CONTROL_LICENSED = "RoomControl";

    public static final String SHARE_MY_SCREEN_LICENSED = "ShareScreen";

    public final static String BOOK_MEETING_CARD_LICENSED = "BookMeeting";

    public final static String BEACONS_LICENSED = "Beacons";

    /**
     * Image types come in pairs, a plain type and a Default variant, for floor plans and for
     * images.
     */
    public static final String ROOM_IMAGE_TYPE_FLOOR_PLAN = "FloorPlan";

    public static final String ROOM_IMAGE_TYPE_FLOORPLAN_DEFAULT = "FloorPlanDefault";

    public static final String ROOM_IMAGE_TYPE_IMAGE = "Image";

    public static final String ROOM_IMAGE_TYPE_IMAGE_DEFAULT = "ImageDefault";

    /**
     * Both result keys are all lower case, unlike most keys here, and must be matched exactly.
     */
    public static final String LOGGING_STATE_RESULT = "loggingresult";

    public static final String SSL_STATE_RESULT = "sslstateresult";

    /**
     * Beacons notifications.
     */
    public final static String BEACON_LEFT_AREA_NOTIFICATION = "Beacon_Left_Area_Notification";

    public final static String BEACON_WAS_RANGED_NOTIFICATION = "Beacon_Was_Ranged_Notification";

    public final static String BEACON_OUTSIDE_OF_RANGE_NOTIFICATION = "Beacon_Outside_Of_Range_Notification";

    public final static String CALENDAR_ACCESS_GRANTED_NOTIFICATION = "Calendar_Access_Granted_Notification";

    /**
     * Meeting Card constants and key names.
     */
    public final static String MEETING_CARD_TITLE_SPACE = "Meeting_Card_Title_Space";

    public final static String MEETING_CARD_TITLE_EDIT = "Meeting_Card_Title_Edit";

    public final static String MEETING_CARD_TITLE_SCHEDULE = "Meeting_Card_Title_Schedule";

    public final static String MEETING_CARD_IMAGE_SPACE = "Meeting_Card_Image_Space";

    public final static String MEETING_CARD_IMAGE_EDIT = "Meeting_Card_Image_Edit";

    public final static String MEETING_CARD_IMAGE_SCHEDULE = "Meeting_Card_Image_Schedule";

    public final static String MEETING_CARD_ASSIGNED_ORDER = "Meeting_Card_Assigned_Order";

    public final static String MEETING_CARD_MANUALLY_DISMISSED = "Meeting_Card_Manually_Dismissed";

    public final static String MEETING_CARD_HIDE_MEETING = "Meeting_Card_Hide_Meeting";

    public final static String MEETING_CARD_DISPLAY_IMAGE = "Meeting_Card_Display_Image";

    /**
     * My Day Card constants and key names.
     */
    public final static String MY_DAY_CARD_ASSIGNED_ORDER = "My_Day_Card_Assigned_Order";

    public final static String MY_DAY_CARD_MANUALLY_DISMISSED = "My_Day_Card_Manually_Dismissed";

    public final static String MY_DAY_CARD_DISPLAY_AVAILABILITY = "My_Day_Card_Display_Availability";

    public final static String MY_DAY_CARD_DISPLAY_STATISTICS = "My_Day_Card_Display_Statistics";

    public final static String MY_DAY_CARD_DISPLAY_ONLY_FUTURE = "My_Day_Card_Display_Only_Future";

    /**
     * The three default keys, space, edit and none, are separate strings, one per option.
     */
    public final static String MY_DAY_CARD_DEFAULT_SPACE = "My_Day_Card_Default_Space";

    public final static String MY_DAY_CARD_DEFAULT_EDIT = "My_Day_Card_Default_Edit";

    public final static String MY_DAY_CARD_DEFAULT_NONE = "My_Day_Card_Default_None";

    /**
     * Today, tomorrow and next day each have a separate key, so each day's display setting is
     * stored on its own.
     */
    public final static String MY_DAY_CARD_SHOW_TODAY = "My_Day_Card_Show_Today";

    public final static String MY_DAY_CARD_SHOW_TOMORROW = "My_Day_Card_Show_Tomorrow";

    public final static String MY_DAY_CARD_SHOW_NEXT_DAY = "My_Day_Card_Show_Next_Day";

    /**
     * User Settings constants and key names.
     */
    public final static String USER_NAME = "User_Name";

    public final static String FRIENDLY_USERNAME = "Friendly_Name";

    public final static String EXCHANGE_ACCOUNT = "Exchange_Account";

    /**
     * Share My Screen Card constants.
     */
    public final static String SHARE_MY_SCREEN_PREFERENCES = "Share_My_Screen_Preferences";

    /**
     * The values in this group begin with Share_Screen_Card rather than Share_My_Screen, so they
     * must be matched as written.
     */
    public final static String SHARE_SCREEN_CARD_ASSIGNED_ORDER = "Share_Screen_Card_Assigned_Order";

    /**
     * The five, ten and fifteen minute options each have their own key, a pattern repeated for the
     * dial meeting and book space cards.
     */
    public final static String SHARE_MY_SCREEN_CARD_FIVE_MIN = "Share_Screen_Card_Five_Min";

    public final static String SHARE_MY_SCREEN_CARD_TEN_MIN = "Share_Screen_Card_Ten_Min";

    public final static String SHARE_MY_SCREEN_CARD_FIFTEEN_MIN = "Share_Screen_Card_Fifteen_Min";

    public final static String SHARE_MY_SCREEN_CARD_KEEP_HISTORY = "Share_Screen_Card_Keep_History";

    public final static String SHARE_SCREEN_CARD_MANUALLY_DISMISSED = "Share_Screen_Card_Manually_Dismissed";

    /**
     * Use Space card constants.
     */
    public static final String USE_SPACE_CARD_ASSIGNED_ORDER = "Use_Space_Card_Assigned_Order";

    /**
     * HIDE_UNTIL and HIDE_UNTIL_UPGRADED are two separate keys, so a value under one is not read
     * through the other.
     */
    public static final String USE_SPACE_CARD_HIDE_UNTIL = "Use_Space_Card_Hide_Until";

    public static final String USE_SPACE_CARD_HIDE_UNTIL_UPGRADED = "Use_Space_Card_Hide_Until_Upgraded";

    public static final String USE_SPACE_CARD_REFRESH_RATE = "Use_Space_Card_Refresh_Rate";

    public static final String USE_SPACE_CARD_USE_SCHEDULE = "Use_Space_Card_Use_Schedule";

    public static final String USE_SPACE_CARD_SHOW_SUBJECT = "Use_Space_Card_Show_Subject";

    public static final String USE_SPACE_SHOW_SPACE_DETAILS = "Use_Space_Show_Space_Details";

    /**
     * Dial Meeting card constants.
     */
    public final static String DIAL_MEETING_CARD_ASSIGNED_ORDER = "Dial_Meeting_Card_Assigned_Order";

    public final static String DIAL_MEETING_CARD_MANUALLY_DISMISSED = "Dial_Meeting_Card_Manually_Dismissed";

    public final static String DIAL_MEETING_CARD_FIVE_MIN = "Dial_Meeting_Card_Five_Min";

    public final static String DIAL_MEETING_CARD_TEN_MIN = "Dial_Meeting_Card_Ten_Min";

    public final static String DIAL_MEETING_CARD_FIFTEEN_MIN = "Dial_Meeting_Card_Fifteen_Min";

    public final static String DIAL_MEETING_CARD_LOCATION = "Dial_Meeting_Card_Location";

    public final static String DIAL_MEETING_CARD_PRESENCE = "Dial_Meeting_Card_Presence";

    public final static String DIAL_MEETING_CARD_PROGRESS = "Dial_Meeting_Card_Progress";

    public final static String DIAL_MEETING_CARD_SHOW_PHONE = "Dial_Meeting_Card_Show_Phone";

    /**
     * Book Space card constants.
     */
    public final static String BOOK_SPACE_CARD_ASSIGNED_ORDER = "Book_Space_Card_Assigned_Order";

    public final static String BOOK_SPACE_CARD_AVAILABLE_NOW = "Book_Space_Card_Available_Now";

    public final static String BOOK_SPACE_CARD_AVAILABLE_FIFTEEN = "Book_Space_Card_Available_Fifteen";

    public final static String BOOK_SPACE_CARD_AVAILABLE_THIRTY = "Book_Space_Card_Available_Thirty";

    public final static String BOOK_SPACE_CARD_NEARBY = "Book_Space_Card_Nearby";

    public final static String BOOK_SPACE_CARD_FAVORITES = "Book_Space_Card_Favorites";

    public final static String BOOK_SPACE_CARD_SEARCH = "Book_Space_Card_Search";

    public final static String BOOK_SPACE_CARD_FIVE_MIN = "Book_Space_Card_Five_Min";

    public final static String BOOK_SPACE_CARD_TEN_MIN = "Book_Space_Card_Ten_Min";

    public final static String BOOK_SPACE_CARD_FIFTEEN_MIN = "Book_Space_Card_Fifteen_Min";

    public final static String BOOK_SPACE_CARD_MANUALLY_DISMISSED = "Book_Space_Card_Manually_Dismissed";

    /**
     * Back To Back card constants.
     */
    public final static String BACK_TO_BACK_CARD_MANUALLY_DISMISSED = "Back_To_Back_Card_Manually_Dismissed";

    public final static String BACK_TO_BACK_CARD_ASSIGNED_ORDER = "Back_To_Back_Assigned_Order";

    public final static String BACK_TO_BACK_CARD_CALENDARS = "Back_To_Back_Card_Calendars";

    public final static String BACK_TO_BACK_CARD_ONLY_WHEN = "Back_To_Back_Card_Only_When";

    public final static String BACK_TO_BACK_CARD_TENTATIVE = "Back_To_Back_Card_Tentative";

    /**
     * Conflict card constants.
     */
    public final static String CONFLICT_CARD_MANUALLY_DISMISSED = "Conflict_Card_Manually_Dismissed";

    public final static String CONFLICT_CARD_ASSIGNED_ORDER = "Conflict_Card_Assigned_Order";

    public final static String CONFLICT_CARD_CALENDARS = "Conflict_Card_Calendars";

    public final static String CONFLICT_CARD_TENTATIVE = "Conflict_Card_Tentative";

}
