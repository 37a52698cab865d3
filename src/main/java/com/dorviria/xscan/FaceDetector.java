/*
 * Detects faces, checks their quality and extracts features, both for a stream of NV21 camera
 * frames and for single image files, with detectors obtained asynchronously from CVCenter.
 * processFrame requests the shared VideoProcessor on its first call and reports no faces until it
 * arrives. After that it detects on the caller's thread and, when asked and no earlier frame is
 * still in flight, runs quality and feature control on a background thread and reports through
 * OnFacedetected. processBitmap creates and releases a processor of its own for each call and
 * reports one CodeMNImage, or an error, through OnBitmapDetectFinishListener. release() and the
 * background step lock the same instance, so the controls are not released in the middle of a
 * frame.
 */
package com.dorviria.xscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.immomo.cvcenter.CVCenter;
import com.immomo.cvcenter.interfaces.DetectorListener;
import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.fun.FaceFeatureControl;
import com.dorviria.xscan.fun.FaceQualityControl;
import com.dorviria.xscan.utils.BitmapUtils;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.utils.ThreadUtils;
import com.dorviria.xscan.utils.Utils;
import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.config.DetectConfig;
import com.dorviria.xscan.constance.ErrorCode;
import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.VideoInfo;
import com.momocv.videoprocessor.VideoParams;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceDetector {
    private static final String TAG = "lclclc_" + FaceDetector.class.getCanonicalName();
    /**
     * Debug switch that processBitmap passes into its parameters; the frame path takes its flag
     * from DetectConfig instead.
     */
    public static boolean DEBUG = false;
    /**
     * Return values of Util.dealFaceInfo; NO_ERROR is also what getErrorCode returns when no
     * quality flag is set.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_PROGRESS_NO_FACE = -1;

    /**
     * Processor for the frame path, set in the creation callback and cleared by release; while it
     * is null, processFrame skips detection.
     */
    private VideoProcessor mVideoProcessor;
    private FaceQualityControl mFaceQualityControl;
    private FaceFeatureControl mFaceFeatureControl;
    /**
     * Keeps at most one creation request outstanding: it is cleared before the request and set
     * again only when the request fails, so the next frame retries.
     */
    private boolean needCreateVideoProcessor = true;
    /**
     * True while a background quality and feature job runs; frames that arrive meanwhile are still
     * detected but skip that step.
     */
    boolean isProcessing;

    public FaceDetector() {
        mFaceQualityControl = new FaceQualityControl();
        mFaceFeatureControl = new FaceFeatureControl();
    }

    /**
     * 处理图片
     */
    public void processBitmap(final String bitmapPath, final OnBitmapDetectFinishListener onBitmapDetectFinishListener) {
        // Filled across the nested callbacks; errorCode is set before each onFinish call.
        final CodeMNImage image = new CodeMNImage();

        // Uses its own processor, held in a local, so the frame pipeline's processor is untouched.
        // It is released at the end of onCreated.
        CVCenter.getInstance().asyncNewDetector(1, new DetectorListener.OnDetectorCreatedListener() {
            @Override
            public void onCreated(int type, Object detector) {
                VideoProcessor videoProcessor = (VideoProcessor) detector;
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
                // The EXIF orientation is passed as the rotate degree below; for a still image the
                // restore degree stays 0 and flipping stays off.
                int rotateDegree = BitmapUtils.getExifOrientation(bitmapPath);

                VideoInfo info = new VideoInfo();
                byte[] data = bitmap == null ? null : BitmapUtils.getArgbByte(bitmap);
                // A file that cannot be decoded leaves bitmap and data null; the processor is
                // released and onError is sent before width or height are read.
                if (data == null) {
                    if (videoProcessor != null) {
                        videoProcessor.Release();
                    }
                    onBitmapDetectFinishListener.onError("bitmap can not be decoded");
                    return;
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                // 4: ARGB 格式, 每像素 4 字节
                final MMFrame mmFrame = Util.getMMFrame(data, 4, width, height, width * 4);
                // Starts from the camera-frame defaults in Util, then turns single-frame detection
                // on and use_npd_ off for a still image.
                VideoParams videoProcessParams = Util.getVideoProcessParams(0, rotateDegree, false, DEBUG);
                //这几个参数 检测单帧 可以设置
                videoProcessParams.detect_single_frame_ = true;
                videoProcessParams.use_npd_ = false;
                videoProcessParams.debug_on_ = DEBUG;
                if (videoProcessor != null) {
                    videoProcessor.ProcessFrame(mmFrame, videoProcessParams, info);
                }

                //质量控制参数
                final FaceQualityControl.Config config = new FaceQualityControl.Config();
                config.isStrict = true;
                config.flipedShow = false;
                config.liveDetect = true;

                final List<MNFace> mnFaces = new ArrayList<>();
                // Its return code is ignored; when nothing is detected the list stays empty and
                // the check below reports AVATAR_NOFACE.
                Util.dealFaceInfo(info, mnFaces);

                // Asks for readiness of model id 11 alone; all the checks below run inside
                // onPrepared, and when the map does not report id 11 as ready, onError is sent
                // instead of an image.
                CVCenter.getInstance().prepareDetector(new DetectorListener.OnDetectorPreparedListener() {
                    @Override
                    public void onPrepared(Map<Integer, Boolean> map) {
                        if (map.get(11)) {
                            mFaceQualityControl.faceQualityDetect(mmFrame, config, mnFaces);

                            // Rejections run in order: no face, more than one face, then size; the
                            // first check that fails sets errorCode and ends processing.
                            if (mnFaces.size() < 1) {
                                image.errorCode = ErrorCode.Feature.AVATAR_NOFACE;
                                onBitmapDetectFinishListener.onFinish(image);
                                return;
                            }
                            if (mnFaces.size() > 1) {
                                image.errorCode = ErrorCode.Feature.AVATAR_MULTI;
                                onBitmapDetectFinishListener.onFinish(image);
                                return;
                            }
                            // With integer division, the face must be at least a third of the
                            // shorter side wide and a third of the longer side tall; for a
                            // 900x1200 image that means a width of at least 300 and a height of at
                            // least 400.
                            if (mnFaces.get(0).faceRect.width() < Math.min(width, height) / 3) {
                                image.errorCode = ErrorCode.Feature.AVATAR_SMALL;
                                onBitmapDetectFinishListener.onFinish(image);
                                return;
                            }
                            if (mnFaces.get(0).faceRect.height() < Math.max(width, height) / 3) {
                                image.errorCode = ErrorCode.Feature.AVATAR_SMALL;
                                onBitmapDetectFinishListener.onFinish(image);
                                return;
                            }
                            // Picks one code from the quality flags by priority; a nonzero code
                            // does not stop feature extraction, so a result can carry both faces
                            // and an error code.
                            image.errorCode = Util.getErrorCode(mnFaces.get(0));

                            boolean featureSuccess = mFaceFeatureControl.processFrame(mmFrame, Util.getFeatureControllParams(), mnFaces);
                            // When feature extraction fails, the listener still gets the image
                            // with the code from above but without faces or bitmap info.
                            if (!featureSuccess || mnFaces.get(0).features == null) {
                                onBitmapDetectFinishListener.onFinish(image);
                                return;
                            }

                            image.faces = mnFaces;
                            image.bitmapInfo = new MNImage.BitmapInfo(new File(bitmapPath), width, height);
                            image.imgId = "000";
                            bitmap.recycle();
                            onBitmapDetectFinishListener.onFinish(image);

                            // These are the instance's controls, the same ones the background step
                            // of processFrame uses; they are released after the listener has
                            // returned.
                            mFaceQualityControl.release();
                            mFaceFeatureControl.release();

                        } else {
                            onBitmapDetectFinishListener.onError("quality model is not prepared");
                        }
                    }
                }, new int[]{11});

                // Released right after the prepare request; onPrepared uses only mmFrame, the face
                // list and the two controls, not this processor.
                if (videoProcessor != null) {
                    videoProcessor.Release();
                }

            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "onFailed: " + msg);
                onBitmapDetectFinishListener.onError(msg);
            }
        });
    }


    /**
     * 执行处理数据
     */
    public VideoInfo processFrame(final byte[] data, final DetectConfig config, boolean isCalledStart, final OnFacedetected onFacedetected) {
        // Until the processor exists, each call reports false with an empty list to a non-null
        // listener and returns null, so callers must handle a null result.
        if (mVideoProcessor == null) {
            if (needCreateVideoProcessor) {
                // Cleared before the asynchronous request, so frames arriving before its callback
                // do not start a second request.
                needCreateVideoProcessor = false;
                CVCenter.getInstance().asyncNewDetector(1, new DetectorListener.OnDetectorCreatedListener() {
                    @Override
                    public void onCreated(int type, Object detector) {
                        mVideoProcessor = (VideoProcessor) detector;
                        needCreateVideoProcessor = false;
                    }

                    @Override
                    public void onFailed(String msg) {
                        needCreateVideoProcessor = true;
                        Log.e(TAG, "onFailed: " + msg);
                    }
                });
            }
            if (onFacedetected != null) {
                onFacedetected.onDetected(false, new ArrayList<MNFace>());
            }
            Log.e(TAG, "onFailed: videoProcessor is null");
            return null;
        }



        final VideoInfo info = new VideoInfo();

        // An NV21 luma row is width bytes long, hence step equals width; the frame keeps a
        // reference to data, and the background step reads that same array later.
        final MMFrame mmFrame = Util.getMMFrame(data, ImageFormat.NV21, config.width, config.height, config.width);
        //补救措施,极少数的videoprocessor对象被置空
        if (mVideoProcessor == null) {
            return null;
        }

        // Detection runs synchronously on the caller's thread and fills info, which is returned
        // whether or not the background step starts.
        mVideoProcessor.ProcessFrame(mmFrame, Util.getVideoProcessParams(config.restoreDegree, config.rotateDegree, config.flipedShow, config.debug), info);

        // isCalledStart turns the quality and feature step on; isProcessing drops that step for
        // this frame while an earlier job is still running.
        if (isCalledStart && !isProcessing) {
            isProcessing = true;
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {

                @Override
                public void run() {
                    final List<MNFace> mnFaces = new ArrayList<>();

                    Util.dealFaceInfo(info, mnFaces);

                    // Shares the monitor with release(), so the quality and feature controls are
                    // not released while this frame uses them.
                    synchronized (FaceDetector.this) {
                        // Only a model-not-ready result reports false; any other result reports
                        // true even when the list is empty, so hasFaces means the step ran, not
                        // that faces were found.
                        if (mFaceQualityControl.faceQualityDetect(mmFrame, Util.getQualityControlParams(config), mnFaces) != FaceQualityControl.ERROR_MODEL_NOT_READY) {
                            // Its boolean result is not checked here; the listener gets the list
                            // either way.
                            mFaceFeatureControl.processFrame(mmFrame, Util.getFeatureControllParams(), mnFaces);

                            if (onFacedetected != null) {
                                onFacedetected.onDetected(true, mnFaces);
                            }

                        } else {
                            if (onFacedetected != null) {
                                onFacedetected.onDetected(false, mnFaces);
                            }
                        }
                    }
                    isProcessing = false;
                }
            });

        }

        return info;
    }

    /**
     * Synchronized with the background step's block, so it waits for a frame in flight to finish
     * with the controls before releasing them.
     */
    public synchronized void release() {
        if (mVideoProcessor != null) {
            mVideoProcessor.Release();
            mVideoProcessor = null;
        }


        if (mFaceQualityControl != null) {
            mFaceQualityControl.release();
        }

        if (mFaceFeatureControl != null) {
            mFaceFeatureControl.release();
        }
    }

    public static class Util {




        /**
         * An empty modelPath means the model is read from the app's assets; otherwise the file at
         * modelPath is read. An IOException yields null, while a missing context throws
         * NullPointerException, which is not caught here.
         */
        private static byte[] readModel(String modelPath, String assetPath) {
            InputStream is = null;
            try {
                Context context = MAppContext.getContext();
                if (context == null) {
                    throw new NullPointerException("call MAppContext.init(Context) when app start");
                }
                byte[] data;
                if (TextUtils.isEmpty(modelPath)) {
                    is = context.getResources().getAssets().open(assetPath);
                    data = new byte[is.available()];
                    is.read(data);
                } else {
                    data = FileUtil.readBytes(FileUtil.newFile(modelPath));
                }
                return data;
            } catch (IOException e) {
                return null;
            } finally {
                Utils.closeStream(is);
            }
        }

        /**
         * data must be non-null because its length is read; step is the row stride in bytes, and
         * the array is stored by reference, not copied.
         */
        static MMFrame getMMFrame(byte[] data, int format, int width, int height, int step) {
            MMFrame mmFrame = new MMFrame();
            mmFrame.data_ptr_ = data;
            mmFrame.data_len_ = data.length;
            mmFrame.width_ = width;
            mmFrame.height_ = height;
            mmFrame.step_ = step;
            mmFrame.format_ = format;
            return mmFrame;
        }

        /**
         * Defaults for the camera-frame path; processBitmap overrides detect_single_frame_ and
         * use_npd_ after calling this.
         */
        static VideoParams getVideoProcessParams(int restoreDegree, int rotateDegree, boolean flipedShow, boolean debugOn) {
            VideoParams videoParams = new VideoParams();

            //识别最大检出人脸数量
            videoParams.max_faces_ = 2;

            //旋转角度，默认配置0，nv21需要传
            videoParams.rotate_degree_ = rotateDegree;
            //nv21 需要传,(表示yuv图像朝向和实际界面应朝向的夹角)
            videoParams.restore_degree_ = restoreDegree;
            //nv21 需要传,是否进行翻转
            videoParams.fliped_show_ = flipedShow;
            videoParams.detect_single_frame_ = false;
            //特征相关,一般不用管
            videoParams.save_features_ = false;
            //视频不需要改，主要是图片
            videoParams.use_npd_ = true;
            videoParams.asynchronous_save_features_ = true;
            videoParams.feature_strict_ = false;
            videoParams.do_facedect_corp_center_ = false;
            //获得人脸特征需要用
            videoParams.save_features_version_ = 1597462955;
            videoParams.debug_on_ = debugOn;
            //需要使用人脸的左右眼闭合状态
            videoParams.eye_classify_switch_ = true;
            videoParams.pose_estimation_type_ = 3;

            return videoParams;
        }

        static FaceQualityControl.Config getQualityControlParams(DetectConfig config) {
            // Copies the five orientation and strictness settings from DetectConfig into a Config
            // taken from obtain().
            FaceQualityControl.Config controlParams = FaceQualityControl.Config.obtain();
            controlParams.liveDetect = config.liveDetect;
            controlParams.flipedShow = config.flipedShow;
            controlParams.isStrict = config.isStrict;
            controlParams.restoreDegree = config.restoreDegree;
            controlParams.rotateDegree = config.rotateDegree;
            return controlParams;
        }

        static FaceFeatureControl.Config getFeatureControllParams() {
            FaceFeatureControl.Config featureParams = FaceFeatureControl.Config.obtain();
            featureParams.featureVersion = 1597462955;
            featureParams.isStrict = true;
            //参数自己控制
            featureParams.mConstraintEular = new float[]{40.0F, 45.0F, 360.0F};
            return featureParams;
        }

        /**
         * Appends to the caller's list without clearing it, and skips null entries and entries
         * without a rectangle. NO_ERROR is returned even when every entry was skipped, so callers
         * check the list size; ERROR_PROGRESS_NO_FACE means there were no entries at all.
         */
        static int dealFaceInfo(VideoInfo info, List<MNFace> mnFaces) {
            if (info == null || info.facesinfo_ == null || info.facesinfo_.length < 1) {
                Logger.e(TAG, "video info == null");
                return ERROR_PROGRESS_NO_FACE;
            }

            for (SingleFaceInfo faceInfo : info.facesinfo_) {
                if (faceInfo == null) {
                    Logger.e(TAG, "faceInfo = null");
                    continue;
                }
                if (faceInfo.face_rect_ == null) {
                    Logger.e(TAG, " face_rect_ = null");
                    continue;
                }
                // face_rect_ elements 0 to 3 go to RectF as left, top, right and bottom, in frame
                // coordinates.
                final RectF faceRectInFrame = new RectF(faceInfo.face_rect_[0], faceInfo.face_rect_[1], faceInfo.face_rect_[2], faceInfo.face_rect_[3]);
                final MNFace face = new MNFace();
                face.trackId = faceInfo.tracking_id_;
                face.features_good_quality = faceInfo.features_quality_;
                face.faceRect = faceRectInFrame;
                face.eulerAngles = faceInfo.euler_angles_;
                face.origin_landmark_96 = faceInfo.orig_landmarks_96_;
                mnFaces.add(face);
            }
            return NO_ERROR;
        }

        /**
         * Flags are tested in a fixed priority and the first match wins: with both occlusion and
         * too-dark set, AVATAR_OCC is returned. Blur and clarity both map to AVATAR_BLUR, and no
         * flag gives NO_ERROR.
         */
        static int getErrorCode(MNFace mnFace) {
            int code = mnFace.mFaceErrorCode;
            if (hasCode(code, MNFace.FACE_ERROR_CODE_OCCLUSION)) {
                return ErrorCode.Feature.AVATAR_OCC;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_POSE_BIG_DEGREE)) {
                return ErrorCode.Feature.AVATAR_NOTFRONT;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_BLUR_BLUR)) {
                return ErrorCode.Feature.AVATAR_BLUR;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CLARITY)) {
                return ErrorCode.Feature.AVATAR_BLUR;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK)) {
                return ErrorCode.Feature.AVATAR_DARK;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT)) {
                return ErrorCode.Feature.AVATAR_LIGHT;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CONTRAST)) {
                return ErrorCode.Feature.AVATAR_HICONTRAST;
            }
            if (hasCode(code, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT)) {
                return ErrorCode.Feature.AVATAR_LIGHTSPOT;
            }
            return NO_ERROR;
        }

        /**
         * True when any bit of fq is set in code; code 6 with fq 4 gives 4, so the result is true.
         */
        private static boolean hasCode(int code, int fq) {
            return (code & fq) != 0;
        }
    }

    /**
     * hasFaces is false when the processor is missing or the quality model is not ready, and true
     * once quality control has run.
     */
    public interface OnFacedetected {

        void onDetected(boolean hasFaces, List<MNFace> mnFaces);
    }


    /**
     * onFinish covers both accepted images and rejections marked by errorCode; onError covers a
     * decode failure, a failure to create the processor and a model that is not prepared.
     */
    public interface OnBitmapDetectFinishListener {

        void onFinish(CodeMNImage image);

        void onError(String msg);
    }


}
