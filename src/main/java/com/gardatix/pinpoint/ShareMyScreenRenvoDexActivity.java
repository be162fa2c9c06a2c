/*
 * Drives a device-discovery screen: it lists receiver endpoints from RenvoDexManager under three
 * tabs (discovered, recently used and favorites) and refreshes the discovered list on
 * pull-to-refresh or on resume. initView wires the list, the buttons and the tab listener, and
 * creates the multicast lock. onResume then either starts discovery or, while a presentation is
 * started and playing, freezes the list's refresh UI. Discovery finishes in a callback that
 * stores, sorts and shows the result for the checked tab. The shared flags refreshingDevices and
 * mRefreshDiscoveryDivesListFlag carry the state between these steps and the disconnect observer.
 * The multicast lock is taken on every resume and released in onDestroy.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;
import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.cards.ShareScreenCard;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Acts as the presenter, as the pull-to-refresh listener of mRenvoDexDevicesURLList, and as the
 * observer for RenvoDex disconnect events.
 */
public class ShareMyScreenRenvoDexActivity extends ShareMyScreenActivity implements RenvoDexPresenter,
        PullListView.PullListViewListener, RenvoDexObserver {

    private static final String TAG = ShareMyScreenRenvoDexActivity.class.getSimpleName();
    private ImageButton mShareMyScreenSettingBtn;
    private ImageButton mShareMyScreenCalendarBtn;
    private RenvoDexManager mRenvoDexManager;
    /**
     * Holds the browser-launch preference as read in initView; only that method uses it.
     */
    private boolean mBrowserLaunchFlag;
    /**
     * Set by onRefresh and cleared when a discovery result is shown on the discovered tab; while
     * true, the discovery observer shows a progress dialog.
     */
    private boolean mRefreshDiscoveryDivesListFlag = false;
    private RenvoDexDiscoveryObserver mRenvoDexDiscoveryObserver;
    private ArrayList<RenvoDexReceiverEndpoint> favoritesList;
    private WifiManager wifi;
    private WifiManager.MulticastLock multiCastLock;
    /**
     * True from the moment a discovery run is queued until its onComplete or onError fires; the
     * tab listener uses it to choose between showing and hiding the list header.
     */
    boolean refreshingDevices;
    /**
     * Nothing in this class starts this timer; onDestroy only cancels it when it is non-null.
     */
    Timer discoveryTimer;


    /**
     * Sets up the list and the buttons on top of the base view, takes the RenvoDex manager on API
     * 21+, and suppresses discovery UI when the screen was opened from a browser link or a
     * presentation is already playing.
     */
    @Override
    void initView() {

        // The tab listener below returns early unless historyFlag is true, so it is set before
        // super.initView builds the segment group.
        historyFlag = true;
        FileLog.i(TAG, "View Initialized");
        super.initView();
        mRenvoDexDiscoveryObserver = new RenvoDexDiscoveryObserver();
        // Paired with the unregister call in onDestroy; the observer reacts to updates through
        // update(boolean).
        register ( mRenvoDexDiscoveryObserver );
        //acquire multicast permission for discovery
        wifiMultiCastPermission();
        if (mRenvoDexDevicesURLList != null) {
            mRenvoDexDevicesURLList.setPullRefreshEnable(true);
            mRenvoDexDevicesURLList.setXListViewListener(this);
            mRenvoDexDevicesURLList.hideFooter(true);
            mRenvoDexDevicesURLList.setHeaderHintText(R.string.SEARCHING_FOR_DEVICES,
                    R.string.SEARCHING_FOR_DEVICES,
                    R.string.SEARCHING_FOR_DEVICES);
        }
        // Below API 21 mRenvoDexManager stays null, and initRenvoDexDiscovery checks for that
        // before it does any work.
        if (Build.VERSION.SDK_INT >= 21) {
            mRenvoDexManager = RenvoDexManager.getInstance();
            mRenvoDexManager.initializeRenvoDexSender(this);
        }

        if (!Application.getInstance().previouslyLoggedIn()) {

            historyFlag = true;
            if (Build.VERSION.SDK_INT >= 21) {
                //showing header when opening app.
                showHeader(false);
                // The browser flag works as a one-shot: once it is read as true it is written back
                // as false, so only the first initView after a browser launch takes this branch.
                mBrowserLaunchFlag=getBrowserLaunchFlag();
                if(mBrowserLaunchFlag) {
                    //set var false when open application from url
                    setBrowserLaunchFlag(false);
                    hideHeaderUI(true);
                    FileLog.v(TAG, "Launch from browser ");
                    FileLog.v(TAG,"Presentation is going on,no need DiscoveryDevices");
                } else {
                    // While a presentation is started and playing, the list's pull refresh and
                    // loading indicators are switched off, so a pull cannot start a new discovery.
                    if(mRenvoDexManager.isServiceStarted() && mRenvoDexManager.isServicePlaying()){
                        FileLog.v(TAG, "Presentation is going on,no need DiscoveryDevices");
                        mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                        mRenvoDexDevicesURLList.hideFooter(true);
                        hideHeaderUI(false);
                        mRenvoDexDevicesURLList.stopLoadMore();
                        mRenvoDexDevicesURLList.stopRefresh();

                    }
                }
            }
        }


        mShareMyScreenSettingBtn = findViewById(R.id.settings_button);
        mShareMyScreenCalendarBtn = findViewById(R.id.calendar_button);
        if (null != mShareMyScreenBackBtn) {
            mShareMyScreenBackBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (null != mShareMyScreenSettingBtn) {
            mShareMyScreenSettingBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent settingsIntent = new Intent(
                            v.getContext(),
                            SettingsRenvoDexActivity.class);
                    startActivity(settingsIntent);
                    slideInTransition();
                }
            });
        }

        if (null != mShareMyScreenCalendarBtn) {
            mShareMyScreenCalendarBtn.setVisibility(View.GONE);
        }

        // Swaps the adapter on each tab change; only the discovered tab keeps the header visible
        // while a discovery run is still going.
        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!historyFlag)
                    return;

                if (checkedId == R.id.discovered_devices_btn) {
                    setAdapter(mDiscoveredEndpointsList);
                    // If discovery is still running, the header stays shown with its searching
                    // hint; otherwise it is collapsed.
                    if (!refreshingDevices)
                        hideHeaderUI(true);
                    else
                        showHeader(true);
                    mRenvoDexDevicesURLList.setPullRefreshEnable(true);
                } else if (checkedId == R.id.recently_used_devices_btn) {
                    setAdapter(mRecentEndpointsList);
                    hideHeaderUI(true);
                    mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                } else if (checkedId == R.id.favorite_devices_btn) {
                    // Favorites are fetched again on each switch, so changes made elsewhere appear
                    // without a new discovery run.
                    favoritesList = getFavoritesArrayList();
                    setAdapter(favoritesList);
                    hideHeaderUI(true);
                    mRenvoDexDevicesURLList.setPullRefreshEnable(true);
                }
            }
        });
    }

    /**
     * On each resume it prompts for terms and conditions if they are not yet accepted, chooses
     * between discovery and a frozen list, and acquires the multicast lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.v(TAG, "onResume");
        SharedPreferences sharedpreferences = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        boolean isAgreedTC = sharedpreferences.getBoolean("AgreedToTermsAndConditions", false);
        if (!isAgreedTC) {
            FileLog.i(TAG, "Showing Terms and Conditions View");
            // The terms screen is started on top of this one, but the rest of onResume still runs,
            // so discovery can begin before the user agrees.
            startActivity(new Intent(this, TermsAndConditionsActivity.class));
        }

        // This is the same check used in initView and onRefresh: an active, playing presentation
        // skips discovery entirely.
        if(mRenvoDexManager.isServiceStarted() && mRenvoDexManager.isServicePlaying()){
            FileLog.v(TAG,"onResume::: Presentation is going on,no need DiscoveryDevices");
            if (mRenvoDexDevicesURLList != null) {
                hideHeaderUI(false);
                mRenvoDexDevicesURLList.stopLoadMore();
                mRenvoDexDevicesURLList.stopRefresh();
                mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                mRenvoDexDevicesURLList.hideFooter(true);
            }

        } else {
            FileLog.v(TAG," onResume::: DiscoveryDevices Start");
            initRenvoDexDiscovery();
        }

        // Because the lock is not reference counted, acquiring it on every resume does not stack,
        // and the single release in onDestroy is enough.
        multiCastLock.acquire();

    }

    /**
     * Replaces the title with a custom view whose layout depends on whether the user previously
     * logged in.
     */
    @Override
    void setupShareMyScreenActionBar() {
        super.setupShareMyScreenActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setTitle("");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // inflate your custom action bar
        View actionBarLayout;
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Application.getInstance().previouslyLoggedIn())
            actionBarLayout = inflater.inflate(
                    R.layout.share_my_screen_action_bar, null);
        else
            actionBarLayout = inflater.inflate(
                    R.layout.share_my_screen_renvodex_action_bar, null);

        // set your custom action bar view
        actionBar.setCustomView(actionBarLayout);
    }

    /**
     * Plays the slide-out transition before delegating and then calls finish explicitly, so the
     * activity closes even if the superclass does not finish it.
     */
    @Override
    public void onBackPressed() {
        slideOutTransition();
        super.onBackPressed();
        FileLog.i(TAG, "onBackPressed");
        finish();
    }

    /**
     * Cancels the timer if one exists, detaches the discovery observer and releases the multicast
     * lock taken in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( discoveryTimer != null)
            discoveryTimer.cancel();
        FileLog.i(TAG, "onDestroy");
        if(mRenvoDexDiscoveryObserver != null) {
            unregister ( mRenvoDexDiscoveryObserver );
        }

        //Release multicast permission for discovery
        multiCastLock.release();
    }

    /**
     * Runs a discovery pass: it marks refreshingDevices, asks the manager for receivers through
     * nested Application.executeOn calls (3, then 2), and handles the result back through
     * executeOn(3). It does nothing below API 21 or without a manager, and shows a toast when
     * Wi-Fi is not connected.
     */
    public void initRenvoDexDiscovery() {
        FileLog.i(TAG, "Initializing RenvoDex Discovery");
        if (Build.VERSION.SDK_INT >= 21) {
            // checkWIFIConnection gates the whole run; without Wi-Fi only the toast is shown and
            // refreshingDevices stays unchanged.
            if (mRenvoDexManager != null && mCheckWifiConnection.checkWIFIConnection()) {
                Application.executeOn(3, new ICBlock() {
                    public void run() {
                        // Set inside the first queued block, so a tab switch that happens just
                        // before this block runs still sees the old value.
                        refreshingDevices = true;
                        Application.executeOn(2, new ICBlock() {
                            public void run() {
                                mRenvoDexManager
                                        .discoverReceivers(new ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
                                            public void onComplete(
                                                    RenvoDexSender beginSender,
                                                    List<RenvoDexReceiverEndpoint> result) {
                                                FileLog.i(TAG,
                                                        "Discovered Receivers");
                                                refreshingDevices = false;
                                                // The callback's list replaces the previous
                                                // discovered list outright; nothing from earlier
                                                // runs is merged in.
                                                mDiscoveredEndpointsList = result;
                                                FileLog.i(TAG,"mDiscoveredEndpointsList ::::" + result.toArray().length);
                                                FileLog.i(TAG,"mDiscoveredDeviceList" + result.toArray().length);

                                                // Sorting happens before the list is handed to the
                                                // UI block, so every tab and the share card see the
                                                // same order.
                                                sortReceivers(mDiscoveredEndpointsList);
                                                Application
                                                        .executeOn(
                                                                3,
                                                                new ICBlock() {
                                                                    public void run() {
                                                                        // Only the tab that is currently checked gets its
                                                                        // adapter refreshed. If no tab is checked, the
                                                                        // adapter is cleared and the list hidden.
                                                                        if (mDisCoveredDevicesBtn
                                                                                .isChecked()) {
                                                                            FileLog.i(TAG,"initRenvoDexDiscovery+setAdapter");
                                                                            setAdapter(mDiscoveredEndpointsList);
                                                                            // Clearing the flag here ends the pull-to-refresh
                                                                            // cycle that onRefresh started, so later observer
                                                                            // updates no longer show the progress dialog.
                                                                            mRefreshDiscoveryDivesListFlag=false;

                                                                            if (mRenvoDexDevicesURLList != null) {
                                                                                hideHeaderUI(false);
                                                                                mRenvoDexDevicesURLList.stopLoadMore();
                                                                                mRenvoDexDevicesURLList.stopRefresh();
                                                                            }
                                                                        } else if (mFavoritesBtn
                                                                                .isChecked()) {
                                                                            favoritesList = getFavoritesArrayList();
                                                                            if (favoritesList != null) {
                                                                                setAdapter(favoritesList);
                                                                                hideHeaderUI(true);
                                                                                mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                                                                            }
                                                                        } else if (mRecentlyUsedDevicesBtn
                                                                                .isChecked()) {
                                                                            if (mRecentEndpointsList != null) {
                                                                                setAdapter(mRecentEndpointsList);
                                                                                hideHeaderUI(true);
                                                                                mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                                                                            }
                                                                        } else {
                                                                            setAdapter(null);
                                                                            hideHeaderUI(true);
                                                                            mRenvoDexDevicesURLList.setVisibility(View.INVISIBLE);
                                                                        }
                                                                        // An empty discovery result brings up the keyboard,
                                                                        // for example 0 receivers leads to showKeyboard and
                                                                        // 3 receivers leads to hideKeyboard.
                                                                        if (mDiscoveredEndpointsList.size() == 0) {
                                                                            showKeyboard();
                                                                        } else {
                                                                            hideKeyboard();
                                                                        }


                                                                        // Pushes the new receivers to the share card only if
                                                                        // it already exists, since getInstance(null) is
                                                                        // called without a context.
                                                                        if (ShareScreenCard
                                                                                .IsCardCreated()) {
                                                                            ShareScreenCard
                                                                                    .getInstance(
                                                                                            null)
                                                                                    .setmRenvoDexReceivers(
                                                                                            mDiscoveredEndpointsList);
                                                                        }
                                                                    }
                                                                });

                                            }

                                            // A failed discovery resets refreshingDevices and
                                            // stops the list's refresh and load indicators, but
                                            // keeps the previous discovered list.
                                            public void onError(
                                                    RenvoDexSender beginSender,
                                                    String errorModule,
                                                    int errorCode,
                                                    String errorMessage) {
                                                FileLog.i(TAG,
                                                        "Discovering devices "
                                                                + "Error Module: "
                                                                + errorModule
                                                                + " Error message: "
                                                                + errorMessage
                                                                + " Error code: "
                                                                + errorCode);
                                                refreshingDevices = false;
                                                if (mRenvoDexDevicesURLList != null) {
                                                    hideHeaderUI(false);
                                                    mRenvoDexDevicesURLList.stopLoadMore();
                                                    mRenvoDexDevicesURLList.stopRefresh();
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
            } else
                Toast.makeText(getApplicationContext(), "Please enable WIFI connection", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Moves the header to position 1 only when BookMeetingCard has no available rooms or is still
     * searching; load chooses 0 or null as the second argument to moveHeader.
     */
    private void showHeader(boolean load) {
        if (mRenvoDexDevicesURLList != null) {
            boolean dataready = (BookMeetingCard.getInstance(null).getAvailableRooms().size()==0 ||BookMeetingCard.getInstance(null).isBusySearching());
            if(dataready) {
                if (load)
                    mRenvoDexDevicesURLList.moveHeader(1,
                            0);
                else
                    mRenvoDexDevicesURLList.moveHeader(1,
                            null);
                mRenvoDexDevicesURLList.setPullRefreshEnable(true);
            }
        }

    }

    /**
     * Moves the header to position 0 unless BookMeetingCard is busy searching, in which case the
     * header is left as it is.
     */
    private void hideHeaderUI(boolean load) {
        if (mRenvoDexDevicesURLList != null) {
            boolean dataready = (BookMeetingCard.getInstance(null).isBusySearching());
            if (!dataready) {
                if (load)
                    mRenvoDexDevicesURLList.moveHeader(0,
                            0);
                else
                    mRenvoDexDevicesURLList.moveHeader(0,
                            null);

                mRenvoDexDevicesURLList.setPullRefreshEnable(true);
            }
        }
    }



    /**
     * Pull-to-refresh handler: it sets the refresh flag first, so the discovery observer can show
     * progress, then repeats the presentation check used by onResume.
     */
    @Override
    public void onRefresh() {
        FileLog.i(TAG,"onRefresh called :::");
        mRefreshDiscoveryDivesListFlag=true;
        if(mRenvoDexManager.isServiceStarted() && mRenvoDexManager.isServicePlaying()){
            FileLog.v(TAG,"onRefresh::: Presentation is going on,no need DiscoveryDevices");
            if (mRenvoDexDevicesURLList != null) {
                hideHeaderUI(false);
                mRenvoDexDevicesURLList.stopLoadMore();
                mRenvoDexDevicesURLList.stopRefresh();
                mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                mRenvoDexDevicesURLList.hideFooter(true);
            }

        } else {
            FileLog.v(TAG," onRefresh::: DiscoveryDevices Start");
            initRenvoDexDiscovery();
        }
    }

    /**
     * Left empty; the footer is hidden in initView, so load-more is not offered.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Shows a blocking "please wait" dialog when the observed value is true during a user-started
     * refresh.
     */
    class RenvoDexDiscoveryObserver implements RenvoDexDisconnectObserver {
        @Override
        public void update(boolean value) {
            FileLog.v(TAG,"RenvoDexDiscoveryObserver update Value :::"+value);
            // Both conditions must hold; an update with value true and no pending pull refresh
            // only gets logged.
            if(value & mRefreshDiscoveryDivesListFlag) {
                Application.executeOn(3, new ICBlock() {

                    @Override
                    public void run() {
                        progressHUD.showLoadingWithStatus(getResources().getString(
                                R.string.PLEASE_WAIT), -1,
                                ShareMyScreenRenvoDexActivity.this,
                                null, false);
                    }
                });
            }
        }
    }

    /**
     * Reads the one-shot browser-launch marker and defaults to false when it has never been
     * written.
     */
    private boolean getBrowserLaunchFlag() {
        SharedPreferences sharedpreferences = getSharedPreferences(
                "BrowserURL", Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("BrowserSchemaFlag", false);
    }

    /**
     * Uses commit, which writes synchronously, so a read made right afterwards in the same process
     * sees the new value.
     */
    private void setBrowserLaunchFlag(boolean state) {
        SharedPreferences sharedpreferences = getSharedPreferences(
                "BrowserURL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("BrowserSchemaFlag", state);
        editor.commit();
    }

    /**
     * Multicast discovery needs a multicast lock on Android.
     */
    public void  wifiMultiCastPermission() {
        // The WifiManager comes from the application context, and the lock is stored in a field
        // for onResume and onDestroy.
        wifi = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);


        multiCastLock = wifi.createMulticastLock("multicastLock");
        // acquired on every resume but released once on destroy, so not reference counted
        multiCastLock.setReferenceCounted(false);
    }
    /**
     * Called when RenvoDex receives a disconnect event.
     */
    @Override
    public boolean isDisconnectFromRenvoDex(boolean disconnectValue) {
        // On a disconnect it turns pull refresh back on and reattaches this activity as the list
        // listener. It always passes false to the superclass and returns that call's result.
        if(disconnectValue) {
            mRenvoDexDevicesURLList.setPullRefreshEnable(true);
            mRenvoDexDevicesURLList.setXListViewListener(this);
            mRenvoDexDevicesURLList.hideFooter(true);
        }
        return super.isDisconnectFromRenvoDex(false);
    }


    /**
     * Removes duplicates in place, keeping the first occurrence and the original order, and
     * returns the same list object. For example [A, B, A, C] becomes [A, B, C], judged by the
     * endpoints' equals and hashCode.
     */
    public List<RenvoDexReceiverEndpoint> removeDuplicateItemFromList(List<RenvoDexReceiverEndpoint> list){
        Set<RenvoDexReceiverEndpoint> set = new LinkedHashSet<RenvoDexReceiverEndpoint>(list);
        list.clear();
        list.addAll(set);
        return list;
    }

}
