// Stand-in for the CV engine's SDK settings (the maker's engine can't be had here): the members
// the SDK calls, no more.
package com.immomo.resdownloader.utils;

public interface SDKConfig {

    String getAppId();

    boolean useDns();

    boolean autoDownload();
}
