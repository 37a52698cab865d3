package com.dorviria.xscan.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Holds the application context for the SDK's static helpers. MNScanner.init sets it.
 */
public class MAppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getCurrentProcessName() {
        if (sContext == null) return null;
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return null;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }
}
