package com.galsario.m360;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an activity to the running {@link AppService} through its local binder and hands the
 * service out once connected.
 */
public class AppServiceConnector implements ServiceConnection {
    private final Activity activity;
    private AppService service;
    private boolean bound;

    public AppServiceConnector(Activity activity) {
        this.activity = activity;
        Intent intent = new Intent(activity, AppService.class).setAction(AppService.ACTION_BIND);
        bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public AppService getService() {
        return service;
    }

    public void unbind() {
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((AppService.LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
