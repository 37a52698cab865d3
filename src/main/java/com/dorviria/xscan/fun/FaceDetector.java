/*
 * Detects faces in camera frames and in image files, then attaches quality results and feature
 * vectors to each found face. processFrame feeds a shared VideoProcessor that is created
 * asynchronously on the first call, runs one frame at a time on a worker thread, and passes the
 * faces through FaceQualityControl and FaceFeatureControl before calling back. processBitmap
 * instead creates a one-off processor for a single decoded file, extracts features, drops small
 * faces and sorts the rest by area. Frame work and release() lock the same monitor, the detector
 * instance, and Util holds the helpers both paths use.
 */
package com.dorviria.xscan.fun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.immomo.cvcenter.CVCenter;
import com.immomo.cvcenter.interfaces.DetectorListener;
import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.config.DetectConfig;
import com.dorviria.xscan.constance.ErrorCode;
import com.dorviria.xscan.utils.BitmapUtils;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.utils.ThreadUtils;
import com.dorviria.xscan.utils.Utils;
import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.VideoInfo;
import com.momocv.videoprocessor.VideoParams;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 人脸检测器
 */
@Keep
public class FaceDetector {

    private static final String TAG = "lclclc_" + FaceDetector.class.getCanonicalName();

    /**
     * 是否调试模式
     */
    public static boolean DEBUG = false;


    /**
     * 检测正常
     */
    public static final int NO_ERROR = 0;


    /**
     * 检测时异常(返回的人脸数为零)
     */
    public static final int ERROR_PROGRESS_NO_FACE = -1;


    //绝对值限制
    public static final int FACE_RECT_MIN_ABS_LIMIT = 128;
    //比例限制，目前为 0f
    public static final float FACE_RECT_MIN_RELATIVE_LIMIT = 0f;
    //最小面积的比例，目前为 0f
    public static final float FACE_RECT_MIN_AREA_LIMIT = 0f;

    /**
     * 检测视频流的处理器
     */
    private VideoProcessor mVideoProcessor;

    /**
     * 人脸质量控制器
     */
    private FaceQualityControl mFaceQualityControl;
    /**
     * 人脸特征提取控制器
     */
    private FaceFeatureControl mFaceFeatureControl;

    //是否需要创建视频处理器
    private boolean needCreateVideoProcessor = true;

    //是否正在处理帧
    private boolean isProcessing = false;

    /**
     * Both controls live as long as the detector and are freed by release(); processBitmap and
     * processFrame share the same FaceFeatureControl.
     */
    public FaceDetector() {

        mFaceQualityControl = new FaceQualityControl();
        mFaceFeatureControl = new FaceFeatureControl();
    }


    /**
     * Called on the worker thread that processFrame starts, or directly on the caller's thread
     * when no processor exists yet; isDetected is false in that case and when quality control
     * reports ERROR_MODEL_NOT_READY, and true otherwise, even if the list is empty.
     */
    public interface OnFacedetected {
        /**
         * 图片检测的回调函数
         *
         * @param isDetected   是否检测到人脸
         * @param multiMNFaces 检测到的人脸信息
         */
        void onDetected(boolean isDetected, List<MNFace> multiMNFaces);
    }

    /**
     * processBitmap calls onFinish for an image that is too small or a finished detection, and
     * onError when decoding fails or the detector cannot be created.
     */
    public interface OnBitmapDetectFinishListener {
        void onFinish(CodeMNImage image);
        void onError(String msg);
    }

    /**
     * 检测bitmap
     */
    public void processBitmap(final String filePath, final OnBitmapDetectFinishListener onBitmapDetectFinishListener) {

        // Each call requests its own VideoProcessor from CVCenter and does not touch
        // mVideoProcessor, and each return path inside onCreated releases it; image is filled
        // inside the callback and handed to the listener from there.
        final CodeMNImage image = new CodeMNImage();

        CVCenter.getInstance().asyncNewDetector(1, new DetectorListener.OnDetectorCreatedListener() {
            @Override
            public void onCreated(int type, Object detector) {

                //创建VideoProcessor对象
                VideoProcessor videoProcessor = (VideoProcessor) detector;

                // decodeFile yields null for a file that cannot be decoded, which leads to the
                // data == null branch below.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                // The EXIF orientation becomes the rotateDegree passed to getVideoProcessParams
                // below, with restoreDegree fixed at 0.
                int rotateDegree = BitmapUtils.getExifOrientation(filePath);

                VideoInfo info = new VideoInfo();

                byte[] data = bitmap == null ? null : BitmapUtils.getArgbByte(bitmap);

                // This path returns early, so the detector is released here before the error is
                // reported.
                if (data == null){
                    if (videoProcessor != null){
                        videoProcessor.Release();
                    }
                    onBitmapDetectFinishListener.onError("bitmap can not be decoded");
                    return;
                }

                int width = bitmap.getWidth();

                int height = bitmap.getHeight();

                // The decoded pixels go in with format code 4 and a row step of width * 4 bytes,
                // four bytes per pixel, whereas the NV21 path in processFrame uses a step of
                // width.
                MMFrame mmFrame = Util.getMMFrame(data, 4, width, height, width * 4);

                VideoParams videoProcessParams = Util.getVideoProcessParams(0, rotateDegree, false, DEBUG);

                // These override the stream defaults set by getVideoProcessParams,
                // detect_single_frame_ false and use_npd_ true, for this single photo; debug_on_
                // repeats the value already passed in.
                videoProcessParams.detect_single_frame_ = true;
                videoProcessParams.use_npd_ = false;
                videoProcessParams.debug_on_ = DEBUG;

                // An image whose shorter side is under 128 px is reported as AVATAR_SMALL without
                // detection. A 100x300 image fails; 128x128 passes.
                if (Math.min(width,height) < FACE_RECT_MIN_ABS_LIMIT){
                    //图片尺寸过小
                    image.errorCode = ErrorCode.Feature.AVATAR_SMALL;
                    // Recycling before the early return frees the decoded pixels on this path too;
                    // only errorCode is set on image, and faces is not assigned.
                    bitmap.recycle();
                    onBitmapDetectFinishListener.onFinish(image);
                    if (videoProcessor != null){
                        videoProcessor.Release();
                    }
                    return;
                }

                // Without a processor ProcessFrame is skipped and info stays empty, so
                // dealFaceInfo adds no faces and the listener still gets onFinish with an empty
                // face list.
                if (videoProcessor != null){
                    //处理视频
                    videoProcessor.ProcessFrame(mmFrame, videoProcessParams, info);
                }

                //质控参数
                FaceQualityControl.Config config = new FaceQualityControl.Config();
                config.isStrict = true;
                config.flipedShow = false;
                config.liveDetect = true;


                // FaceFeatureControl assigns feature vector i to list element i, so features are
                // extracted while mnFaces is still in dealFaceInfo order; deleteSmallFaceAndSort
                // filters and reorders the list only afterwards.
                List<MNFace> mnFaces = new ArrayList<>();

                //转化处理
                Util.dealFaceInfo(info, mnFaces);

                //处理人脸信息
                mFaceFeatureControl.processFrame(mmFrame, Util.getFeatureControllParams(), mnFaces);

                //删除过小的脸，并排序
                Util.deleteSmallFaceAndSort(width, height, mnFaces);

                // faces now holds only the faces that passed the size filter, largest first;
                // bitmapInfo keeps the file and its size rather than the bitmap, which is recycled
                // just below.
                image.faces = mnFaces;
                image.bitmapInfo = new MNImage.BitmapInfo(new File(filePath), width, height);
                image.imgId = "000";

                bitmap.recycle();
                onBitmapDetectFinishListener.onFinish(image);
                if (videoProcessor != null){
                    videoProcessor.Release();
                }
            }

            // Creation failed, so there is no detector to release and the message goes straight to
            // onError.
            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "onFailed: " + msg);
                onBitmapDetectFinishListener.onError(msg);
            }

        });

    }

    /**
     * 检测视频帧
     *
     * @param data              要检测的byte数组数据
     * @param config            检测器参数设置
     * @param isCalledStart     是否调用了 start 方法
     * @param onFacedetected    检测结果回调，可为 null
     * @return 始终为 null
     */
    public VideoInfo processFrame(final byte[] data, final DetectConfig config, boolean isCalledStart,
                                  final OnFacedetected onFacedetected) {

        // Frames that arrive before the shared processor exists are not detected: the first such
        // call starts asynchronous creation, and each of these calls reports onDetected(false,
        // empty list) at once and returns. needCreateVideoProcessor stops later calls from
        // requesting a second processor while one is pending, and onFailed sets it back so the
        // next frame retries.
        if (mVideoProcessor == null) {

            // After release() mVideoProcessor is null while needCreateVideoProcessor stays false,
            // so every later frame takes this branch and no new processor is requested.
            if (needCreateVideoProcessor) {
                needCreateVideoProcessor = false;
                CVCenter.getInstance().asyncNewDetector(1, new DetectorListener.OnDetectorCreatedListener() {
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

        // Only one frame is processed at a time: while isProcessing is true later frames are
        // dropped without any callback, and no frame is processed until the caller passes
        // isCalledStart as true.
        if (isCalledStart && !isProcessing) {

            isProcessing = true;

            // data, config and onFacedetected are read on the worker thread after this method has
            // returned, so the caller must not refill the data array until this frame is done.
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                @Override
                public void run() {

                    VideoInfo info = new VideoInfo();
                    // NV21 stores the full-resolution luma plane first, so its row step is
                    // config.width bytes; width and height must match the frame's real size,
                    // because they describe the layout of the byte array.
                    MMFrame mmFrame = Util.getMMFrame(data, ImageFormat.NV21, config.width, config.height, config.width);

                    // Shares the monitor with release(), so the processor and the quality and
                    // feature controls are not released while this frame uses them. The null check
                    // after locking keeps a released processor from being used.
                    synchronized (FaceDetector.this) {

                        if (mVideoProcessor == null){
                            return;
                        }

                        // restoreDegree, rotateDegree, flipedShow and debug come from
                        // DetectConfig, and the other detector settings are the stream defaults
                        // from getVideoProcessParams.
                        mVideoProcessor.ProcessFrame(mmFrame,
                                Util.getVideoProcessParams(config.restoreDegree,
                                        config.rotateDegree, config.flipedShow,
                                        config.debug
                                ), info);

                        List<MNFace> mnFaces = new ArrayList<>();

                        //转化处理
                        Util.dealFaceInfo(info, mnFaces);

                        // shot is a static one-shot flag: setting it on any detector makes the
                        // next frame processed here save its raw bytes through
                        // BitmapUtils.saveBitmap under the next index, and then clears it.
                        if (shot){
                            shot = false;
                            BitmapUtils.saveBitmap(data, config.width, config.height, index++);
                        }


                        // Quality control runs on the same faces with settings copied from config;
                        // only ERROR_MODEL_NOT_READY is handled specially, and any other result
                        // still leads to feature extraction and a true callback.
                        int res = mFaceQualityControl.faceQualityDetect(mmFrame, Util.getQualityControlParams(config), mnFaces);

                        // If the quality model is not ready, features are not extracted and the
                        // callback gets the detected faces with isDetected false.
                        if (res == FaceQualityControl.ERROR_MODEL_NOT_READY){
                            if (onFacedetected != null) {
                                onFacedetected.onDetected(false, mnFaces);
                            }
                        }else {
                            mFaceFeatureControl.processFrame(mmFrame, Util.getFeatureControllParams(), mnFaces);
                            if (onFacedetected != null) {
                                onFacedetected.onDetected(true, mnFaces);
                            }

                        }
                    }

                    // Cleared after the locked block has ended, so the next frame can start once
                    // this one has given up the monitor.
                    isProcessing = false;
                }
            });
        }

        // Results go out only through onFacedetected; both return paths of this method give null.
        return null;
    }

    /**
     * Per-instance counter used as the file index for frames saved through shot, incremented after
     * each save.
     */
    int index = 0;

    public static boolean shot = false;


    /**
     * 释放检测器
     */
    public synchronized void release(){
        // Waits for any frame that holds the monitor to finish. Only mVideoProcessor is set to
        // null here; the two controls stay referenced and are freed through their own release
        // methods, FaceFeatureControl by nulling its extractor under its own lock.
        if (mVideoProcessor != null) {
            mVideoProcessor.Release();
            mVideoProcessor = null;
        }
        if (mFaceQualityControl != null) {
            mFaceQualityControl.release();
        }

        if (mFaceFeatureControl != null){
            mFaceFeatureControl.release();
        }
    }



    /**
     * Static helpers used by processBitmap and processFrame: frame wrapping, parameter builders,
     * conversion of detector output into MNFace objects, error-code mapping and size checks.
     */
    public static class Util {
        /**
         * 读取模型
         *
         * @param path          模型文件路径，为空时读取 assets
         * @param defaultAssets 默认的 assets 文件名
         * @return byte 数据
         */
        private static byte[] readModel(String path, String defaultAssets) {


            // An empty or null path reads defaultAssets from the app's assets, and any other path
            // is read as a file. An IOException from either source returns null instead of
            // throwing, while a missing MAppContext context throws a NullPointerException that is
            // not caught here.
            InputStream is = null;
            try {
                Context context = MAppContext.getContext();
                if (context == null) {
                    throw new NullPointerException("call MAppContext.init(Context) when app start");
                }
                byte[] buffer;

                if (TextUtils.isEmpty(path)) {
                    is = context.getResources().getAssets().open(defaultAssets);
                    buffer = new byte[is.available()];
                    is.read(buffer);

                } else {
                    buffer = FileUtil.readBytes(FileUtil.newFile(path));
                }

                return buffer;
            } catch (IOException e) {
                return null;
            } finally {

                Utils.closeStream(is);

            }
        }



        //获取mmframe
        static MMFrame getMMFrame(byte[] data, int pixelformat, int width, int height, int step){

            // Stores the array reference together with its full length; step is the row stride in
            // bytes, width * 4 on the bitmap path and width for NV21. A null data throws a
            // NullPointerException at data.length.
            MMFrame mmFrame = new MMFrame();
            mmFrame.data_ptr_ = data;
            mmFrame.data_len_ = data.length;
            mmFrame.width_ = width;
            mmFrame.height_ = height;
            mmFrame.step_ = step;
            mmFrame.format_ = pixelformat;

            return mmFrame;
        }


        /**
         * 获取 视频处理器的配置
         *
         * @param restoreDegree       结果旋转角度
         * @param rotateDegree        旋转角度
         * @param flipedShow          是否镜像显示
         * @param debug               是否调试模式
         * @return 视频处理参数
         */

        static VideoParams getVideoProcessParams(int restoreDegree,
                                                 int rotateDegree,
                                                 boolean flipedShow,
                                                 boolean debug) {
            // Stream settings allow at most two faces, with detect_single_frame_ false and feature
            // saving off; processBitmap overrides some of them after the call.
            // save_features_version_ holds the same value as featureVersion in
            // getFeatureControllParams.
            VideoParams videoprocessparam = new VideoParams();
            videoprocessparam.max_faces_ = 2;
            videoprocessparam.rotate_degree_ = rotateDegree;
            videoprocessparam.restore_degree_ = restoreDegree;
            videoprocessparam.fliped_show_ = flipedShow;
            videoprocessparam.detect_single_frame_ = false;
            videoprocessparam.save_features_ = false;
            videoprocessparam.use_npd_ = true;
            videoprocessparam.asynchronous_save_features_ = true;
            videoprocessparam.feature_strict_ = false;
            videoprocessparam.do_facedect_corp_center_ = false;
            videoprocessparam.save_features_version_ = 1597462955;
            videoprocessparam.debug_on_ = debug;
            videoprocessparam.eye_classify_switch_ = true;
            videoprocessparam.pose_estimation_type_ = 3;

            return videoprocessparam;
        }

        /**
         * 获取质量控制器的配置参数
         *
         * @param config 检测器参数设置
         * @return 质量控制参数
         */

        static FaceQualityControl.Config getQualityControlParams(DetectConfig config) {

            // Copies liveDetect, flipedShow, isStrict and both degrees onto a fresh Config; width,
            // height, dataFormat, debug and limitRect are not carried over.
            FaceQualityControl.Config controlParams = FaceQualityControl.Config.obtain();
            controlParams.liveDetect = config.liveDetect;
            controlParams.flipedShow = config.flipedShow;
            controlParams.isStrict = config.isStrict;
            controlParams.restoreDegree = config.restoreDegree;
            controlParams.rotateDegree = config.rotateDegree;

            return controlParams;
        }

        /**
         * 获取特征提取器的配置参数
         */
        static FaceFeatureControl.Config getFeatureControllParams() {
            // A new Config on each call, with strict mode on and the same fixed feature version as
            // save_features_version_ in getVideoProcessParams.
            FaceFeatureControl.Config cfg = FaceFeatureControl.Config.obtain();
            cfg.featureVersion = 1597462955;
            cfg.isStrict = true;
            cfg.mConstraintEular = new float[]{ 40, 45, 360 };
            return cfg;
        }

        /**
         * 处理人脸数据
         *
         * @param info    检测结果
         * @param mnFaces 输出的人脸列表
         * @return 0 成功，-1 无检测结果
         */
        static int dealFaceInfo(VideoInfo info, List<MNFace> mnFaces) {

            // Appends one MNFace for each usable SingleFaceInfo without clearing mnFaces first.
            // ERROR_PROGRESS_NO_FACE is returned only when info or its array is null or empty;
            // entries that are null or lack face_rect_ are skipped, so the list can stay empty
            // while NO_ERROR is still returned.
            if (info == null || info.facesinfo_ == null || info.facesinfo_.length < 1) {
                Logger.e(TAG, "video info == null");
                return ERROR_PROGRESS_NO_FACE;
            } else {
                for (SingleFaceInfo faceInfo : info.facesinfo_) {
                    if (faceInfo == null) {
                        Logger.e(TAG, "faceInfo = null");
                        continue;
                    }

                    // face_rect_ must hold at least four values, read below as left, top, right,
                    // bottom in the order of RectF's constructor.
                    if (faceInfo.face_rect_ == null) {
                        Logger.e(TAG, " face_rect_ = null");
                        continue;
                    }

                    //人脸位置
                    RectF faceRectInFrame = new RectF(faceInfo.face_rect_[0], faceInfo.face_rect_[1],
                            faceInfo.face_rect_[2], faceInfo.face_rect_[3]);

                    MNFace face = new MNFace();
                    face.trackId = faceInfo.tracking_id_;
                    face.features_good_quality = faceInfo.features_quality_;
                    face.faceRect = faceRectInFrame;
                    // The angle and landmark arrays are stored by reference; FaceFeatureControl
                    // later reads eulerAngles and origin_landmark_96 from this face.
                    face.eulerAngles = faceInfo.euler_angles_;
                    face.origin_landmark_96 = faceInfo.orig_landmarks_96_;
                    face.landMarks_96 = faceInfo.landmarks_96_;

                    mnFaces.add(face);
                }
            }


            return NO_ERROR;
        }


        /**
         * Maps the bit flags in mFaceErrorCode to a single Feature code, testing them in a fixed
         * order and returning the first match. With both the occlusion and blur bits set the
         * result is AVATAR_OCC; either blur flag gives AVATAR_BLUR; no matching bit gives NO_ERROR
         * (0).
         */
        static int getErrorCode(MNFace face) {
            int faceErrorCode = face.mFaceErrorCode;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_OCCLUSION)) {
                return ErrorCode.Feature.AVATAR_OCC;  //'人脸遮挡'
            }
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_POSE_BIG_DEGREE)) {
                return ErrorCode.Feature.AVATAR_NOTFRONT;  //非正脸
            }

            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_BLUR_BLUR)) {
                return ErrorCode.Feature.AVATAR_BLUR;  //模糊
            }

            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CLARITY)) {
                return ErrorCode.Feature.AVATAR_BLUR;  //模糊
            }

            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK)) {
                return ErrorCode.Feature.AVATAR_DARK;  //'光线太暗'
            }

            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT)) {
                return ErrorCode.Feature.AVATAR_LIGHT;  //'光线太亮'
            }

            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CONTRAST)) {
                return ErrorCode.Feature.AVATAR_HICONTRAST;  //'人脸对比度异常'
            }
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT)) {
                return ErrorCode.Feature.AVATAR_LIGHTSPOT;   //'人脸光斑
            }

            return NO_ERROR;
        }

        /**
         * True when any bit of error is also set in faceErrorCode, so a single shared bit is
         * enough for a mask with several bits.
         */
        private static boolean hasCode(int faceErrorCode, int error) {
            return (faceErrorCode & error) != 0;
        }

        /**
         * 检查绝对大小限制
         *
         * @param mnFaces 人脸数据
         * @param width   图片宽
         * @param height  图片高
         * @return 是否满足限制
         */
        private static boolean checkAbsoluteFaceArea(List<MNFace> mnFaces, int width, int height) {
            // Judges only the first face, which is the largest if the list was sorted by
            // deleteSmallFaceAndSort; a shorter side under 224 fails, so 200x300 fails and 224x400
            // passes. An empty list throws IndexOutOfBoundsException, and a null rect or a
            // zero-size image returns false.
            MNFace face = mnFaces.get(0);
            if (face.faceRect == null || width * height == 0) {
                return false;
            } else {
                return !(Math.min(face.faceRect.width(), face.faceRect.height()) < 224f);
            }
        }

        /**
         * 检查相对大小限制
         *
         * @param mnFaces 人脸数据
         * @param width   图片宽
         * @param height  图片高
         * @return 是否满足限制
         */
        private static boolean checkRelativeFaceArea(List<MNFace> mnFaces, int width, int height) {
            // Also judges only the first face: its shorter side must reach min(width, height) *
            // FACE_RECT_MIN_RELATIVE_LIMIT and its area must reach width * height *
            // FACE_RECT_MIN_AREA_LIMIT. With both limits at 0f both thresholds are 0, so only a
            // rect with a negative side fails here.
            MNFace face = mnFaces.get(0);
            if (face.faceRect == null || width * height == 0) {
                return false;
            } else {
                if (Math.min(face.faceRect.width(), face.faceRect.height()) < Math.min(width, height) * FaceDetector.FACE_RECT_MIN_RELATIVE_LIMIT) {
                    return false;
                }

                if (face.faceRect.width() * face.faceRect.height() < width * height * FaceDetector.FACE_RECT_MIN_AREA_LIMIT) {
                    return false;
                }

                return true;
            }
        }


        /**
         * 删除过小的脸，并进行排序
         *
         * @param width   图片宽 《=数据真实宽度
         * @param height  图片高 《=数据真实高度
         * @param mnFaces 人脸数据
         */

        public static void deleteSmallFaceAndSort(int width, int height, List<MNFace> mnFaces) {

            // Faces to drop are collected first and removed in a second loop, because removing
            // from mnFaces inside its for-each would throw ConcurrentModificationException. A face
            // counts as small when its rect is null, its shorter side is under min(width, height)
            // / 10, or its area is under width * height / 100, both with integer division. For
            // 640x480 the limits are 48 and 3072, so a 50x60 face passes the side test but is
            // dropped for its area of 3000.
            List<MNFace> smallFace = new ArrayList<>();

            for (MNFace mnFace : mnFaces) {
                if (mnFace.faceRect == null) {
                    smallFace.add(mnFace);
                } else {
                    float fw = mnFace.faceRect.width();
                    float fh = mnFace.faceRect.height();

                    //两条边之间得较短边小于图宽度得1/10 则判断为小脸
                    if (Math.min(fw, fh) < Math.min(width, height) / 10) {
                        smallFace.add(mnFace);
                    } else {
                        if (fw * fh < width * height / 100) {
                            smallFace.add(mnFace);
                        }
                    }
                }
            }

            //删除脸
            for (MNFace mnFace : smallFace) {
                mnFaces.remove(mnFace);
            }

            //排序
            Collections.sort(mnFaces, new Comparator<MNFace>() {
                // Sorts by rect area, largest first; every rect is non-null here because null ones
                // were removed above, and faces with equal areas keep their order since
                // Collections.sort is stable.
                @Override
                public int compare(MNFace o1, MNFace o2) {

                    //面积辐值
                    float o1S = o1.faceRect.width() * o1.faceRect.height();
                    float o2S = o2.faceRect.height() * o2.faceRect.width();

                    if (o1S > o2S) {
                        return -1;
                    } else if (o1S < o2S) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }


    }


}
