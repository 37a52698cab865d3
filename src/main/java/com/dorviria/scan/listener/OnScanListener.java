/*
 * Receiver for scanned MNImage results, delivered through two separate callbacks.
 */
package com.dorviria.scan.listener;

import com.dorviria.xscan.bean.MNImage;

public interface OnScanListener {

    /**
     * 扫描到数据
     * @param image
     */
    void onScanner(MNImage image);

    void onScanBitmap(MNImage image);

}
