/*
 * Single callback invoked when an alive check succeeds; it carries no data.
 */
package com.dorviria.scan.listener;

public interface OnAliveCheckListener {
    void onAliveCheckSuccessed();
}
