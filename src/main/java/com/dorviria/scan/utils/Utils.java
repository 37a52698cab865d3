/*
 * Device information, closing of streams, cursors and databases that tolerates null, Base64 and
 * date formatting, and conversion between int and float arrays, their Arrays.toString text, lists
 * and JSON arrays. getDeviceId caches its result in a static field and queries the telephony
 * service again while that cache is empty. The string parsers accept the bracketed text the
 * toString methods produce, so an array can be written out and read back.
 */
package com.dorviria.scan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.dorviria.xscan.app.MAppContext;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    //获取IMEI号
    private static String sIMEI = "";

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 获取系统版本编号
     */
    public static int getSdkVersion() {
        return MAppContext.getSdkVersion();
    }

    /**
     * The cached value is reused only when non-empty; a denied permission, a missing telephony
     * service or a refused call leaves it empty, so the next call asks again.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(sIMEI)) {
            TelephonyManager tm = (TelephonyManager) MAppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (ActivityCompat.checkSelfPermission(MAppContext.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    sIMEI = "";
                } else {
                    try {
                        sIMEI = tm.getDeviceId();
                    } catch (SecurityException e) {
                        // Android 10 and later refuse the id to ordinary apps.
                        sIMEI = "";
                    }
                }
            }
        }
        return sIMEI;
    }

    /**
     * A null argument does nothing and any IOException from close is swallowed, so this can sit in
     * a finally block without its own try.
     */
    public static void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Checking isClosed first makes a repeated close do nothing; closeDb below guards with isOpen
     * the same way.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeDb(SQLiteDatabase db){
        if (db != null && db.isOpen()){
            db.close();
        }
    }

    /**
     * Null and zero-length input give an empty string without reaching the encoder; Base64.DEFAULT
     * output wraps long lines and ends with a newline.
     */
    public static String byte2Base64(byte[] bytes) {
        if (bytes == null || bytes.length <= 0)
            return "";

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 如：yyyy:MM:dd HH:mm:ss
     * @param date System.currentTimeMillis();
     */
    public static String formatDate(long date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // pattern separates the date parts with colons, not dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA);
        return dateFormat.format(date);
    }


    public static String toString(float[] a) {
        // Gives the bracketed, comma-and-space text that toIArray and toFArray parse back; a null
        // array gives the text null, which those parsers turn back into null.
        return Arrays.toString(a);
    }

    public static String toString(int[] a) {
        return Arrays.toString(a);
    }

    public static int[] toIArray(String a) {
        if (TextUtils.isEmpty(a) || "null".equalsIgnoreCase(a)) {
            return null;
        }
        // Brackets are stripped first, so "[1, 2,3]" becomes "1, 2,3", splits into "1", " 2" and
        // "3", and after trim yields {1, 2, 3}; "[]" becomes empty and returns null.
        a = a.replace("[", "").replace("]", "");
        if (TextUtils.isEmpty(a)){ return null;}
        String[] split = a.split(",");
        // Catches input made only of commas: "," splits to an empty array because split drops
        // trailing empty strings.
        if (split.length <= 0) {
            return null;
        }
        int length = split.length;
        int[] des = new int[length];
        for (int i = 0; i < length; i++) {
            // An empty element, as in "1,,3", is skipped and stays 0; an element of only spaces
            // passes this check and makes Integer.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(split[i])){
                des[i] = Integer.valueOf(split[i].trim());
            }
        }
        return des;
    }

    public static float[] toFArray(String a) {
        if (TextUtils.isEmpty(a) || "null".equalsIgnoreCase(a)) {
            return null;
        }
        a = a.replace("[", "").replace("]", "");
        if (TextUtils.isEmpty(a)){ return null;}
        String[] split = a.split(",");
        if (split.length <= 0) {
            return null;
        }
        int length = split.length;
        float[] des = new float[length];
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(split[i])){
                des[i] = Float.valueOf(split[i].trim());
            }
        }
        return des;
    }

    public static int[] toArray(List<Integer> a) {
        // Null and empty lists both give a zero-length array, never null; a null element throws
        // NullPointerException when unboxed.
        if (a == null || a.isEmpty()) {
            return new int[0];
        }
        int size = a.size();
        int[] res = new int[size];
        for (int i = 0; i < size; i++) {
            res[i] = a.get(i);
        }
        return res;
    }


    public static List<Integer> asList(int[] s) {
        if (s == null || s.length <= 0) {
            return new ArrayList<>();
        }
        int length = s.length;
        List<Integer> des = new ArrayList<>(length);
        for (int i = 0;i < length;i++) {
            des.add(s[i]);
        }
        return des;
    }

    public static List<Float> asList(float[] s) {
        if (s == null || s.length <= 0) {
            return new ArrayList<>();
        }
        int length = s.length;
        List<Float> des = new ArrayList<>(length);

        for (int i = 0;i < length;i++) {
            des.add(s[i]);
        }
        return des;
    }


    public static JSONArray asArray(float[] s) {
        final JSONArray array = new JSONArray();
        if (s != null && s.length > 0) {
            for (float a : s) {
                try {
                    // JSONArray.put rejects NaN and infinite values with JSONException; those
                    // values are skipped, so the array can be shorter than the input.
                    array.put(a);
                } catch (JSONException ignored) {
                }
            }
            return array;
        }
        return array;
    }
}
