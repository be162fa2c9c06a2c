/*
 * Turns an inflated layout's root view into the binding object for that layout. layoutIds converts
 * a resource layout id into a local constant from 1 to 21. getDataBinder switches on that constant
 * and then checks the root view's tag string to choose the binding class. The container layout and
 * the session-control item each have a second tag for the sw600dp resource folder, and that tag
 * selects a different binding class. LayoutIdMap goes the other way, from tag string to resource
 * id, and BrIdNames turns binding variable ids into their names. collectDependencies adds the base
 * adapters mapper so the data-binding framework can consult it as well.
 */
package com.gardatix.airmediaui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActionPanelBindingImpl;
import app.databinding.CardButtonsBindingImpl;
import app.databinding.DeviceCardBindingImpl;
import app.databinding.EditFieldBindingImpl;
import app.databinding.EditPanelBinding;
import app.databinding.ButtonPanelBinding;
import app.databinding.ListLayoutBindingImpl;
import app.databinding.NavDrawerBindingImpl;
import app.databinding.NavFrameBindingImpl;
import app.databinding.OptionsBindingImpl;
import app.databinding.RadioOptionsBindingImpl;
import app.databinding.RecyclerScreenBindingImpl;
import app.databinding.ScreenBindingImpl;
import app.databinding.ScreenOneBindingImpl;
import app.databinding.ScreenTwoBindingImpl;
import app.databinding.StatusBinding;
import app.databinding.SwitchPanelBindingImpl;
import app.databinding.TabbedPageBindingImpl;
import app.databinding.ToolbarPlainBinding2;
import app.databinding.ToolbarPlainBindingImpl;
import app.databinding.ToolbarPlainScreenBinding;
import app.databinding.WebPageBindingImpl;
import app.databinding.WebViewPanelBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Despite lacking the LAYOUT_ prefix, this constant fills slot 18 of the same 1 to 21 sequence
     * and is used exactly like the others in layoutIds and the switch.
     */
    public static final int ITEM_SESSION_CONTROL = 18;
    public static final int LAYOUT_FRAGMENTABOUT = 1;
    public static final int LAYOUT_FRAGMENTCONFIGURATION = 2;
    public static final int LAYOUT_FRAGMENTCONNECT = 3;
    public static final int LAYOUT_FRAGMENTCONTAINER = 4;
    public static final int LAYOUT_FRAGMENTDEVICELIST = 5;
    public static final int LAYOUT_FRAGMENTDIAGNOSTICS = 6;
    public static final int LAYOUT_FRAGMENTPRESENTING = 7;
    public static final int LAYOUT_FRAGMENTPRIVACYSTATEMENT = 8;
    public static final int LAYOUT_FRAGMENTSEARCHRECEIVER = 9;
    public static final int LAYOUT_FRAGMENTSESSION = 10;
    public static final int LAYOUT_FRAGMENTSESSIONDELEGATION = 11;
    public static final int LAYOUT_FRAGMENTSESSIONDELEGATIONCONFIGURATION = 12;
    public static final int LAYOUT_FRAGMENTSESSIONREQUEST = 13;
    public static final int LAYOUT_FRAGMENTTERMSANDCONDITIONS = 14;
    public static final int LAYOUT_FRAGMENTTERMSOFUSE = 15;
    public static final int LAYOUT_FRAGMENTUSER = 16;
    public static final int LAYOUT_ITEMDEVICELIST = 17;
    public static final int LAYOUT_TOOLBARPLAIN = 19;
    public static final int LAYOUT_TOOLBARWITHOUTTITLE = 20;
    public static final int LAYOUT_VIEWCONNECTEMPTYLIST = 21;
    /**
     * SparseIntArray.get returns 0 for a missing key, so the constants start at 1 and 0 always
     * means "layout not handled here". The capacity of 21 matches the number of entries put below.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(21);

    static {
        // Keys are resource layout ids and values are the local constants above. Each layout
        // appears once here, even when it has an sw600dp variant, because both variants share one
        // resource id.
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_ABOUT, LAYOUT_FRAGMENTABOUT);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_CONFIGURATION, LAYOUT_FRAGMENTCONFIGURATION);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_CONNECT, LAYOUT_FRAGMENTCONNECT);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_CONTAINER, LAYOUT_FRAGMENTCONTAINER);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_DEVICE_LIST, LAYOUT_FRAGMENTDEVICELIST);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_DIAGNOSTICS, LAYOUT_FRAGMENTDIAGNOSTICS);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_PRESENTING, LAYOUT_FRAGMENTPRESENTING);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_PRIVACY_STATEMENT, LAYOUT_FRAGMENTPRIVACYSTATEMENT);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_SEARCH_RECEIVER, LAYOUT_FRAGMENTSEARCHRECEIVER);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_SESSION, LAYOUT_FRAGMENTSESSION);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_SESSION_DELEGATION, LAYOUT_FRAGMENTSESSIONDELEGATION);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_SESSION_DELEGATION_CONFIGURATION, LAYOUT_FRAGMENTSESSIONDELEGATIONCONFIGURATION);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_SESSION_REQUEST, LAYOUT_FRAGMENTSESSIONREQUEST);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_TERMS_AND_CONDITIONS, LAYOUT_FRAGMENTTERMSANDCONDITIONS);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_TERMS_OF_USE, LAYOUT_FRAGMENTTERMSOFUSE);
        layoutIds.put(AppResources.LayoutIds.FRAGMENT_USER, LAYOUT_FRAGMENTUSER);
        layoutIds.put(AppResources.LayoutIds.ITEM_DEVICE_LIST, LAYOUT_ITEMDEVICELIST);
        layoutIds.put(AppResources.LayoutIds.ITEM_SESSION_CONTROL, ITEM_SESSION_CONTROL);
        layoutIds.put(AppResources.LayoutIds.TOOLBAR_PLAIN, LAYOUT_TOOLBARPLAIN);
        layoutIds.put(AppResources.LayoutIds.TOOLBAR_WITHOUT_TITLE, LAYOUT_TOOLBARWITHOUTTITLE);
        layoutIds.put(AppResources.LayoutIds.VIEW_CONNECT_EMPTY_LIST, LAYOUT_VIEWCONNECTEMPTYLIST);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View view, int layoutId) {
        // An unknown layoutId yields 0 from layoutIds. The method then returns null without
        // touching the view, so a layout this mapper does not cover is not treated as an error
        // here.
        int tag = layoutIds.get(layoutId);
        if (tag <= 0) {
            return null;
        }
        // The root view's tag is a string naming the resource folder and layout, such as
        // "layout/fragment_about_0". A known layout whose view has no tag cannot be matched, so it
        // is rejected outright.
        Object viewTag = view.getTag();
        if (viewTag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case accepts only the tag string or strings listed for its layout and throws
        // IllegalArgumentException naming the received tag otherwise. Example: layoutId
        // FRAGMENT_ABOUT maps to 1, and a view tagged "layout/fragment_about_0" gives a
        // ScreenOneBindingImpl.
        switch (tag) {
            case LAYOUT_FRAGMENTABOUT:
                if ("layout/fragment_about_0".equals(viewTag)) {
                    return new ScreenOneBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTCONFIGURATION:
                if ("layout/fragment_configuration_0".equals(viewTag)) {
                    return new ScreenBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_configuration is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTCONNECT:
                if ("layout/fragment_connect_0".equals(viewTag)) {
                    return new TabbedPageBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_connect is invalid. Received: " + viewTag);
            // The container layout has two variants. Tag "layout/fragment_container_0" gives
            // NavFrameBindingImpl, while "layout-sw600dp/fragment_container_0", from the sw600dp
            // resource folder, gives NavDrawerBindingImpl. Callers therefore receive different
            // binding classes for the same layoutId, depending on which resource was inflated.
            case LAYOUT_FRAGMENTCONTAINER:
                if ("layout/fragment_container_0".equals(viewTag)) {
                    return new NavFrameBindingImpl(mapperComponent, view);
                }
                if ("layout-sw600dp/fragment_container_0".equals(viewTag)) {
                    return new NavDrawerBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_container is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTDEVICELIST:
                if ("layout/fragment_device_list_0".equals(viewTag)) {
                    return new RecyclerScreenBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_device_list is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTDIAGNOSTICS:
                if ("layout/fragment_diagnostics_0".equals(viewTag)) {
                    return new SwitchPanelBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_diagnostics is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTPRESENTING:
                if ("layout/fragment_presenting_0".equals(viewTag)) {
                    return new ButtonPanelBinding(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_presenting is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTPRIVACYSTATEMENT:
                if ("layout/fragment_privacy_statement_0".equals(viewTag)) {
                    return new WebViewPanelBinding(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_privacy_statement is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTSEARCHRECEIVER:
                if ("layout/fragment_search_receiver_0".equals(viewTag)) {
                    return new EditPanelBinding(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_search_receiver is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTSESSION:
                if ("layout/fragment_session_0".equals(viewTag)) {
                    return new ListLayoutBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_session is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTSESSIONDELEGATION:
                if ("layout/fragment_session_delegation_0".equals(viewTag)) {
                    return new OptionsBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_session_delegation is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTSESSIONDELEGATIONCONFIGURATION:
                if ("layout/fragment_session_delegation_configuration_0".equals(viewTag)) {
                    return new RadioOptionsBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_session_delegation_configuration is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTSESSIONREQUEST:
                if ("layout/fragment_session_request_0".equals(viewTag)) {
                    return new ToolbarPlainScreenBinding(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_session_request is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTTERMSANDCONDITIONS:
                if ("layout/fragment_terms_and_conditions_0".equals(viewTag)) {
                    return new ScreenTwoBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_terms_and_conditions is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTTERMSOFUSE:
                if ("layout/fragment_terms_of_use_0".equals(viewTag)) {
                    return new WebPageBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_terms_of_use is invalid. Received: " + viewTag);
            case LAYOUT_FRAGMENTUSER:
                if ("layout/fragment_user_0".equals(viewTag)) {
                    return new EditFieldBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_user is invalid. Received: " + viewTag);
            case LAYOUT_ITEMDEVICELIST:
                if ("layout/item_device_list_0".equals(viewTag)) {
                    return new DeviceCardBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_device_list is invalid. Received: " + viewTag);
            // Same two-variant rule as the container. The default folder yields
            // ActionPanelBindingImpl and the sw600dp folder yields CardButtonsBindingImpl.
            case ITEM_SESSION_CONTROL:
                if ("layout/item_session_control_0".equals(viewTag)) {
                    return new ActionPanelBindingImpl(mapperComponent, view);
                }
                if ("layout-sw600dp/item_session_control_0".equals(viewTag)) {
                    return new CardButtonsBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_session_control is invalid. Received: " + viewTag);
            case LAYOUT_TOOLBARPLAIN:
                if ("layout/toolbar_plain_0".equals(viewTag)) {
                    return new ToolbarPlainBindingImpl(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar_plain is invalid. Received: " + viewTag);
            case LAYOUT_TOOLBARWITHOUTTITLE:
                if ("layout/toolbar_without_title_0".equals(viewTag)) {
                    return new ToolbarPlainBinding2(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar_without_title is invalid. Received: " + viewTag);
            case LAYOUT_VIEWCONNECTEMPTYLIST:
                if ("layout/view_connect_empty_list_0".equals(viewTag)) {
                    return new StatusBinding(mapperComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_connect_empty_list is invalid. Received: " + viewTag);
            // Every value stored in layoutIds, 1 through 21, has a case above. This branch is
            // reached only if an entry is added to layoutIds without a matching case.
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View[] views, int layoutId) {
        // No layout here is bound from several root views, so this overload always returns null.
        // It still throws when the layout is known and the first view, the only one checked, has
        // no tag. A null or empty array returns null straight away.
        if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag, or any tag absent from LayoutIdMap, returns 0. For example,
        // "layout-sw600dp/fragment_container_0" returns the FRAGMENT_CONTAINER resource id, the
        // same as the default-folder tag.
        if (tag == null || (tmpVal = LayoutIdMap.tagToLayoutId.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id outside 0 to 17, so unknown ids produce null
        // rather than an exception.
        return BrIdNames.brIdToName.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Holds exactly one dependency, the base adapters mapper from androidx.databinding, so its
        // bindings are offered alongside this module's.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    public static class BrIdNames {
        /**
         * Indexed by binding variable id from 0 to 17, with a capacity of 18 to match. Id 0,
         * "_all", stands for every variable at once, and the rest are the variable names used by
         * the bound layouts.
         */
        public static final SparseArray<String> brIdToName = new SparseArray<>(18);

        static {
            BrIdNames.brIdToName.put(0, "_all");
            BrIdNames.brIdToName.put(1, "aboutViewModel");
            BrIdNames.brIdToName.put(2, "configurationViewModel");
            BrIdNames.brIdToName.put(3, "device");
            BrIdNames.brIdToName.put(4, "diagnosticsViewModel");
            BrIdNames.brIdToName.put(5, "icon");
            BrIdNames.brIdToName.put(6, "model");
            BrIdNames.brIdToName.put(7, "privacyViewModel");
            BrIdNames.brIdToName.put(8, "sessionDelegation");
            BrIdNames.brIdToName.put(9, "sessionDelegationFirstLaunch");
            BrIdNames.brIdToName.put(10, "sessionItem");
            BrIdNames.brIdToName.put(11, "sessionRequestViewModel");
            BrIdNames.brIdToName.put(12, "sessionViewModel");
            BrIdNames.brIdToName.put(13, "termsAndConditionViewModel");
            BrIdNames.brIdToName.put(14, "termsOfUseViewModel");
            BrIdNames.brIdToName.put(15, "title");
            BrIdNames.brIdToName.put(16, "userViewModel");
            BrIdNames.brIdToName.put(17, "viewModel");
        }
    }

    public static class LayoutIdMap {
        /**
         * Holds 23 tags but only 21 distinct resource ids. Each sw600dp tag maps to the same id as
         * its default-folder tag, so the values here match the key set of layoutIds.
         */
        public static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(23);

        static {
            LayoutIdMap.tagToLayoutId.put("layout/fragment_about_0", AppResources.LayoutIds.FRAGMENT_ABOUT);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_configuration_0", AppResources.LayoutIds.FRAGMENT_CONFIGURATION);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_connect_0", AppResources.LayoutIds.FRAGMENT_CONNECT);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_container_0", AppResources.LayoutIds.FRAGMENT_CONTAINER);
            LayoutIdMap.tagToLayoutId.put("layout-sw600dp/fragment_container_0", AppResources.LayoutIds.FRAGMENT_CONTAINER);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_device_list_0", AppResources.LayoutIds.FRAGMENT_DEVICE_LIST);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_diagnostics_0", AppResources.LayoutIds.FRAGMENT_DIAGNOSTICS);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_presenting_0", AppResources.LayoutIds.FRAGMENT_PRESENTING);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_privacy_statement_0", AppResources.LayoutIds.FRAGMENT_PRIVACY_STATEMENT);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_search_receiver_0", AppResources.LayoutIds.FRAGMENT_SEARCH_RECEIVER);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_session_0", AppResources.LayoutIds.FRAGMENT_SESSION);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_session_delegation_0", AppResources.LayoutIds.FRAGMENT_SESSION_DELEGATION);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_session_delegation_configuration_0", AppResources.LayoutIds.FRAGMENT_SESSION_DELEGATION_CONFIGURATION);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_session_request_0", AppResources.LayoutIds.FRAGMENT_SESSION_REQUEST);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_terms_and_conditions_0", AppResources.LayoutIds.FRAGMENT_TERMS_AND_CONDITIONS);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_terms_of_use_0", AppResources.LayoutIds.FRAGMENT_TERMS_OF_USE);
            LayoutIdMap.tagToLayoutId.put("layout/fragment_user_0", AppResources.LayoutIds.FRAGMENT_USER);
            LayoutIdMap.tagToLayoutId.put("layout/item_device_list_0", AppResources.LayoutIds.ITEM_DEVICE_LIST);
            LayoutIdMap.tagToLayoutId.put("layout/item_session_control_0", AppResources.LayoutIds.ITEM_SESSION_CONTROL);
            LayoutIdMap.tagToLayoutId.put("layout-sw600dp/item_session_control_0", AppResources.LayoutIds.ITEM_SESSION_CONTROL);
            LayoutIdMap.tagToLayoutId.put("layout/toolbar_plain_0", AppResources.LayoutIds.TOOLBAR_PLAIN);
            LayoutIdMap.tagToLayoutId.put("layout/toolbar_without_title_0", AppResources.LayoutIds.TOOLBAR_WITHOUT_TITLE);
            LayoutIdMap.tagToLayoutId.put("layout/view_connect_empty_list_0", AppResources.LayoutIds.VIEW_CONNECT_EMPTY_LIST);
        }
    }
}
