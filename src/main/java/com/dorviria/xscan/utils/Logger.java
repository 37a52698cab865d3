/*
 * Logs under one fixed tag and times code sections. Each message goes to logcat and to LogProxy; e
 * always logs, while d and stack traces need the DEBUG flag. mark stores the current time under a
 * label and check later reports the elapsed milliseconds for it, so mark must run first for the
 * same label.
 */
package com.dorviria.xscan.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import java.util.HashMap;
import java.util.Map;

public class Logger implements KeepPublicInterface{

    public static boolean DEBUG = false;

    private static final String TAG_DEFAULT = "MOMOPreview_scanner";
    private static volatile Map<String, Long> sPointMap;


    public static void e(Object... msg) {
        String str = appendStr(msg);
        Log.e(TAG_DEFAULT, str);
        LogProxy.log(TAG_DEFAULT, str);
    }

    public static void printStakeTrace(Throwable e) {
        if (DEBUG && e!=null) {
            e.printStackTrace();
        }
    }

    public static void d(Object... msg) {
        if (DEBUG) {
            String str = appendStr(msg);
            Log.d(TAG_DEFAULT, str);
            LogProxy.log(TAG_DEFAULT, str);
        }
    }


    /**
     * Each part is followed by a space and null items print as null, so e("a", 1, null) logs "a 1
     * null ".
     */
    private static String appendStr(Object... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg == null) return "null ";
        for (Object o : msg) {
            sb.append(o == null ? "null" : o.toString()).append(" ");
        }
        return sb.toString();
    }

    /**
     * Records only while DEBUG is on; marking the same label again replaces its start time.
     */
    public static void mark(String mark) {
        if (DEBUG) {
            if (sPointMap == null) {
                sPointMap = new HashMap<String, Long>();
            }

            if (TextUtils.isEmpty(mark)) {
                throw new IllegalArgumentException("mark should not be null");
            }

            long currentTimeMillis = System.currentTimeMillis();
            sPointMap.put(mark, currentTimeMillis);
        }
    }

    /**
     * Throws if nothing was marked yet or the label is empty, and a label never marked fails when
     * lastMarkTime is unboxed. Returns 0 when DEBUG is off.
     */
    public static long check(String mark) {
        if (DEBUG) {
            if (sPointMap == null) {
                throw new IllegalArgumentException("please mark point first");
            }
            if (TextUtils.isEmpty(mark)) {
                throw new IllegalArgumentException("mark should not be null");
            }
            Long lastMarkTime = sPointMap.get(mark);
            e("time consume with mark_" + mark + "===> " + (System.currentTimeMillis() - lastMarkTime) + " mm");
            return (System.currentTimeMillis() - lastMarkTime);
        }
        return 0;
    }

}
