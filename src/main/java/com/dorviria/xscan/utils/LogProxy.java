/*
 * Forwards log calls to a single static handler; calls made before register, or after registering
 * null, are silently dropped.
 */
package com.dorviria.xscan.utils;

/**
 * 日志代理
 */
public class LogProxy {
    private static ILogProxy sILogProxy;

    public interface ILogProxy {
        void log(String tag, String msg);
    }

    public static void register(ILogProxy iLogProxy) {
        // Each call replaces any previously registered handler.
        sILogProxy = iLogProxy;
    }

    public static void log(String tag, String msg) {
        if (sILogProxy != null) {
            sILogProxy.log(tag, msg);
        }
    }
}
