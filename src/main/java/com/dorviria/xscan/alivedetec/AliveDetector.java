/*
 * Runs a face liveness check over camera frames and reports progress through AliveDetectCallback.
 * processFrame sets up a capture rectangle once and waits for the CV detectors to report ready. It
 * then runs face detection and has Util.saveImage write usable face crops to disk on a background
 * thread. After startDetect, detection results go to the main thread, where checkFaces locks the
 * first tracked face, waits for enough saved images, then draws random actions for AliveChecker
 * until it reports success, a timeout or a failure. mListLock guards the image list shared by the
 * save thread and the detection path, and init (called from the constructor and reset) restores
 * all step state. The proxy methods upload the saved files and turn the returned ids into a
 * registration request.
 */
package com.dorviria.xscan.alivedetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.immomo.cvcenter.CVCenter;
import com.immomo.cvcenter.interfaces.DetectorListener;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.config.DetectConfig;
import com.dorviria.xscan.constance.ErrorCode;
import com.dorviria.xscan.fun.FaceDetector;
import com.dorviria.xscan.net.listener.IProxyRegisterNetRequest;
import com.dorviria.xscan.net.listener.IProxyUploadImage;
import com.dorviria.xscan.utils.BitmapUtils;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.JsonUtils;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.utils.MDir;
import com.dorviria.xscan.utils.MUIUtils;
import com.dorviria.xscan.utils.ThreadUtils;
import com.dorviria.xscan.utils.Utils;
import com.momocv.videoprocessor.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import point.demo.com.scan.R;

/**
 * desc  : 活体检测
 */
@Keep
public class AliveDetector implements IAliveDetector {

    /**
     * Static, so one lock is shared by every AliveDetector; it guards the image list and the reset
     * in init.
     */
    private static final Object mListLock = new Object();
    /**
     * NORMAL collects all 5 images before actions. COORDINATE collects 3 first and then one more
     * per action step, up to 5.
     */
    public static final int DETECT_TYPE_NORMAL = 0;
    public static final int DETECT_TYPE_COORDINATE = 1;

    /**
     * The three proxy fields are used only by dealRegisterFinished; when one is null, that part of
     * the upload chain stops.
     */
    private IProxyUploadImage proxyUploadImage;
    private IProxyRegisterNetRequest proxyRegisterNetRequest;
    private IProxyRegisterNetRequest.IRegisterResult registerResult;


    private static class Util {
        /**
         * Removes the drawn entry, so each action is used at most once per init. An empty pool
         * gives -1, which checkFaces treats as failure.
         */
        static int randomStep(List<Integer> stepPool) {
            int count = stepPool.size();
            if (count == 0) return -1;
            Random random = new Random();
            return stepPool.remove(random.nextInt(count));
        }

        /**
         * Static, so the 200 ms save throttle is shared by every detector instance.
         */
        static long sLastStamp = 0;

        /**
         * Returns whether a save was queued; the image is added later, on the save thread.
         */
        static boolean saveImage(final AliveDetector aliveDetector, final List<MNImage> mnImages,
                              final MNFace mnFace, final byte[] yuvData,
                              final DetectConfig config,
                              final AliveDetectCallback aliveDetectCallback) {
            // Only frames with no quality, pose or liveness error bits are saved.
            if (mnFace.mFaceErrorCode != 0) return false;

            //控制间隔
            if (System.currentTimeMillis() - sLastStamp < 200) return false;
            // The stamp is taken before the list-size check, so a frame rejected because the list
            // is full still starts a new 200 ms window.
            sLastStamp = System.currentTimeMillis();

            // This is a first size check. The list can still grow before the runnable runs, so the
            // runnable checks again under the lock.
            synchronized (mListLock) {
                int size = mnImages.size();
                if (size >= getTotalMainFace()) return false;
            }

            // Decoding and writing happen off the calling thread. A true result means the save was
            // queued, not that the image was added.
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW_LOCAL, new Runnable() {
                @Override
                public void run() {
                    MNImage mnImage = new MNImage();
                    mnImage.faces = new ArrayList<MNFace>() {{
                        add(mnFace);
                    }};

                    // left, top, right, bottom
                    float[] boxArray = new float[]{mnFace.faceRect.left, mnFace.faceRect.top, mnFace.faceRect.right,
                            mnFace.faceRect.bottom};

                    // Decoded outside the lock so slow conversion does not block the detection
                    // path, which also takes mListLock.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(config.width, config.height, config.flipedShow, config.rotateDegree, config.restoreDegree,
                            boxArray, mnFace, yuvData);
                    synchronized (mListLock) {//**********************************segment lock start**********************************
                        try {
                            // Other queued saves may have filled the list since the first check.
                            if (mnImages.size() >= getTotalMainFace()) return;
                            // The file name comes from the current millisecond time.
                            File file = FileUtil.getFile(MDir.mn_images, "image_" + System.currentTimeMillis());
                            writeFile(bitmap, file);
                            mnImage.bitmapInfo = new MNImage.BitmapInfo(file, bitmap.getWidth(), bitmap.getHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the file and its dimensions are kept in MNImage; the pixel data is
                        // freed here.
                        bitmap.recycle();

                        // An image is added only if the file was written, the list is still under
                        // 5, and a main face has been locked. Crops queued before checkFaces locks
                        // a face are written but not kept in the list.
                        if (mnImage.bitmapInfo != null && mnImages.size() < getTotalMainFace() && aliveDetector.mMainFaceDetected) {
                            mnImages.add(mnImage);
                            if (aliveDetectCallback != null)
                                aliveDetectCallback.onMainFaceCapturing(mnImages);
                            Log.e("step_track_", "onMainFaceCapturing-" + mnImages.size());
                        }
                        Logger.d("添加进了一个bitmap");
                    }//**********************************segment lock end**********************************
                }
            });
            return true;
        }

        private static int getTotalMainFace() {
            return 5;
        }

        /**
         * Returns the first rule the face box breaks, checking the edges (right, left, top,
         * bottom) before size. The empty string means the face fits. Example: a limit box 400 wide
         * and 600 tall with a face 90 wide gives the too-far tip, because 90 < 400/4.
         */
        private static String checkRightFaceRect(RectF rect, RectF faceRect) {
            String tip = "";
            if (faceRect.right > rect.right) {
                tip = "超出右边界";
            } else if (faceRect.left < rect.left) {
                tip = "超出左边界";
            } else if (faceRect.top < rect.top) {
                tip = "超出上边界";
            } else if (faceRect.bottom > rect.bottom) {
                tip = "超出下边界";
            } else if (faceRect.right - faceRect.left > rect.right - rect.left
                    || faceRect.bottom - faceRect.top > rect.bottom - rect.top) {
                tip = "距离太近";
            } else if (faceRect.right - faceRect.left < (rect.right - rect.left) / 4
                    || faceRect.bottom - faceRect.top < (rect.bottom - rect.top) / 4) {
                tip = "距离太远";
            }
            return tip;
        }

        /**
         * The local image folder is deleted before the response is parsed. If the response has no
         * guids the result is "", otherwise the images are tagged and serialized, then
         * Base64-encoded.
         */
        static String generatePbByteStr(String url, List<MNImage> mnImages) {
            try {
                FileUtil.deleteDir(FileUtil.getDir(MDir.mn_images));
            } catch (Exception e) {
                Logger.e(e + "");
            }

            List<String> guids = JsonUtils.parseGuid(url);
            if (guids == null || guids.isEmpty()) return "";
            updateGuid(guids, mnImages);
            byte[] pb = MNImage.generateCommonPB(mnImages);

            return Utils.byte2Base64(pb);
        }

        /**
         * Nothing happens unless both lists have at least 5 entries. Guid i goes to image i for
         * every guid, so the image list must be at least as long as the guid list.
         */
        private static void updateGuid(List<String> guids, List<MNImage> mnImages) {
            if (guids == null || mnImages == null
                    || guids.size() < 5
                    || mnImages.size() < 5) return;

            int size = guids.size();
            for (int i = 0; i < size; i++) {
                String guid = guids.get(i);
                MNImage mnImage = mnImages.get(i);
                if (mnImage != null) {
                    mnImage.imgId = guid;
                }
            }
        }

        /**
         * Returns silently if the bitmap could not be converted or there is no target file.
         */
        private static void writeFile(Bitmap bitmap, File desFile) {
            byte[] data = BitmapUtils.bitmap2Bytes(bitmap);
            if (data == null || desFile == null) return;
            FileUtil.writeBytes(data, desFile);
        }

        /**
         * 脸部检测结果
         */
        public static int getErrorCode(int faceErrorCode, String positionTip) {
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_MODEL_ERROR)) return ErrorCode.QUALITY_MODEL_ERROR;
            if (!TextUtils.isEmpty(positionTip)) return ErrorCode.Register.BASEFACE_NOTCENTOR;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT))
                return ErrorCode.Register.BASEFACE_LIGHT;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT)) return ErrorCode.Register.BASEFACE_LIGHTSPOT;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK))
                return ErrorCode.Register.BASEFACE_DARK;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CONTRAST)) return ErrorCode.Register.BASEFACE_HICONTRAST;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS)) return ErrorCode.Register.BASEFACE_NOTLIVESNESS;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_BLUR_BLUR))
                return ErrorCode.Register.BASEFACE_BLUR;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_FACE_QUALITY_CLARITY)) return ErrorCode.Register.BASEFACE_BLUR;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_POSE_BIG_DEGREE)) return ErrorCode.Register.BASEFACE_NOTFRONT;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_OCCLUSION)) return ErrorCode.Register.BASEFACE_OCC;
            if (hasCode(faceErrorCode, MNFace.FACE_ERROR_CODE_LOA_QUALITY)) return ErrorCode.Register.BASEFACE_LOWQUALITY;
            return ErrorCode.NO_ERROR;
        }

        /**
         * True when any bit of value is set in the error code.
         */
        private static boolean hasCode(int faceErrorCode, int value) {
            return (faceErrorCode & value) != 0;
        }

        /**
         * Removes the images from the live list. It takes the first three in capture order, then
         * up to two random ones from the rest. The list must hold at least three, or remove(0)
         * throws.
         */
        public static List<MNImage> pick5Imgs(List<MNImage> mnImages) {
            List<MNImage> result = new ArrayList<>(getTotalMainFace());
            synchronized (mListLock) {
                result.add(mnImages.remove(0));
                result.add(mnImages.remove(0));
                result.add(mnImages.remove(0));
                if (mnImages.size() > 0) {
                    result.add(mnImages.remove(new Random().nextInt(mnImages.size())));
                }
                if (mnImages.size() > 0) {
                    result.add(mnImages.remove(new Random().nextInt(mnImages.size())));
                }
            }
            return result;
        }
    }

    /**
     * FRONT_FACE is only the starting step and is never placed in the pool. The six action ids are
     * distinct single bits.
     */
    public static final int STEP_FRONT_FACE = 100;
    public static final int STEP_CLOSE_EYES = 4;
    public static final int STEP_OPEN_MOUTH = 8;
    public static final int STEP_RIGHT_FACE = 16;
    public static final int STEP_LEFT_FACE = 32;
    public static final int STEP_UP_FACE = 64;
    public static final int STEP_DOWN_FACE = 128;

    /**
     * Passed to AliveDetectCallback.onFailure through onFailure.
     */
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_NO_FACE = -1;
    public static final int ERROR_ID_CHANGED = -2;
    public static final int ERROR_TIME_OUT = -3;
    public static final int ERROR_NOT_ALIVE = -4;
    public static final int ERROR_FAILED_TIME_TOO_MANY = -5;
    public static final int ERROR_FACE_NOT_ENOUGH = -6;

    private FaceDetector mFaceDetector;
    private AliveDetectCallback mAliveDetectCallback;
    /**
     * Allows only one checkFaces run queued on the main thread at a time. Frames that arrive
     * meanwhile are still saved but not checked.
     */
    private boolean isFrameReady = true;
    private boolean isCalledStart;
    /**
     * Set by the first error-free face inside the limit rectangle. After that, losing the face is
     * a failure instead of a hint.
     */
    private boolean mMainFaceDetected;
    /**
     * Zero means no face is locked yet.
     */
    private int mCurrentTrackId;
    private int mCurrentStep = STEP_FRONT_FACE;
    /**
     * Zero means not started. When mStepStartTime is zero, checkFaces draws a new action on the
     * next frame.
     */
    private long mStartTimeTotal = 0, mStepStartTime = 0;
    private List<Integer> mStepPool = new ArrayList<>();
    private List<MNImage> mMNImages = new ArrayList<>();
    /**
     * mFakeStep counts action steps in which at least 3 frames had the no-liveness bit. More than
     * 3 such steps fails the check.
     */
    private int mFakeStep = 0, mFakeCount = 0;
    /**
     * Once a step has been counted as fake, later fake frames in that step are ignored.
     */
    private boolean isCurrentStepCollected = false;
    private int mSuccessedStep = 0;
    private AliveChecker mAliveChecker;
    private AliveChecker.CallBack mCallBack;
    /**
     * The previous action, whose checker registration is removed when the next one is registered.
     */
    private int mLastStep = 0;
    /**
     * In COORDINATE mode, permits one extra saved image for the current action step.
     */
    private boolean isThisStepMainFaceNeedCollect = false;
    /**
     * Makes onMainFaceCaptured fire only once in COORDINATE mode.
     */
    private boolean isMainFaceCallbackFlag = false;
    /**
     * Built on the first frame only. init does not clear it, so onDetectStart fires once per
     * detector.
     */
    private RectF mMaxRect;
    /**
     * 预检测及一致性检测超时
     */
    private static final int TOTOL_TIME_LIMIT = 25 * 1000;
    /**
     * Limit for collecting the pre-action images, timed from when the main face was locked.
     */
    private static final int PRE_TIME_LIMIT = 10 * 1000;
    /**
     * Each drawn action must be done within 5 s, not counting the latest pause.
     */
    private static final int STEP_TIME_LIMIT = 5 * 1000;
    /**
     * Default number of actions that must succeed.
     */
    private static final int NUMS_STEP_NEEDED = 4;
    private static final int NUMS_IMG_NEEDED_NORMAL = 5;
    private static final int NUMS_IMG_NEEDED_COOR = 3;
    private static final int NUMS_IMG_NEEDED_COOR_IN_ACTION = 2;
    private static final int NUMS_COUNT = 3;
    /**
     * Static, so each construction refills the shared map with strings from its own context.
     */
    private static final Map<Integer, String> STEP_TEXT_MAP = new HashMap<>();

    private int mDetectType = DETECT_TYPE_NORMAL;
    private int mActionCount;

    private boolean needPrepareCV = true;
    private boolean isCVReady;

    /**
     * Fills the step prompts, stores the mode and the required number of actions, then resets
     * state through init.
     */
    public AliveDetector(Context context, int detectType, int actionCount) {

        STEP_TEXT_MAP.put(STEP_FRONT_FACE, MUIUtils.getString(context, R.string.tip_detect_front_face));
        STEP_TEXT_MAP.put(STEP_LEFT_FACE, MUIUtils.getString(context, R.string.tip_detect_yaw_left));
        STEP_TEXT_MAP.put(STEP_RIGHT_FACE, MUIUtils.getString(context, R.string.tip_detect_yaw_right));
        STEP_TEXT_MAP.put(STEP_UP_FACE, MUIUtils.getString(context, R.string.tip_detect_pitch_up));
        STEP_TEXT_MAP.put(STEP_DOWN_FACE, MUIUtils.getString(context, R.string.tip_detect_pitch_down));
        STEP_TEXT_MAP.put(STEP_CLOSE_EYES, MUIUtils.getString(context, R.string.tip_detect_blink));
        STEP_TEXT_MAP.put(STEP_OPEN_MOUTH, MUIUtils.getString(context, R.string.tip_detect_open_mouth));

        mDetectType = detectType;
        mActionCount = actionCount;

        mFaceDetector = new FaceDetector();

        init();
    }

    public AliveDetector(Context context) {
        // Uses NORMAL mode with 4 required actions.
        this(context, DETECT_TYPE_NORMAL, NUMS_STEP_NEEDED);
    }

    /**
     * Runs under mListLock so it cannot interleave with a queued save. It swaps in a new list, so
     * saves queued before a reset still hold the old list and their images never reach the new
     * one.
     */
    private void init() {
        synchronized (mListLock) {
            if (mAliveChecker != null) {
                // The old checker is released before a fresh one replaces it, dropping any
                // registered action.
                mAliveChecker.release();
            }
            mAliveChecker = new AliveChecker();

            mCallBack = null;
            mStepPool.clear();
            mStepPool.add(STEP_LEFT_FACE);
            mStepPool.add(STEP_RIGHT_FACE);
            mStepPool.add(STEP_UP_FACE);
            mStepPool.add(STEP_DOWN_FACE);
            mStepPool.add(STEP_CLOSE_EYES);
            mStepPool.add(STEP_OPEN_MOUTH);
            mCurrentStep = STEP_FRONT_FACE;

            isCurrentStepCollected = false;
            mFakeCount = 0;
            mCurrentTrackId = 0;
            mStartTimeTotal = 0;
            mStepStartTime = 0;
            mMainFaceDetected = false;
            isCalledStart = false;
            mFakeStep = 0;
            mSuccessedStep = 0;
            isFrameReady = true;

            needPrepareCV = true;
            isCVReady = false;

            isThisStepMainFaceNeedCollect = false;
            isMainFaceCallbackFlag = false;

            mMNImages.clear();
            mMNImages = new ArrayList<>();
        }
    }

    @Override
    public void registerListener(AliveDetectCallback callback) {
        mAliveDetectCallback = callback;
    }

    @Override
    public void startDetect() {
        isCalledStart = true;
    }

    private boolean isPaused;
    private long mPauseBeginTime;
    private long mPausedTime;

    @Override
    public VideoInfo processFrame(final byte[] yuvData, final DetectConfig config) {
        // While paused, frames are dropped without detection or callbacks.
        if (isPaused) return null;
        if (mAliveDetectCallback == null) return null;
        // Insets the frame by 16% on each side, using height for x and width for y as for a
        // rotated frame. Example: width 640 and height 480 give left 76, top 102, right 404,
        // bottom 538.
        if (mMaxRect == null) {
            RectF rectF = new RectF((int) (config.height * 0.16f),
                    (int) (config.width * 0.16f),
                    config.height - (int) (config.height * 0.16f),
                    config.width - (int) (config.width * 0.16f));
            mMaxRect = rectF;


            // RectF.intersect narrows config.limitRect in place. If the two rectangles do not
            // overlap, limitRect is left unchanged.
            config.limitRect.intersect(mMaxRect);
            mAliveDetectCallback.onDetectStart();
        }

        if (needPrepareCV) {
            // The flag is cleared at once, so the detectors are requested only once per init.
            // isCVReady changes only when the listener fires.
            needPrepareCV = false;
            CVCenter.getInstance().prepareDetector(new DetectorListener.OnDetectorPreparedListener() {
                @Override
                public void onPrepared(Map<Integer, Boolean> map) {
                    // isCVReady becomes the AND of every reported flag; an empty map counts as
                    // ready.
                    boolean allPrepared = true;
                    for (int key : map.keySet()) {
                        boolean prepared = map.get(key);
                        allPrepared = allPrepared & prepared;
                    }
                    isCVReady = allPrepared;
                }
            }, new int[]{1, 11});
        }

        if (!isCVReady) {
            // Until the detectors report ready, every frame is answered with this hint and returns
            // null.
            mAliveDetectCallback.onPreStartDetecting(ERROR_NO_FACE);//检测准备中
            return null;
        }
        return mFaceDetector.processFrame(yuvData, config, isCalledStart, new FaceDetector.OnFacedetected() {
            @Override
            public void onDetected(boolean isDetected, List<MNFace> faces) {
                // With no detection result the frame only gives a no-face hint.
                if (!isDetected) {
                    mAliveDetectCallback.onPreStartDetecting(ERROR_NO_FACE);
                    return;
                }
                if (faces.size() < 1) {
                    // After a face is locked, an empty face list fails the check; before that it
                    // is only a hint.
                    if (mMainFaceDetected) {
                        onFailure(ERROR_NO_FACE, "face lost");
                    } else {
                        mAliveDetectCallback.onPreStartDetecting(ErrorCode.Register.BASEFACE_NOFACE);
                    }
                    return;
                }
                // Only the first returned face is used.
                final MNFace mnFace = faces.get(0);
                // An empty message means the face is inside limitRect and neither too near nor too
                // far. Only such frames are considered for saving.
                final String msg = Util.checkRightFaceRect(config.limitRect, mnFace.faceRect);
                //存图片
                if (TextUtils.isEmpty(msg)) {
                    int size;
                    synchronized (mListLock) {
                        size = mMNImages.size();
                    }
                    // NORMAL mode saves any acceptable frame until 5 images exist.
                    if (mDetectType == DETECT_TYPE_NORMAL) {
                        if (size < NUMS_IMG_NEEDED_NORMAL)
                            Util.saveImage(AliveDetector.this, mMNImages, mnFace, yuvData, config, mAliveDetectCallback);
                    }
                    if (mDetectType == DETECT_TYPE_COORDINATE) {
                        synchronized (mListLock) {
                            size = mMNImages.size();
                        }
                        // COORDINATE mode saves freely up to 3 images. After that it saves at most
                        // one image per action step, up to 5 in total.
                        if (size < getPreMainFaceCountLimit()) {
                            Util.saveImage(AliveDetector.this, mMNImages, mnFace, yuvData, config, mAliveDetectCallback);
                        } else if (isThisStepMainFaceNeedCollect) {
                            if (size < (getPreMainFaceCountLimit() + NUMS_IMG_NEEDED_COOR_IN_ACTION)) {
                                // One main-face image per step: the save is queued, not done yet.
                                if (Util.saveImage(AliveDetector.this, mMNImages, mnFace, yuvData, config, mAliveDetectCallback)) {
                                    // The flag is cleared only when a save was queued, so a
                                    // throttled frame lets a later frame in the same step try
                                    // again.
                                    isThisStepMainFaceNeedCollect = false;
                                }
                            }
                        }
                    }
                }

                // Checking starts only after startDetect. The flag is restored after checkFaces
                // runs on the main thread, so frames arriving while one check is queued are
                // skipped.
                if (isFrameReady && isCalledStart) {
                    isFrameReady = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkFaces(config, mnFace, msg);
                            isFrameReady = true;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void pause() {
        isPaused = true;
        // Records when the pause began so resume can work out the pause length.
        mPauseBeginTime = System.currentTimeMillis();
    }

    @Override
    public void resume() {
        isPaused = false;
        // mPausedTime holds the length of the latest pause, and both timers subtract it. Before a
        // main face is locked no timer runs, so it is zeroed.
        if (mMainFaceDetected) {
            mPausedTime = System.currentTimeMillis() - mPauseBeginTime;
        } else {
            mPausedTime = 0;
        }
    }

    /**
     * Runs on the main thread and moves through three phases. First it locks a clean main face,
     * then it waits for the pre-action images, then it runs the action steps and decides success
     * or failure.
     */
    private void checkFaces(final DetectConfig config,
                            final MNFace mnFace, final String msg) {
        Logger.d("mnFaceErrorCode " + Integer.toBinaryString(mnFace.mFaceErrorCode));
        // Once a track id is locked, any frame with a different id fails the check.
        if (mCurrentTrackId != 0 && mCurrentTrackId != mnFace.trackId) {
            onFailure(ERROR_ID_CHANGED, "face changed");
            return;
        }
        final long timeStamp = System.currentTimeMillis();
        if (!mMainFaceDetected) {
            // A face is locked only when it has no error bits and no position tip. Otherwise the
            // mapped error code is sent as a hint.
            if (mnFace.mFaceErrorCode == 0 && TextUtils.isEmpty(msg)) {
                mMainFaceDetected = true;
                if (mCurrentTrackId == 0) mCurrentTrackId = mnFace.trackId;
                mAliveDetectCallback.onMainFaceDetected();
                mStartTimeTotal = timeStamp;
            } else {
                mAliveDetectCallback.onPreStartDetecting(Util.getErrorCode(mnFace.mFaceErrorCode, msg));
            }
        } else {
            // While the pre-action images are still being collected, the 10 s limit is checked and
            // a quality hint is sent every frame.
            if (mMNImages.size() < getPreMainFaceCountLimit()) {//**************确定了主人脸，提前检测其他人脸
                long total = getDuring(timeStamp);
                if (total > PRE_TIME_LIMIT) {
                    onFailure(ERROR_TIME_OUT, "time out");
                }
                mAliveDetectCallback.onPreStartDetecting(Util.getErrorCode(mnFace.mFaceErrorCode, msg));
            } else {//*************************************************************************确定了主人脸且返回了相关主人脸
                // In NORMAL mode no actions run. Each checked frame after 5 images repeats
                // onMainFaceCaptured and returns.
                if (mDetectType == DETECT_TYPE_NORMAL) {
                    if (mAliveDetectCallback != null) {
                        Log.e("step_track_", "onMainFaceCaptured。。。");
                        mAliveDetectCallback.onMainFaceCaptured(mMNImages);
                    }
                    return;
                } else if (mDetectType == DETECT_TYPE_COORDINATE) {
                    if (!isMainFaceCallbackFlag) {
                        if (mAliveDetectCallback != null)
                            mAliveDetectCallback.onMainFaceCaptured(mMNImages);

                        isMainFaceCallbackFlag = true;
                    }
                }
                mAliveDetectCallback.onFaceDetecting(Util.getErrorCode(mnFace.mFaceErrorCode, msg), mnFace.faceRect,
                        TextUtils.isEmpty(msg), msg);
                //**************************************************************************活体检测
                long totalTime = getDuring(timeStamp);
                // The 25 s total is timed from when the main face was locked, minus the latest
                // pause.
                if (totalTime > TOTOL_TIME_LIMIT) {
                    onFailure(ERROR_TIME_OUT, "time out");
                    return;
                }
                boolean stepChanged = false;
                if (mStepStartTime == 0) {//第一次开始 | 上次成功
                    // A new action is drawn only while fewer than mActionCount have succeeded.
                    // Drawing resets the fake counter and allows one more image capture.
                    if (mSuccessedStep != mActionCount) {
                        //获取一个新的step
                        mLastStep = mCurrentStep;

                        mStepStartTime = timeStamp;
                        mCurrentStep = Util.randomStep(mStepPool);
                        mFakeCount = 0;
                        isCurrentStepCollected = false;
                        isThisStepMainFaceNeedCollect = true;
                        // An empty pool means no action is left to try.
                        if (mCurrentStep < 0) {
                            onFailure(ERROR_TIME_OUT, "");
                            return;
                        } else {
                            stepChanged = true;
                            mAliveDetectCallback.onStepStart(mCurrentStep, STEP_TEXT_MAP.get(mCurrentStep));
                        }
                    }
                } else {//如果当前动作超时则下一步/或者等待结果
                    long stepDuring = getStepDuring(timeStamp);
                    // On a step timeout, the start time is cleared so the next frame draws a new
                    // action. The check fails if the remaining pool can no longer reach the
                    // target. Example: with 4 actions needed and 6 in the pool, the third timeout
                    // without a success leaves 0+3 < 4 and fails.
                    if (stepDuring > STEP_TIME_LIMIT) {
                        mStepStartTime = 0;
                        if (mSuccessedStep + mStepPool.size() < mActionCount) {
                            onFailure(ERROR_FAILED_TIME_TOO_MANY, "failed too many times");
                            return;
                        } else {
                            mAliveDetectCallback.onStepResult(mCurrentStep, false, "time out");
                            return;
                        }
                    }
                }

                if (!isCurrentStepCollected) {
                    // The no-liveness bit is counted per step. On the third such frame the step
                    // adds one to mFakeStep.
                    boolean isFakeFace = (mnFace.mFaceErrorCode & MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS) != 0;
                    if (isFakeFace) {
                        mFakeCount++;
                        if (mFakeCount >= 3) {
                            mFakeStep++;
                            isCurrentStepCollected = true;
                        }
                    }
                }
                //检查
                if (stepChanged) {
                    // On success the checker callback counts the step and clears mStepStartTime,
                    // so the next frame draws another action.
                    mCallBack = new AliveChecker.CallBack() {
                        @Override
                        public void onBack(int which) {
                            mSuccessedStep++;
                            mStepStartTime = 0;
                            mAliveDetectCallback.onStepResult(mCurrentStep, true, "");
                        }
                    };
                    // FRONT_FACE is never registered, so it is not removed.
                    if (mLastStep != STEP_FRONT_FACE) mAliveChecker.removeLivingCheckType(mLastStep);
                    mAliveChecker.registerLivingCheckType(mCurrentStep, mCallBack);
                }
                // Every frame in this phase feeds landmarks and euler angles to the checker, which
                // calls the registered callback when the action is seen.
                mAliveChecker.checkVideoFrameData(mnFace.origin_landmark_96, mnFace.eulerAngles, config.width, config.height);
                if (mSuccessedStep == mActionCount) {
                    // Success needs 5 saved images and at most 3 fake steps. It then stops
                    // checking and hands over the images chosen by pick5Imgs, which removes them
                    // from the list.
                    if (mMNImages.size() >= (getPreMainFaceCountLimit() + NUMS_IMG_NEEDED_COOR_IN_ACTION)) {
                        if (mFakeStep > 3) {
                            onFailure(ERROR_NOT_ALIVE, "请真人认证");
                        } else {
                            isCalledStart = false;
                            mAliveDetectCallback.onSuccess(Util.pick5Imgs(mMNImages));
                        }
                    } else {
                        onFailure(ERROR_FACE_NOT_ENOUGH, "未收集到5张脸");
                    }
                }
            }
        }
    }

    /**
     * Time since the current action began, minus the latest pause, clamped at zero.
     */
    private long getStepDuring(long timeStamp) {
        long stepDuring = timeStamp - mStepStartTime;
        stepDuring = stepDuring - mPausedTime;
        stepDuring = stepDuring < 0 ? 0 : stepDuring;
        return stepDuring;
    }

    /**
     * Time since the main face was locked, minus the latest pause, clamped at zero.
     */
    private long getDuring(long timeStamp) {
        long total = timeStamp - mStartTimeTotal;
        total = total - mPausedTime;
        total = total < 0 ? 0 : total;
        return total;
    }

    /**
     * The number of images needed before actions: 5 in NORMAL mode, 3 in COORDINATE mode.
     */
    private int getPreMainFaceCountLimit() {
        if (mDetectType == DETECT_TYPE_NORMAL) {
            return NUMS_IMG_NEEDED_NORMAL;//5
        } else {
            return NUMS_IMG_NEEDED_COOR;//3
        }
    }

    /**
     * Stops further checks at once and delivers the failure later on the main thread.
     */
    private void onFailure(final int errorCode, final String msg) {
        isCalledStart = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAliveDetectCallback.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Bound to the main looper, so checkFaces and failure callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void reset() {
        init();
    }

    @Override
    public void release() {
        // Frees native resources only; step state and the image list are left as they are.
        if (mAliveChecker != null) mAliveChecker.release();
        if (mFaceDetector != null) mFaceDetector.release();
    }

    //-----------接下来是sdk自带联网上传的业务逻辑
    @Override
    public void dealRegisterFinished(final List<MNImage> mnImages) {
        // Chains two requests. The saved files are uploaded, the reply is turned into a serialized
        // request, and the registration reply gives a person id. A null proxy at any stage stops
        // the chain.
        if (proxyUploadImage == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (MNImage mnImage : mnImages) {
            // Every image must carry bitmapInfo, which saveImage sets before adding an image.
            files.add(mnImage.bitmapInfo.mFile);
        }
        if (files.isEmpty()) {
            return;
        }
        proxyUploadImage.proxyUploadImage(files, new IProxyUploadImage.IProxyUploadImageNetResult() {
            @Override
            public void proxyUploadImageResult(String resut) {
                if (proxyRegisterNetRequest == null) {
                    return;
                }
                // This also deletes the local image folder, so the files cannot be uploaded again
                // afterwards.
                String byteStr = Util.generatePbByteStr(resut, mnImages);
                if (TextUtils.isEmpty(byteStr)) {
                    // An empty string is only logged; the registration request is still sent with
                    // it.
                    Logger.e("", "byteStr is Empty......!!!!!");
                }
                proxyRegisterNetRequest.proxyRequest(byteStr, new IProxyRegisterNetRequest.IProxyRegisterNetResult() {
                    @Override
                    public void proxyRequestResult(String resut) {
                        if (registerResult != null) {
                            registerResult.registerResult(JsonUtils.parsePersonId(resut));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setProxyUploadImage(IProxyUploadImage proxyUploadImage) {
        this.proxyUploadImage = proxyUploadImage;
    }

    @Override
    public void setProxyRegisterNetRequest(IProxyRegisterNetRequest proxyRegisterNetRequest) {
        this.proxyRegisterNetRequest = proxyRegisterNetRequest;
    }

    @Override
    public void setRegisterResult(IProxyRegisterNetRequest.IRegisterResult registerResult) {
        this.registerResult = registerResult;
    }

    //-----------end


    @Override
    public void stopDetect() {
        // Only stops the checking path; frames are still detected and saved while processFrame is
        // called.
        isCalledStart = false;
    }

}
