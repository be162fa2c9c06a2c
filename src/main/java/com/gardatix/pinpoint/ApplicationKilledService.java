/*
 * Foreground service that ends the whole process when the user removes the app's task. onCreate
 * puts the service in the foreground at once, on API 26 and later with a minimum-priority
 * notification in its own channel. onTaskRemoved then cancels both RenvoDex notifications posted
 * by Application, clears the preference file of the stored RenvoDex IP address, stops the service
 * and calls System.exit.
 */
package com.gardatix.pinpoint;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class ApplicationKilledService extends Service {

    public static final String TAG = ApplicationKilledService.class.getName();
    private RenvoDexManager mRenvoDexManager;
    /**
     * Binding clients receive this binder; getService returns the running service instance.
     */
    MyBinder mBinder = new MyBinder();//get binder object
    @Override
    public IBinder onBind(android.content.Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground start happens in onCreate; on API 26 and later a channel must exist before
        // its notification can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
        Log.d(TAG, "ApplicationKilledService Create call");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses Application's tag with both ids, removing the connection notification and the
        // timeout notification.
        nManager.cancel(Application.RENVODEX_NOTIFICATION_TAG_GARDATIX, Application.RENVODEX_NOTIFICATION_ID);
        nManager.cancel(Application.RENVODEX_NOTIFICATION_TAG_GARDATIX, Application.RENVODEX_NOTIFICATION_TIMEOUT_ID);
        clearStoreConnectedRenvoDexIPAddress();
        stopSelf();
        // Ends the process right after stopSelf, so the app stops completely instead of running
        // without its task.
        System.exit(0);
    }

    private void clearStoreConnectedRenvoDexIPAddress() {
        // clear() removes every key in this preference file, not only the address.
        SharedPreferences sharedPrefs = getSharedPreferences("RenvoDexIPAddressPref", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.clear();
        prefEditor.commit();
    }

    public class MyBinder extends Binder {
        ApplicationKilledService getService() {
            return ApplicationKilledService.this;
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        // Channel id is the title with spaces replaced by underscores; IMPORTANCE_NONE keeps the
        // ongoing notification from being shown.
        String NOTIFICATION_CHANNEL_ID = "Gardatix RenvoDex2".replace(" ","_");
        String channelName = "Gardatix RenvoDex2";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        final String title = getApplicationContext().getString(R.string.NOTIFICATION_TITLE_RENVODEX);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(title)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }
}
