package com.galsario.m360.platform;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.galsario.streamer.subprocess.SubprocessStarter;

public class PlatformMain extends SubprocessStarter {

    private static final String TAG = "PlatformMain";

    public static void main(String[] args) throws Throwable {
        Log.d(TAG, "process main start");

        String packageName = args[0];
        String processName = packageName + ":platform";

        SubprocessStarter application = new PlatformMain();
        application.run(packageName, processName, args);
    }

    @Override
    public ApplicationInfo getAppInfo(String packageName) throws Throwable {
        ApplicationInfo info = super.getAppInfo(packageName);

        info.packageName = "android";
        info.className = PlatformApplication.class.getName();

        return info;
    }
}
