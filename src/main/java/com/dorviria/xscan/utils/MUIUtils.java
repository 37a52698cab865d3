/*
 * Looks up a string resource by id through the given context's resources.
 */
package com.dorviria.xscan.utils;

import android.content.Context;

public class MUIUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
