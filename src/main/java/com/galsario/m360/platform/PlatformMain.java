package com.galsario.m360.platform;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import b.b.d.a.m;

public class PlatformMain extends m {

    private static final String TAG = "PlatformMain";

    public static void main(String[] args) {
        Log.d(TAG, "process main start");

        String packageName = args[0];
        String processName = packageName + ":platform";

        m application = new PlatformMain();
        application.run(packageName, processName, args);
    }

    @Override
    protected ApplicationInfo getApplicationInfo(String packageName) {
        ApplicationInfo info = super.getApplicationInfo(packageName);

        info.packageName = "android";
        info.className = PlatformApplication.class.getName();

        return info;
    }
}
