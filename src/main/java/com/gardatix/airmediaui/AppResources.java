package com.gardatix.airmediaui;

/** The screen-sharing app's resource ids under the names its code uses. */
public final class AppResources {
    public static final class LayoutIds {
        public static final int FRAGMENT_ABOUT = R.layout.screen_one;
        public static final int FRAGMENT_CONFIGURATION = R.layout.screen_three;
        public static final int mapFragment = FRAGMENT_CONFIGURATION;
        public static final int FRAGMENT_CONNECT = R.layout.fragment_connect;
        public static final int fragment_connect = FRAGMENT_CONNECT;
        public static final int tabbedPage = FRAGMENT_CONNECT;
        public static final int FRAGMENT_CONTAINER = R.layout.nav_drawer;
        public static final int navDrawer = FRAGMENT_CONTAINER;
        public static final int FRAGMENT_DEVICE_LIST = R.layout.refresh_list;
        public static final int refreshList = FRAGMENT_DEVICE_LIST;
        public static final int FRAGMENT_DIAGNOSTICS = R.layout.fragment_diagnostics;
        public static final int switch_panel = FRAGMENT_DIAGNOSTICS;
        public static final int FRAGMENT_PRESENTING = R.layout.fragment_presenting;
        public static final int fragment_presenting = FRAGMENT_PRESENTING;
        public static final int presenting_panel = FRAGMENT_PRESENTING;
        public static final int FRAGMENT_PRIVACY_STATEMENT = R.layout.fragment_privacy_statement;
        public static final int webView = FRAGMENT_PRIVACY_STATEMENT;
        public static final int FRAGMENT_SEARCH_RECEIVER = R.layout.edit;
        public static final int edit = FRAGMENT_SEARCH_RECEIVER;
        public static final int FRAGMENT_SESSION = R.layout.fragment_session;
        public static final int list_layout = FRAGMENT_SESSION;
        public static final int FRAGMENT_SESSION_DELEGATION = R.layout.fragment_session_delegation;
        public static final int fragment_session_delegation = FRAGMENT_SESSION_DELEGATION;
        public static final int options_layout = FRAGMENT_SESSION_DELEGATION;
        public static final int FRAGMENT_SESSION_DELEGATION_CONFIGURATION = R.layout.fragment_session_delegation_configuration;
        public static final int radio_options_layout = FRAGMENT_SESSION_DELEGATION_CONFIGURATION;
        public static final int fragment_approval_options = FRAGMENT_SESSION_DELEGATION_CONFIGURATION;
        public static final int FRAGMENT_SESSION_REQUEST = R.layout.fragment_session_request;
        public static final int fragment_toggle = FRAGMENT_SESSION_REQUEST;
        public static final int FRAGMENT_TERMS_AND_CONDITIONS = R.layout.screen_two;
        public static final int FRAGMENT_TERMS_OF_USE = R.layout.fragment_terms_of_use;
        public static final int webPage = FRAGMENT_TERMS_OF_USE;
        public static final int FRAGMENT_USER = R.layout.fragment_user;
        public static final int editField = FRAGMENT_USER;
        public static final int ITEM_DEVICE_LIST = R.layout.item_device_list;
        public static final int deviceCard = ITEM_DEVICE_LIST;
        public static final int ITEM_SESSION_CONTROL = R.layout.item_session_control;
        public static final int actionPanel = ITEM_SESSION_CONTROL;
        public static final int TOOLBAR_PLAIN = R.layout.toolbar_plain;
        public static final int toolbar_plain = TOOLBAR_PLAIN;
        public static final int toolbarPlain = TOOLBAR_PLAIN;
        public static final int TOOLBAR_WITHOUT_TITLE = R.layout.toolbar_without_title;
        public static final int toolbar = TOOLBAR_WITHOUT_TITLE;
        public static final int VIEW_CONNECT_EMPTY_LIST = R.layout.view_connect_empty_list;
        public static final int statusText = VIEW_CONNECT_EMPTY_LIST;
        public static final int dialog_error = R.layout.dialog_error;
        public static final int dialog_disconnect = R.layout.dialog_disconnect;
    }

    public static final class Ids {
        public static final int actionButton = R.id.actionButton;
        public static final int action_button = R.id.action_button;
        public static final int backgroundView = R.id.backgroundView;
        public static final int bottomDivider = R.id.bottomDivider;
        public static final int button = R.id.button;
        public static final int cancel_button = R.id.cancel_button;
        public static final int card_message = R.id.card_message;
        public static final int card_progress = R.id.card_progress;
        public static final int card_status = R.id.card_status;
        public static final int clear = R.id.clear;
        public static final int closeButton = R.id.closeButton;
        public static final int confirm_button = R.id.confirm_button;
        public static final int container = R.id.container;
        public static final int contentFrame = R.id.content_container;
        public static final int content_layout = R.id.content_layout;
        public static final int description = R.id.dialog_message;
        public static final int description_text = R.id.description_text;
        public static final int detailView = R.id.detailView;
        public static final int detailsContainer = R.id.detailsContainer;
        public static final int detailsText = R.id.detailsText;
        public static final int dialog_button = R.id.dialog_button;
        public static final int dialog_message = R.id.dialog_message;
        public static final int dialog_title = R.id.dialog_title;
        public static final int dismiss_button = R.id.dialog_button;
        public static final int divider = R.id.divider;
        public static final int divider_one = R.id.divider_one;
        public static final int divider_three = R.id.divider_three;
        public static final int divider_two = R.id.divider_two;
        public static final int editContainer = R.id.editContainer;
        public static final int empty_view = R.id.empty_view;
        public static final int endGuideline = R.id.endGuideline;
        public static final int fifthItemDivider = R.id.fifthItemDivider;
        public static final int fifthItemIcon = R.id.fifthItemIcon;
        public static final int fifthItemLayout = R.id.fifthItemLayout;
        public static final int fifthItemText = R.id.fifthItemText;
        public static final int firstItemDivider = R.id.firstItemDivider;
        public static final int firstItemIcon = R.id.firstItemIcon;
        public static final int firstItemLayout = R.id.firstItemLayout;
        public static final int firstItemText = R.id.firstItemText;
        public static final int footer_layout = R.id.footer_layout;
        public static final int footer_text = R.id.footer_text;
        public static final int fourthItemDivider = R.id.fourthItemDivider;
        public static final int fourthItemIcon = R.id.fourthItemIcon;
        public static final int fourthItemLayout = R.id.fourthItemLayout;
        public static final int fourthItemText = R.id.fourthItemText;
        public static final int fragmentContainer = R.id.content_container; // where the menu in the tablet drawer opens its screens
        public static final int fragment_container = R.id.fragment_container;
        public static final int guidelineEnd = R.id.guidelineEnd;
        public static final int guidelineStart = R.id.guidelineStart;
        public static final int guideline_bottom = R.id.guideline_bottom;
        public static final int guideline_end = R.id.guideline_end;
        public static final int guideline_start = R.id.guideline_start;
        public static final int guideline_top = R.id.guideline_top;
        public static final int headerDivider = R.id.headerDivider;
        public static final int headerIcon = R.id.headerIcon;
        public static final int headerLayout = R.id.headerLayout;
        public static final int headerText = R.id.headerText;
        public static final int headerView = R.id.headerView;
        public static final int hint_text = R.id.hint_text;
        public static final int icon = R.id.icon;
        public static final int input = R.id.input;
        public static final int inputField = R.id.inputField;
        public static final int inputIcon = R.id.inputIcon;
        public static final int inputTitle = R.id.inputTitle;
        public static final int itemsLayout = R.id.itemsLayout;
        public static final int list_message = R.id.list_message;
        public static final int messageText = R.id.messageText;
        public static final int messageView = R.id.messageView;
        public static final int navigationView = R.id.navigationView;
        public static final int note_text = R.id.note_text;
        public static final int option_one_layout = R.id.option_one_layout;
        public static final int option_one_radio = R.id.option_one_radio;
        public static final int option_one_subtitle = R.id.option_one_subtitle;
        public static final int option_one_title = R.id.option_one_title;
        public static final int option_three_layout = R.id.option_three_layout;
        public static final int option_three_radio = R.id.option_three_radio;
        public static final int option_three_subtitle = R.id.option_three_subtitle;
        public static final int option_three_title = R.id.option_three_title;
        public static final int option_two_layout = R.id.option_two_layout;
        public static final int option_two_radio = R.id.option_two_radio;
        public static final int option_two_subtitle = R.id.option_two_subtitle;
        public static final int option_two_title = R.id.option_two_title;
        public static final int options_guideline = R.id.options_guideline;
        public static final int progressBar = R.id.progressBar;
        public static final int recycler_view = R.id.recycler_view;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int scrimView = R.id.scrimView;
        public static final int secondItemIcon = R.id.secondItemIcon;
        public static final int secondItemLayout = R.id.secondItemLayout;
        public static final int secondItemText = R.id.secondItemText;
        public static final int sideFrame = R.id.configuration_container;
        public static final int sixthItemIcon = R.id.sixthItemIcon;
        public static final int sixthItemLayout = R.id.sixthItemLayout;
        public static final int sixthItemText = R.id.sixthItemText;
        public static final int startGuideline = R.id.startGuideline;
        public static final int statusContainer = R.id.statusContainer;
        public static final int statusIcon = R.id.present_status_icon;
        public static final int statusText = R.id.present_status_text;
        public static final int statusTitle = R.id.statusTitle;
        public static final int submitButton = R.id.submitButton;
        public static final int subtitle = R.id.dialog_title;
        public static final int swipe_refresh = R.id.swipe_refresh;
        public static final int switch_container = R.id.switch_container;
        public static final int switch_icon = R.id.switch_icon;
        public static final int switch_label = R.id.switch_label;
        public static final int switch_overlay = R.id.switch_overlay;
        public static final int switch_panel_content = R.id.switch_panel_content;
        public static final int switch_subtitle = R.id.switch_subtitle;
        public static final int switch_title = R.id.switch_title;
        public static final int switch_toggle = R.id.switch_toggle;
        public static final int tabDivider = R.id.tabDivider;
        public static final int tabHeaderIcon = R.id.tabHeaderIcon;
        public static final int tabHeaderLayout = R.id.tabHeaderLayout;
        public static final int tabHeaderText = R.id.tabHeaderText;
        public static final int tabLayout = R.id.tabLayout;
        public static final int tab_layout = R.id.tabLayout;
        public static final int thirdItemIcon = R.id.thirdItemIcon;
        public static final int thirdItemLayout = R.id.thirdItemLayout;
        public static final int thirdItemText = R.id.thirdItemText;
        public static final int toolbar_container = R.id.toolbar_container;
        public static final int viewPager = R.id.viewPager;
        public static final int view_pager = R.id.viewPager;
        public static final int webView = R.id.webView;
    }

    public static final class Strings {
        public static final int CONNECT_TITLE = R.string.connect_title;
        public static final int ERROR_MSG = R.string.error_title;
        public static final int DISCONNECTED_DIALOG_TITLE = R.string.disconnected_title;
        public static final int DISCONNECTED_DIALOG_MESSAGE = R.string.disconnected_message;
        public static final int toolbarTitle = R.string.privacy_title;
        public static final int switch_panel_title = R.string.diagnostics_title;
        public static final int webPageTitle = R.string.terms_of_use_title;
        public static final int toolbar_title = R.string.session_delegation_title;
        public static final int editFieldTitle = R.string.user_name_title;
        public static final int PRESENTING_TITLE = R.string.presenting_title;
        public static final int NOT_PRESENTING_TITLE = R.string.not_presenting_title;
        public static final int PRESENTATION_STATUS = R.string.presentation_status;
        public static final int STOP_PRESENTATION = R.string.STOP_PRESENTATION;
        public static final int FEATURE_NOT_SUPPORTED = R.string.feature_not_supported;
        public static final int CONNECTED = R.string.connected_to;
        public static final int STATUS_CODE_LABEL = R.string.status_code_label;
        public static final int ERROR_SUBTITLE = R.string.error_subtitle;
    }

    public static final class ColorIds {
        public static final int TINT = R.color.hud_tint;
        public static final int DEFAULT_HUD_COLOR = R.color.hud_background;
        public static final int device_name_color = R.color.device_name;
        public static final int favoriteColor = R.color.favorite;
        public static final int nonFavoriteColor = R.color.not_favorite;
    }

    public static final class Dimens {
        public static final int tab_first = R.string.discovered_devices;
        public static final int tab_second = R.string.recent_devices;
        public static final int tab_third = R.string.favorite_devices;
        public static final int ICON_ERROR = R.drawable.ic_hud_error;
        public static final int ICON_SUCCESS = R.drawable.ic_hud_success;
        public static final int toolbar_icon_tablet = R.drawable.toolbar_icon_primary;
        public static final int toolbar_icon_phone = R.drawable.toolbar_icon_secondary;
    }

    public static final class Bools {
        public static final int is_tablet = R.bool.is_tablet;
        public static final int isTablet = is_tablet;
        public static final int isLargeScreen = is_tablet;
        public static final int wrap_tab_width = R.bool.wrap_tab_width;
    }

    public static final class Styles {
        public static final int StatusSuffixText = R.style.StatusSuffixText;
    }

    public static final class Drawables {
        public static final int toolbar_icon_tablet = R.drawable.toolbar_icon_primary;
        public static final int toolbar_icon = R.drawable.toolbar_icon_secondary;
        public static final int toolbarIconLarge = toolbar_icon_tablet;
        public static final int toolbarIconSmall = toolbar_icon;
        public static final int darkIcon = toolbar_icon_tablet;
        public static final int lightIcon = toolbar_icon;
    }
}
