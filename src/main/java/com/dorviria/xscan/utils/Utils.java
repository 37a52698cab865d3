/*
 * Static helpers for device details, closing resources, Base64 and date text, and converting
 * between arrays, lists, strings and JSON arrays. The only state is the device id cached in sIMEI,
 * which getDeviceId fills when asked. toIArray and toFArray read the bracketed, comma-separated
 * text that the toString overloads produce through Arrays.toString, so values round-trip; a null
 * array prints as "null", which the parsers turn back into null. Several helpers return an empty
 * string, array or list for null or empty input, while the parsers return null.
 */
package com.dorviria.xscan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils implements KeepPublicInterface {
    private static String sIMEI = "";

    public static String getPhoneModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static int getSdkVersion() {
        return MAppContext.getSdkVersion();
    }

    /**
     * 获取应用程序版本名称信息
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the package is not found; appending "" turns a null versionName into the
        // text "null".
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The result is cached in sIMEI. The telephony id is read only with READ_PHONE_STATE granted;
     * otherwise, or when it is empty or refused, ANDROID_ID is used. Never returns null. An empty
     * result is retried on the next call.
     */
    public static String getDeviceId() {
        // Skipped once a non-empty id is cached, so later calls do no lookup.
        if (TextUtils.isEmpty(sIMEI)) {
            TelephonyManager telephonyManager = (TelephonyManager) MAppContext.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service sIMEI stays empty and the ANDROID_ID step below runs.
            if (telephonyManager != null) {
                if (ActivityCompat.checkSelfPermission(MAppContext.getContext(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    sIMEI = "";
                } else {
                    try {
                        sIMEI = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        // Android 10 and later refuse the id to ordinary apps.
                        sIMEI = "";
                    }
                }
            }
        }
        if (TextUtils.isEmpty(sIMEI)) {
            try {
                sIMEI = Settings.Secure.getString(MAppContext.getContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
        }

        // Either lookup can yield null, which would otherwise be cached and returned.
        if (sIMEI == null) {
            sIMEI = "";
        }
        return sIMEI;
    }

    /**
     * A null stream is ignored and an IOException from close is swallowed.
     */
    public static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Checking isClosed first, like isOpen in closeDb, makes repeat calls on the same object do
     * nothing.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeDb(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Base64.DEFAULT breaks long output into lines and ends it with a newline, so callers that
     * compare or embed the text see those characters.
     */
    public static String byte2Base64(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return "";
    }

    /**
     * 时间戳转为日期字符串
     *
     * @param timeStamp 时间戳
     */
    public static String formatDate(long timeStamp) {
        // A new formatter per call shares no mutable state between threads. The pattern separates
        // the date parts with colons as well, uses the default time zone and reads the timestamp
        // as milliseconds since the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA);
        return formatter.format(timeStamp);
    }


    /**
     * 数组转string
     */
    public static String toString(float[] src) {
        return Arrays.toString(src);
    }

    public static String toString(int[] src) {
        return Arrays.toString(src);
    }

    /**
     * 字符串转int类型的数组
     */
    public static int[] toIArray(String src) {
        // Example: "[1, 2,3]" loses its brackets, splits into "1", " 2", "3" and trims to {1, 2,
        // 3}; "null" in any letter case and "[]" give null.
        if (TextUtils.isEmpty(src) || "null".equalsIgnoreCase(src)) return null;
        src = src.replace("[", "");
        src = src.replace("]", "");
        if (TextUtils.isEmpty(src)) return null;
        // String.split drops trailing empty pieces, so "1,2," gives {1, 2}, and "," gives an empty
        // array, which the next check turns into null.
        String[] temps = src.split(",");
        if (temps.length <= 0) return null;
        int[] des = new int[temps.length];
        for (int i = 0; i < temps.length; i++) {
            // An empty middle piece, as in "1,,3", leaves its slot at 0, giving {1, 0, 3}. A blank
            // piece such as " " is not empty, so trimming and parsing it throws
            // NumberFormatException, as any non-numeric text does.
            if (!TextUtils.isEmpty(temps[i]))
                des[i] = Integer.valueOf(temps[i].trim());
        }
        return des;
    }

    /**
     * Same steps and edge cases as toIArray, parsing each piece with Float.valueOf; "[1.0, 2.5]"
     * gives {1.0f, 2.5f} and an empty middle piece leaves 0.0f.
     */
    public static float[] toFArray(String src) {
        if (TextUtils.isEmpty(src) || "null".equalsIgnoreCase(src)) return null;
        src = src.replace("[", "");
        src = src.replace("]", "");
        if (TextUtils.isEmpty(src)) return null;
        String[] temps = src.split(",");
        if (temps.length <= 0) return null;
        float[] des = new float[temps.length];
        for (int i = 0; i < temps.length; i++) {
            if (!TextUtils.isEmpty(temps[i]))
                des[i] = Float.valueOf(temps[i].trim());
        }
        return des;
    }

    /**
     * List<Integer>类型转int[]类型
     */
    public static int[] toArray(List<Integer> from) {
        // A null or empty list gives a zero-length array; a null element throws
        // NullPointerException when unboxed.
        if (from == null || from.isEmpty()) return new int[]{};
        int[] to = new int[from.size()];
        int size = from.size();
        for (int i = 0; i < size; i++) {
            to[i] = from.get(i);
        }
        return to;
    }

    /**
     * int [] 转list
     */
    public static List<Integer> asList(int[] from) {
        // Returns a new mutable ArrayList holding the boxed values in order, empty for null or
        // empty input.
        if (from == null || from.length <= 0) return new ArrayList<Integer>();
        List<Integer> des = new ArrayList<>(from.length);
        int size = from.length;
        for (int i = 0; i < size; i++) {
            des.add(from[i]);
        }
        return des;
    }

    public static List<Float> asList(float[] from) {
        if (from == null || from.length <= 0) return new ArrayList<Float>();
        List<Float> des = new ArrayList<>(from.length);
        int size = from.length;
        for (int i = 0; i < size; i++) {
            des.add(from[i]);
        }
        return des;
    }

    /**
     * Each float widens to double. JSONArray.put rejects NaN and infinite values with
     * JSONException, which is caught, so those items are left out and the result can be shorter
     * than the input.
     */
    public static JSONArray asArray(float[] from) {
        JSONArray des = new JSONArray();
        if (from == null || from.length <= 0) return des;
        for (float item : from) {
            try {
                des.put(item);
            } catch (JSONException e) {
            }
        }
        return des;
    }

    /**
     * A null context gives the fixed text "noPackageName" instead of null.
     */
    public static String getPackageName(Context context) {
        if (context != null)
            return context.getPackageName();
        return "noPackageName";
    }
}
