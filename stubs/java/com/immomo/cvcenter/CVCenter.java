// Stand-in for the CV engine's model center (the maker's engine can't be had here). Types 1 (face
// detection, VideoProcessor) and 11 (face quality, FaceQuality) get ready once init was given a
// non-empty app id and prepareDetector asked for them; nothing is downloaded. Answers come on the
// caller's thread.
package com.immomo.cvcenter;

import android.content.Context;
import android.text.TextUtils;

import com.immomo.cvcenter.interfaces.DetectorListener;
import com.immomo.resdownloader.utils.SDKConfig;
import com.momocv.facequality.FaceQuality;
import com.momocv.videoprocessor.VideoProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CVCenter {

    private static final int TYPE_VIDEO_PROCESSOR = 1;
    private static final int TYPE_FACE_QUALITY = 11;

    private static CVCenter sInstance;

    private SDKConfig mConfig;
    private final Set<Integer> mPrepared = new HashSet<>();

    public static synchronized CVCenter getInstance() {
        if (sInstance == null) {
            sInstance = new CVCenter();
        }
        return sInstance;
    }

    public synchronized void init(Context context, SDKConfig config) {
        mConfig = config;
        mPrepared.clear();
    }

    public void prepareDetector(DetectorListener.OnDetectorPreparedListener listener, int[] types) {
        Map<Integer, Boolean> result = new HashMap<>();
        synchronized (this) {
            boolean hasAppId = mConfig != null && !TextUtils.isEmpty(mConfig.getAppId());
            for (int type : types) {
                boolean prepared = hasAppId && isKnown(type);
                if (prepared) mPrepared.add(type);
                result.put(type, prepared);
            }
        }
        listener.onPrepared(result);
    }

    public void asyncNewDetector(int type, DetectorListener.OnDetectorCreatedListener listener) {
        Object detector = syncNewDetector(type);
        if (detector == null) {
            listener.onFailed("detector " + type + " is not prepared");
        } else {
            listener.onCreated(type, detector);
        }
    }

    public synchronized Object syncNewDetector(int type) {
        boolean ready = mPrepared.contains(type) || (mConfig != null && mConfig.autoDownload() && isKnown(type));
        if (!ready) return null;
        return type == TYPE_VIDEO_PROCESSOR ? new VideoProcessor() : new FaceQuality();
    }

    private static boolean isKnown(int type) {
        return type == TYPE_VIDEO_PROCESSOR || type == TYPE_FACE_QUALITY;
    }
}
