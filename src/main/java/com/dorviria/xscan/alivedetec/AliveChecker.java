/*
 * Thin Java wrapper over the alivedetector native library for liveness checks. Construction
 * creates a native handle, and each later call passes that handle back. Callers register
 * living-check types with a CallBack, feed per-frame 96-point landmarks and Euler angles, and
 * finally call release.
 */
package com.dorviria.xscan.alivedetec;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
class AliveChecker {

    static {
        // Loads the library when the class loads, before the field initializer below calls
        // nativeCreate.
        System.loadLibrary("alivedetector");
    }

    /**
     * Assigned during construction, before the constructor body runs; every native call except
     * nativeRelease receives it.
     */
    private long mPointer = nativeCreate();

    AliveChecker() {
        Log.e("", "AliveChecker: ");
    }

    public long getPointer() {
        return mPointer;
    }

    void registerLivingCheckType(int livingType, CallBack callBack) {
        nativeRegisterLivingCheckType(mPointer, livingType, callBack);
    }

    void removeLivingCheckType(int livingType) {
        nativeRemoveLivingCheckType(mPointer, livingType);
    }

    void checkVideoFrameData(float[] landmark96, float[] eulerAngles, float width, float height) {
        nativeCheckVideoFrameData(mPointer, landmark96, eulerAngles, width, height);
    }

    public void release() {
        nativeRelease();
    }

    private native long nativeCreate();// 初始化的操作

    private native void nativeRegisterLivingCheckType(long pointer, int livingType, CallBack callBack);

    private native void nativeRemoveLivingCheckType(long pointer, int livingType);

    private native void nativeCheckVideoFrameData(long pointer, float[] landmark96, float[] eulerAngles, float width, float height);

    private native void nativeRelease();


    /**
     * Called back with the living-check type that the native side reports.
     */
    @Keep
    public interface CallBack {
        void onBack(int type);
    }


}
