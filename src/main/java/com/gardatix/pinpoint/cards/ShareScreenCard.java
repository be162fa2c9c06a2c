/*
 * Keeps one shared card that lists receiver endpoints found through RenvoDexManager, and remembers
 * the card's settings and position. The constructor restores the flipped state from the
 * application-wide mFlippedCards map, reads saved preferences, and starts discovery. Discovery
 * renders the card once, asks the manager for receivers, sorts the returned list, marks
 * isDeviceListRetrieved and renders again. Changes to expanded, assignedOrder and userSwipedCard
 * arrive through onVariableChanged and are written to preferences or to mFlippedCards. Discovery
 * runs only on API level 21 and above, the same condition under which the manager reference is
 * set.
 */
package com.gardatix.pinpoint.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.utilities.delegates.ObserverResult;
import com.gardatix.pinpoint.RenvoDexManager;
import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareScreenCard extends Card implements Card.VariableChangeListener {

    private final static String TAG = ShareScreenCard.class.getSimpleName();

    /**
     * Single shared card, set by getInstance and cleared by destroy so that a later getInstance
     * builds a fresh one.
     */
    private static ShareScreenCard instance = null;

    /**
     * The constructor sets all these flags false, then loadCardSettings replaces the settings
     * flags with stored values whenever a card manager is present.
     */
    public Boolean fifteenMinutesSetting;
    public Boolean tenMinutesSetting;
    public Boolean fiveMinutesSetting;
    public Boolean keepHistoryOfDeviceSetting;
    /**
     * False while a discovery request is outstanding and set true on either success or error, so
     * true means only that the last request finished, not that any devices were found.
     */
    public Boolean isDeviceListRetrieved;

    /**
     * Set only on API 21 and above; initRenvoDexDiscovery checks the same level before using it,
     * so it is not dereferenced while null.
     */
    private RenvoDexManager mRenvoDexManager;
    /**
     * Starts empty and is replaced wholesale by the list the discovery callback delivers, which is
     * then sorted in place.
     */
    public List<RenvoDexReceiverEndpoint> mRenvoDexReceivers;

    // number of 60dp rows that fit on screen, minus two
    int pageSize;

    /**
     * Synchronized so that concurrent first calls create only one card; later calls ignore the
     * passed manager and return the existing card.
     */
    public static synchronized ShareScreenCard getInstance(CardsManager cardsManager) {
        if(instance == null)
            instance = new ShareScreenCard(cardsManager);
        return instance;
    }

    public static boolean IsCardCreated() {
        return instance != null;
    }

    public ShareScreenCard(CardsManager cardsManager) {
        super(cardsManager);

        dismissable = true;
        this.priority = 1;
        this.id = 1;
        fifteenMinutesSetting = false;
        tenMinutesSetting = false;
        fiveMinutesSetting = false;
        keepHistoryOfDeviceSetting = false;
        isDeviceListRetrieved = false;

        if (Build.VERSION.SDK_INT >= 21)
            this.mRenvoDexManager = RenvoDexManager.getInstance();

        this.mRenvoDexReceivers = new ArrayList<RenvoDexReceiverEndpoint>();

        if(Application.getInstance().mFlippedCards.containsKey(this.getCardFlipKey()))
            this.expanded = true;
        else
            this.expanded = false;
        this.addChangeListener("expanded", this);
        this.addChangeListener("assignedOrder", this);
        this.addChangeListener("userSwipedCard", this);

        // Integer division truncates: on a 1920px-tall screen where 60dp is 180px this gives 1920
        // / 180 = 10, minus 2 = 8 rows.
        pageSize = (UIUtils.getScreenSize(cardsManager.mContext).y / UIUtils.dpToPx(60, cardsManager.mContext)) - 2;
        loadCardSettings();
        // Runs last, after the listeners and settings are in place, because its first step may
        // render this card.
        initRenvoDexDiscovery();
    }

    /**
     * Removes the listeners and clears the singleton, so IsCardCreated returns false until
     * getInstance is called again.
     */
    public void destroy() {
        this.release();
        instance = null;
        FileLog.d(TAG, "ShareScreenCard destroy called");
    }

    @Override
    public void release() {
        // Mirrors the three registrations made in the constructor.
        this.removeChangeListener("expanded");
        this.removeChangeListener("assignedOrder");
        this.removeChangeListener("userSwipedCard");
    }


    @Override
    public void loadCardSettings() {
        if(this.mCardManager != null) {
            // Without a manager nothing is read and the constructor's values remain. Stored
            // defaults are order 10000, fifteen minutes on, history on, and ten and five minutes
            // off.
            SharedPreferences sharedPreferences = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            assignedOrder = sharedPreferences.getInt("Share_Screen_Card_Assigned_Order", 10000);
            FileLog.d(TAG, "Share Screen Card assigned order : " + assignedOrder);
            fifteenMinutesSetting = sharedPreferences.getBoolean("Share_Screen_Card_Fifteen_Min", true);
            tenMinutesSetting = sharedPreferences.getBoolean("Share_Screen_Card_Ten_Min", false);
            fiveMinutesSetting = sharedPreferences.getBoolean("Share_Screen_Card_Five_Min", false);
            keepHistoryOfDeviceSetting = sharedPreferences.getBoolean("Share_Screen_Card_Keep_History", true);
        }
    }

    @Override
    public void saveCardSettingsAndExecuteChanges() {
        if(this.mCardManager != null) {
            SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Share_Screen_Card_Fifteen_Min", fifteenMinutesSetting);
            editor.putBoolean("Share_Screen_Card_Ten_Min", tenMinutesSetting);
            editor.putBoolean("Share_Screen_Card_Five_Min", fiveMinutesSetting);
            editor.putBoolean("Share_Screen_Card_Keep_History", keepHistoryOfDeviceSetting);
            // Turning history off wipes every entry in the separate Share_My_Screen_Preferences
            // file, not just one key, and that wipe is committed before the main settings.
            if (!this.keepHistoryOfDeviceSetting) {
                SharedPreferences.Editor profileStorageEditor = this.mCardManager.mContext.getSharedPreferences("Share_My_Screen_Preferences", Context.MODE_PRIVATE).edit();
                profileStorageEditor.clear();
                profileStorageEditor.commit();
            }
            editor.commit();
        }
    }

    /**
     * Presence of the key in mFlippedCards marks the card flipped; the stored value is always
     * true, and unflipping removes the key.
     */
    public void setCardFlipped(boolean flipped) {
        if (flipped) {
            Application.getInstance().mFlippedCards.put(this.getCardFlipKey(), true);
        } else {
            Application.getInstance().mFlippedCards.remove(this.getCardFlipKey());
        }
    }

    @Override
    public void onVariableChanged(String name, Object object, Object param) {
        // Only here is assignedOrder persisted; saveCardSettingsAndExecuteChanges does not write
        // it.
        if(object == this && StringUtils.compareStrings(name, "assignedOrder")) {
            if(this.mCardManager != null) {
                SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
                editor.putInt("Share_Screen_Card_Assigned_Order", assignedOrder);
                editor.commit();
            }
        }
        // param is unboxed, so it must be a non-null Boolean. A swipe both unflips the card and
        // records a dismissed flag under the same string that getCardFlipKey uses as the
        // mFlippedCards key.
        if (object == this && StringUtils.compareStrings(name, "userSwipedCard") && (Boolean)param == true) {
            setCardFlipped(false);
            if(this.mCardManager != null) {
                SharedPreferences.Editor editor = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Share_Screen_Card_Manually_Dismissed", true);
                editor.commit();
            }
        }
        // Keeps mFlippedCards in step with expanded, which the constructor reads back when a card
        // is built later.
        if (object == this && StringUtils.compareStrings(name, "expanded"))
            setCardFlipped((Boolean)param);
    }

    public void initRenvoDexDiscovery() {

        if(Build.VERSION.SDK_INT >= 21) {
            // Reset first so that a render during the request sees the list as pending.
            isDeviceListRetrieved = false;
            // The first block renders the current state unless the user swiped the card away, then
            // schedules the discovery call through executeOn with 2. Both callbacks hop back
            // through executeOn with 3 before rendering again.
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    if (!ShareScreenCard.this.userSwipedCard)
                        ShareScreenCard.this.mCardManager.renderCard(ShareScreenCard.this);
                    Application.executeOn(2, new ICBlock() {
                        @Override
                        public void run() {
                            ShareScreenCard.this.mRenvoDexManager.discoverReceivers(new ObserverResult<RenvoDexSender, List<RenvoDexReceiverEndpoint>>() {
                                @Override
                                public void onComplete(RenvoDexSender sender, final List<RenvoDexReceiverEndpoint> result) {
                                    // The sender's own list object is kept and then sorted in
                                    // place, so it must be mutable.
                                    ShareScreenCard.this.mRenvoDexReceivers = result;

                                    // devices with a hostname sort after those without; otherwise by hostname, then by address octets
                                    Collections.sort(ShareScreenCard.this.mRenvoDexReceivers, new Comparator<RenvoDexReceiverEndpoint>() {
                                        @Override
                                        public int compare(RenvoDexReceiverEndpoint device1, RenvoDexReceiverEndpoint device2) {
                                            boolean first = device1.hostname() != null && device1.hostname().length() > 0;
                                            boolean second = device2.hostname() != null && device2.hostname().length() > 0;

                                            if (first && second) {
                                                return device1.hostname().compareTo(device2.hostname());
                                            } else if (first && !second) {
                                                return 1;
                                            } else if (!first && second) {
                                                return -1;
                                            }
                                            String[] s1 = device1.address().split("\\.");
                                            String[] s2 = device2.address().split("\\.");
                                            for (int i = 0; i < Math.min(s1.length, s2.length); i++) {
                                                Long i1 = Long.parseLong(s1[i]);
                                                Long i2 = Long.parseLong(s2[i]);
                                                int c = i1.compareTo(i2);
                                                if (c != 0)
                                                    return c;
                                            }
                                            return s1.length - s2.length;
                                        }
                                    });

                                    // Set before the render and the local broadcast, so both
                                    // observe the finished, sorted list with the flag already
                                    // true.
                                    ShareScreenCard.this.isDeviceListRetrieved = true;
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            if (!ShareScreenCard.this.userSwipedCard)
                                                ShareScreenCard.this.mCardManager.renderCard(ShareScreenCard.this);
                                            Intent intent = new Intent("discoveredNewDevicesNotification");
                                            //Send it with the local broadcast manager
                                            LocalBroadcastManager.getInstance(ShareScreenCard.this.mCardManager.mContext).sendBroadcast(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onError(RenvoDexSender sender, String module, final int code, final String message) {
                                    // On error the previous receiver list is kept and the flag
                                    // still becomes true. No broadcast is sent; only the card is
                                    // re-rendered.
                                    FileLog.i(TAG, "Discovering devices Error" + " Module: "+ module + " Error message: " + message + " Error code: " + code);
                                    ShareScreenCard.this.isDeviceListRetrieved = true;
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            if (!ShareScreenCard.this.userSwipedCard)
                                                ShareScreenCard.this.mCardManager.renderCard(ShareScreenCard.this);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public void setmRenvoDexReceivers(List<RenvoDexReceiverEndpoint> mRenvoDexReceivers) {
        this.mRenvoDexReceivers = mRenvoDexReceivers;
    }

    /**
     * Constant key, also written as a boolean preference when the user swipes the card away.
     */
    public String getCardFlipKey() {
        return "Share_Screen_Card_Manually_Dismissed";
    }
}
