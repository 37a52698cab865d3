/*
 * Extracts a feature vector for each face in a frame and stores it on the matching MNFace.
 * processFrame first has setParams turn the list into parallel arrays of Euler angles, tracking
 * ids and origin_landmark_96 landmarks, then runs ExtractFeaturesV3 and copies result i back to
 * face i. The extractor is shared state guarded by this object's monitor, which release() also
 * takes, so a frame in progress finishes before the extractor is freed, and calls made after
 * release return false.
 */
package com.dorviria.xscan.fun;

import com.dorviria.xscan.bean.MNFace;
import com.momocv.MMFrame;
import com.momocv.facefeatures.FaceFeatures;
import com.momocv.facefeatures.FaceFeaturesInfo;
import com.momocv.facefeatures.FaceFeaturesParams;

import java.util.List;

public class FaceFeatureControl {

    private FaceFeatures mFaceFeatures;
    FaceFeaturesParams mParams;
    FaceFeaturesInfo mInfo;


    /**
     * Euler-angle limits sent as constraint_euler_angles_ on every call.
     */
    float[] mConstraintEular = { 40, 45, 360 };

    public FaceFeatureControl() {

        mFaceFeatures = new FaceFeatures();
        mParams = new FaceFeaturesParams();

    }

    /**
     * Returns true only when extraction succeeds; faces whose index lies beyond the length of
     * featuers_big_features_ keep their features value unchanged.
     */
    public boolean processFrame(MMFrame frame, Config config, List<MNFace> mnFaces) {

        setParams(config, mnFaces);

        mParams.extact_single_frame_ = true;
        synchronized (this) {
            if (mFaceFeatures != null) {
                if (mFaceFeatures.ExtractFeaturesV3(frame, mParams, mInfo)) {
                    for (int i = 0; i < mnFaces.size(); i++) {
                        if (mInfo.featuers_big_features_ != null && mInfo.featuers_big_features_.length >= i + 1) {
                            MNFace mnFace = mnFaces.get(i);
                            mnFace.features = mInfo.featuers_big_features_[i];
                        }

                    }
                    return true;
                }

                return false;
            }
        }

        return false;

    }

    /**
     * A face with fewer than three Euler angles keeps a zero angle row, id 0 and null landmarks in
     * its slot, so array positions still line up with list indices. mInfo is replaced on each
     * call, so results from an earlier frame are never read back.
     */
    private void setParams(Config config, List<MNFace> faces) {

        float[][] eular = new float[faces.size()][3];
        int[] ids = new int[faces.size()];
        float[][] landMarks = new float[faces.size()][];

        for (int i = 0; i < faces.size(); i++) {
            MNFace mnFace = faces.get(i);
            float[] eulerAngles = mnFace.eulerAngles;

            if (eulerAngles != null && eulerAngles.length >= 3) {

                eular[i] = eulerAngles;


                int trackId = mnFace.trackId;
                ids[i] = trackId;
                landMarks[i] = mnFace.origin_landmark_96;

            }
        }

        mParams.big_features_version_ = config.featureVersion;//指定版本特征
        mParams.constraint_euler_angles_ = mConstraintEular;//欧拉角限制
        mParams.feature_strict_ = config.isStrict;//支持多人脸严格模式
        mParams.multi_euler_angles_ = eular;//欧拉角
        mParams.multi_landmarks_96_ = landMarks;//关键点
        mParams.multi_tracking_id_ = ids;//trackid
        mParams.quality_detect_switch_ = false;//质量检测开关

        mInfo = new FaceFeaturesInfo();

    }

    public void release(){

        synchronized (this) {
            if (mFaceFeatures != null) {
                mFaceFeatures.Release();
                mFaceFeatures = null;
            }
        }
    }

    /**
     * setParams copies featureVersion and isStrict into the extractor parameters.
     */
    public static class Config {
        public int featureVersion;

        public boolean isStrict;

        public float[] mConstraintEular;

        public static Config obtain() {
            return new Config();
        }


    }
}
