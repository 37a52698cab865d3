/*
 * Contract for a liveness detector that turns camera frames into detection state and reports
 * progress to a registered AliveDetectCallback. Frames go through processFrame under a
 * DetectConfig. The lifecycle is driven by start, stop, pause, resume, reset and release. Network
 * work for registration and image upload is handed to the proxies set here, and the register
 * result comes back through setRegisterResult.
 */
package com.dorviria.xscan.alivedetec;

import android.graphics.RectF;
import android.support.annotation.Keep;

import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.config.DetectConfig;
import com.dorviria.xscan.net.listener.IProxyRegisterNetRequest;
import com.dorviria.xscan.net.listener.IProxyUploadImage;
import com.momocv.videoprocessor.VideoInfo;

import java.util.List;

@Keep
public interface IAliveDetector {

    /**
     * Handles one raw camera frame under the given config and returns the video info produced for
     * it.
     */
    VideoInfo processFrame(byte[] frame, DetectConfig config);

    void startDetect();

    void stopDetect();
    void pause();
    void resume();
    void reset();
    void release();


    void registerListener(AliveDetectCallback callback);

    void dealRegisterFinished(List<MNImage> segWarps);

    void setProxyRegisterNetRequest(IProxyRegisterNetRequest proxyRegisterNetRequest);

    /**
     * 设置提交图片的代理
     * @param proxyUploadImage
     */
    void setProxyUploadImage(IProxyUploadImage proxyUploadImage);

    /**
     * 设置注册结果
     * @param result
     */
    void setRegisterResult(IProxyRegisterNetRequest.IRegisterResult result);

    /**
     * Receives the detector's events. These cover face health while searching, the face rect and
     * whether more than one face is seen, step start and step result, main-face capture with the
     * segmented images, and the final success or failure with a code.
     */
    public static interface AliveDetectCallback {

        void onDetectStart();

        void onPreStartDetecting(int healthCode);

        void onFaceDetecting(int healthCode, RectF rect, boolean detectedMultiFaces, String greeting);

        void onStepStart(int step, String name);

        void onStepResult(int step, boolean success, String greeting);

        void onMainFaceDetected();

        void onMainFaceCapturing(List<MNImage> segWarps);

        void onMainFaceCaptured(List<MNImage> segWarps);

        void onSuccess(List<MNImage> segWarps);

        void onFailure(int code, String message);

    }
}
