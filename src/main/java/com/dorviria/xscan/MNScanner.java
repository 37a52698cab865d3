/*
 * Entry point of the SDK, kept as one lazily created instance. init must run first. It keeps the
 * application context, initializes MAppContext and configures CVCenter with the app id, the DNS
 * flag and automatic download switched off. Because nothing downloads on its own, prepareResource
 * must then be called so that CVCenter fetches and prepares the model resources and reports a
 * result for each detector to a listener.
 */
package com.dorviria.xscan;

import android.content.Context;

import com.immomo.cvcenter.CVCenter;
import com.immomo.cvcenter.interfaces.DetectorListener;
import com.immomo.resdownloader.utils.SDKConfig;
import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import java.util.Map;

/**
 * MNScanner是该SDK的入口
 * 负责一些全局变量的存储和一些公共方法
 */
public class MNScanner implements KeepPublicInterface {
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the
     * context and app id that init stored.
     */
    private static MNScanner sMNScanner;

    private MNScanner() {
    }

    private String sAppId;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public static MNScanner getInstance() {
        if (sMNScanner == null) {
            sMNScanner = new MNScanner();
        }
        return sMNScanner;
    }

    /**
     * 初始化
     * @param context   一般传入主工程的ApplicationContext即可
     * @param appid     应用在魔筒平台申请的appid
     */
    public void init(Context context, String appid) {
        init(context, appid, false);
    }

    /**
     * 初始化
     * @param context   一般传入主工程的ApplicationContext即可
     * @param appid     应用在魔筒平台申请的appid
     * @param initDNS   是否开启DNS
     */
    public void init(Context context, String appid, final boolean initDNS) {
        // Only the application context is kept, so a short-lived Activity passed in is not held by
        // this long-lived singleton.
        mContext = context.getApplicationContext();
        MAppContext.init(context);
        sAppId = appid;
        //获取模型资源时需要appid，有initDNS时可以走dns流程
        CVCenter.getInstance().init(context, new SDKConfig() {
            @Override
            public String getAppId() {
                return appid;
            }

            @Override
            public boolean useDns() {
                return initDNS;
            }

            @Override
            public boolean autoDownload() {
                // Returning false means no model is fetched until prepareResource asks for it.
                return false;
            }
        });
    }

    /**
     * sdk依赖的模型资源文件是从网络获取的
     * sdk默认不自动下载,需要主动调用该方法下载
     * 建议在打开注册页面时调用该方法
     * @param listener  监听资源准备的回调
     */
    public void prepareResource(DetectorListener.OnDetectorPreparedListener listener) {
        // A null listener is replaced by one that only logs each detector key with its prepared
        // flag.
        if (listener == null) {
            listener = new DetectorListener.OnDetectorPreparedListener() {
                @Override
                public void onPrepared(Map<Integer, Boolean> map) {
                    for (Integer integer : map.keySet()) {
                        Logger.d("prepare result:::", integer, map.get(integer));
                    }
                }
            };
        }
        // Requests preparation of the two detector types in this fixed array; results come back
        // through the listener as a map.
        CVCenter.getInstance().prepareDetector(listener, new int[] { 1, 11 });
    }

}
