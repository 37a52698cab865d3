/*
 * Runs a face-quality detector over a camera frame and turns its per-face verdicts into error bits
 * on each MNFace. faceQualityDetect obtains the detector lazily and caches it. It then calls
 * setParams to pack each face's Euler angles, tracking id and 96-point landmarks, along with the
 * Config switches, into the shared mQualityParams and a fresh mQualityInfo. Next it runs
 * ProcessFrame and walks the result array. A per-trackId counter in mAliveDetecCounter carries
 * liveness state across calls, so the outcome depends on the order frames arrive in. After
 * release, the next detect call obtains a new detector.
 */
package com.dorviria.xscan.fun;

import android.content.Context;
import android.text.TextUtils;

import com.immomo.cvcenter.CVCenter;
import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.utils.Utils;
import com.momocv.MMFrame;
import com.momocv.facequality.FaceQuality;
import com.momocv.facequality.FaceQualityInfo;
import com.momocv.facequality.FaceQualityParams;
import com.momocv.facequality.SingleFaceQualityInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class FaceQualityControl {
    /**
     * Negative return codes of faceQualityDetect; 0 means the frame was processed, with per-face
     * problems reported only through each face's mFaceErrorCode.
     */
    public static final int ERROR_NO_FACE_OR_NO_PARAMS = -1;
    public static final int ERROR_UNQUALIFIED = -2;
    public static final int ERROR_NO_RESULT = -3;
    public static final int ERROR_MODEL_NOT_READY = -4;

    // 质量控制模型路径，由外部设置
    public static String faceQualityModelPath;
    /**
     * Guarded by the synchronized loadQualityModel so the model bytes are read and passed to
     * LoadModel at most once per instance; isModelLoadSuccessed keeps what LoadModel returned.
     */
    private boolean isModelLoaded;
    private boolean isModelLoadSuccessed;
    private FaceQuality mFaceQuality;
    /**
     * One params object reused for every call; setParams overwrites all the fields used here
     * before each ProcessFrame.
     */
    private FaceQualityParams mQualityParams = new FaceQualityParams();
    /**
     * Null until the first setParams, which replaces it on each call so ProcessFrame writes into a
     * new object.
     */
    private FaceQualityInfo mQualityInfo;

    private static final String DEFAULT_FQ_MODEL = "quality_control.fq-model";

    /**
     * 按trackId记录非活体帧的计数
     */
    private HashMap<Integer, Integer> mAliveDetecCounter = new HashMap<>();

    /**
     * Per-call switches read by setParams and by the score threshold; obtain returns a new
     * instance with every field false or 0.
     */
    public static class Config {
        public boolean isStrict;
        public boolean liveDetect;
        public boolean flipedShow;
        public int restoreDegree;
        public int rotateDegree;

        public static Config obtain() {
            return new Config();
        }
    }

    /**
     * 人脸质量控制
     *
     * @param frame  输入的MMFrame
     * @param config 人数据配置参数
     * @param faces  人脸列表
     * @return int 返回码
     */
    public int faceQualityDetect(MMFrame frame, Config config, List<MNFace> faces) {
        if (mFaceQuality == null) {
            // Fetched once and cached; if this yields null, -4 is returned and the fetch is
            // retried on the next call.
            mFaceQuality = (FaceQuality) CVCenter.getInstance().syncNewDetector(11);
        }

        if (mFaceQuality == null) {
            return ERROR_MODEL_NOT_READY;
        }

        FaceQuality faceQuality = mFaceQuality;
        // Only the first face's landmarks are checked here; later faces without landmarks still go
        // through and get FACE_ERROR_CODE_NO_96 in setParams.
        if (faces == null || faces.size() == 0 || faces.get(0).origin_landmark_96 == null) {
            return ERROR_NO_FACE_OR_NO_PARAMS;
        }

        if (faceQuality != null) {
            // Must run before ProcessFrame because it fills mQualityParams and creates the
            // mQualityInfo that ProcessFrame writes into.
            setParams(faces, config);

            boolean status = faceQuality.ProcessFrame(frame, mQualityParams, mQualityInfo);

            if (status) {
                if (mQualityInfo.facesqualityinfo_ == null || mQualityInfo.facesqualityinfo_.length == 0) {
                    return ERROR_NO_RESULT;
                }
                // Result i is matched to faces.get(i), relying on the result order following the
                // face order packed by setParams.
                for (int i = 0; i < mQualityInfo.facesqualityinfo_.length; ++i) {
                    MNFace face = faces.get(i);
                    int face_qality_flag = mQualityInfo.facesqualityinfo_[i].face_qality_flag;
                    float quality_score = mQualityInfo.facesqualityinfo_[i].quality_score;

                    int faceposetype_ = mQualityInfo.facesqualityinfo_[i].faceposetype_;
                    int occflag_ = mQualityInfo.facesqualityinfo_[i].occflag_;
                    int liveness_ = mQualityInfo.facesqualityinfo_[i].liveness_;
                    int motion_blur_ = mQualityInfo.facesqualityinfo_[i].motion_blur_;
                    float motion_blur_score_ = mQualityInfo.facesqualityinfo_[i].motion_blur_score_;

                    Logger.d("blur_score==>" + motion_blur_score_);
                    Logger.d("occflag_==>" + occflag_);
                    Logger.d("liveness_==>" + liveness_);
                    Logger.d("face_qality_flag==>" + face_qality_flag);
                    // A trackId not yet in the map starts at 0.
                    Integer counter = mAliveDetecCounter.get(face.trackId);
                    counter = counter == null ? 0 : counter;

                    face.features_good_quality = face_qality_flag;

                    // Any flag other than 1 is a failure; flags 2 to 5 map to one error bit each,
                    // and any other value adds none. Flag 4 is split by brightness: 230 gives
                    // too-light, 60 too-dark, and a value from 90 to 200 leaves errorCode 0, so
                    // the OR below changes nothing.
                    if (face_qality_flag != 1) {
                        Logger.e("实际脸部质量错误码是：：：" + face_qality_flag);
                        int errorCode = 0;
                        if (face_qality_flag == 2) {
                            errorCode = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT;
                        } else if (face_qality_flag == 3) {
                            errorCode = MNFace.FACE_ERROR_CODE_FACE_QUALITY_CLARITY;
                        } else if (face_qality_flag == 4) {
                            float brightness = mQualityInfo.facesqualityinfo_[i].Brightness;
                            if (brightness > 200) {
                                errorCode = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT;
                            } else if (brightness < 90) {
                                errorCode = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK;
                            }
                        } else if (face_qality_flag == 5) {
                            errorCode = MNFace.FACE_ERROR_CODE_FACE_QUALITY_CONTRAST;
                        }
                        // Bits are only ever OR-ed in, so flags set earlier, including NO_EULAR
                        // and NO_96 from setParams, are kept.
                        face.mFaceErrorCode |= errorCode;
                    }

                    if (faceposetype_ == -1) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_POSE_MODEL_FAILD;
                    }
                    if (faceposetype_ == 2) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_POSE_BIG_DEGREE;
                    }
                    if (occflag_ == 1) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_OCCLUSION;
                    }
                    if (motion_blur_ == 1) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_BLUR_BLUR;
                    }
                    // A non-live frame sets the bit at once and raises the count, and a live frame
                    // lowers it, floored at 0; frames reporting 0, 0, 1, 0 leave the counter at 1,
                    // 2, 1, 2.
                    if (liveness_ == 0) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS;
                        counter++;
                        mAliveDetecCounter.put(face.trackId, counter);
                    } else {
                        counter--;
                        counter = counter < 0 ? 0 : counter;
                        mAliveDetecCounter.put(face.trackId, counter);
                    }


                    // A score equal to the threshold also fails; 0.7 passes in normal mode (above
                    // 0.5) but fails in strict mode (not above 0.9).
                    float qualityScoreConfig = config.isStrict ? 0.9f : 0.5f;
                    if (quality_score <= qualityScoreConfig) {
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LOA_QUALITY;
                    }

                    // 非活体计数达到3次及以上，判定为非活体
                    if (counter >= 3) {
                        // Set even on a frame reported live, so a count of 4 followed by one live
                        // frame drops to 3 and the face is still marked non-live.
                        face.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS;
                    } else if (face.mFaceErrorCode == 0) {
                        Logger.e("gooooooooooooooooooooooooooooooood 得分：：：" + quality_score);
                    }

                }
            } else {
                // ProcessFrame reported failure; faces keep only the bits setParams added.
                return ERROR_UNQUALIFIED;
            }
        }
        return 0;
    }

    /**
     * Builds parallel arrays indexed by the faces' list positions. A face with missing or short
     * Euler angles keeps its default row of {0, 0, 0} and gets NO_EULAR. Landmarks are passed
     * through as they are, null included, and null or empty ones add NO_96.
     */
    private void setParams(List<MNFace> faces, Config config) {
        float[][] eulers = new float[faces.size()][3];
        int[] trackingIds = new int[faces.size()];
        float[][] origin_landmark = new float[faces.size()][];
        for (int fi = 0; fi < faces.size(); fi++) {
            MNFace curFace = faces.get(fi);
            float[] eulerAngles = curFace.eulerAngles;
            if (eulerAngles != null && eulerAngles.length >= 3) {
                eulers[fi] = curFace.eulerAngles;
            } else {
                curFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_NO_EULAR;
            }
            trackingIds[fi] = curFace.trackId;

            origin_landmark[fi] = curFace.origin_landmark_96;
            if (origin_landmark[fi] == null || origin_landmark[fi].length == 0) {
                curFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_NO_96;
            }
        }

        // 设置质量检测参数
        mQualityParams.face_occlusion_switch_ = config.isStrict;
        mQualityParams.liveness_detect_switch_ = config.liveDetect;

        //设置动作模糊参数
        mQualityParams.motion_blur_detect_switch_ = true;
        // Motion-blur detection is always on; only its threshold depends on strict mode, 0.9
        // versus 0.6.
        mQualityParams.motion_blur_result_threshold_ = config.isStrict ? 0.9f : 0.6f;

        mQualityParams.evaluate_single_frame_ = true;
        mQualityParams.multi_euler_angles_ = eulers;
        mQualityParams.multi_tracking_id_ = trackingIds;
        mQualityParams.multi_origin_landmarks_96_ = origin_landmark;
        mQualityParams.strict_quality_switch_ = config.isStrict;

        mQualityParams.fliped_show_ = config.flipedShow;
        mQualityParams.restore_degree_ = config.restoreDegree;
        mQualityParams.rotate_degree_ = config.rotateDegree;

        mQualityInfo = new FaceQualityInfo();
    }

    /**
     * 加载质量检测模型。未设置模型路径时从assets读取默认模型。
     */
    private synchronized void loadQualityModel(FaceQuality faceQuality) {
        // isModelLoaded is set whatever LoadModel returns, so a failed load is not retried on this
        // instance.
        if (!isModelLoaded) {
            byte[] model = readModel(faceQualityModelPath, DEFAULT_FQ_MODEL);
            isModelLoadSuccessed = faceQuality.LoadModel(model);
            isModelLoaded = true;
        }
    }

    /**
     * A null or empty modelPath reads the bundled asset and any other value reads that file. An
     * IOException yields null, while a missing app context throws a NullPointerException that is
     * not caught here.
     */
    private byte[] readModel(String modelPath, String defaultModelPath) {
        InputStream is = null;
        try {
            Context context = MAppContext.getContext();
            if (context == null) {
                throw new NullPointerException("call MAppContext.init(Context) when app start");
            }
            if (TextUtils.isEmpty(modelPath)) {
                is = context.getResources().getAssets().open(defaultModelPath);
                // The buffer is sized from available() and filled by a single read call.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                return buffer;
            } else {
                File source = FileUtil.newFile(modelPath);
                return FileUtil.readBytes(source);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Only the asset branch opens this stream; in the file branch is is still null when
            // passed here.
            Utils.closeStream(is);
        }
    }

    public void release() {
        // Clearing the field makes a second call do nothing.
        if (mFaceQuality != null) {
            mFaceQuality.Release();
            mFaceQuality = null;
        }
    }
}
