/*
 * Single-method callback for a successful liveness check, retained through code shrinking by
 * @Keep.
 */
package com.dorviria.xscan.listener;

import android.support.annotation.Keep;

@Keep
public interface OnAliveCheckListener {
    void onAliveCheckSuccessed();
}
