package app;

/** Ids of the data-binding variables the layouts declare (one id space for app.BR and binding.BR). */
public class BR {
    public static final int _all = 0;
    public static final int aboutViewModel = 1;
    public static final int configurationViewModel = 2;
    public static final int device = 3;
    public static final int diagnosticsViewModel = 4;
    public static final int icon = 5;
    public static final int model = 6;
    public static final int privacyViewModel = 7;
    public static final int sessionDelegation = 8;
    public static final int sessionDelegationFirstLaunch = 9;
    public static final int sessionItem = 10;
    public static final int sessionRequestViewModel = 11;
    public static final int sessionViewModel = 12;
    public static final int termsAndConditionViewModel = 13;
    public static final int termsOfUseViewModel = 14;
    public static final int title = 15;
    public static final int userViewModel = 16;
    public static final int viewModel = 17;
    // the names the binding classes read for the variables above
    public static final int all = _all;
    public static final int actionState = sessionItem;
    public static final int editFieldViewModel = userViewModel;
    public static final int listViewModel = 18;
    public static final int mapViewModel = configurationViewModel;
    public static final int optionsViewModel = sessionDelegationFirstLaunch;
    public static final int radioOptionsViewModel = sessionDelegation;
    public static final int statusViewModel = 19;
    public static final int tabbedPageViewModel = 20;
    public static final int termsViewModel = termsAndConditionViewModel;
    public static final int toolbar = 21;
    public static final int toolbarPlainScreenViewModel = sessionRequestViewModel;
    public static final int webPageViewModel = termsOfUseViewModel;
    public static final int webViewModel = privacyViewModel;
}
