/*
 * Empty marker interface with the Keep annotation; Utils implements it.
 */
package com.dorviria.xscan.utils.keepflag;

import android.support.annotation.Keep;

@Keep
public interface KeepPublicInterface {
}
