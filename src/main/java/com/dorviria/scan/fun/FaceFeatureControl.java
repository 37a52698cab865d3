/*
 * Extracts one feature byte array per tracked face from a camera frame with the FaceFeatures
 * extractor. processFrame first packs each face's Euler angles, track id and 96-point landmarks
 * into the shared params via setParams. It then runs extraction under the object's lock and copies
 * the results back into the MNFace list by index. release frees the extractor under the same lock,
 * after which processFrame returns false.
 */
package com.dorviria.scan.fun;

import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.utils.Logger;
import com.momocv.MMFrame;
import com.momocv.facefeatures.FaceFeatures;
import com.momocv.facefeatures.FaceFeaturesInfo;
import com.momocv.facefeatures.FaceFeaturesParams;

import java.util.List;

/**
 *
 * 人脸特征提取工作类
 *
 */
public class FaceFeatureControl {
	public static class Config {
		public boolean isStrict;
		public int featureVersion;
		public float[] mConstraintEular;

		public static Config obtain() {
			return new Config();
		}
	}

	private FaceFeatures mFaceFeatures;
	FaceFeaturesParams mParams;
	FaceFeaturesInfo mInfo;
	float[] mConstraintEular = { 40, 45, 360 };

	public FaceFeatureControl() {
		mFaceFeatures = new FaceFeatures();
		mParams = new FaceFeaturesParams();
	}

	public boolean processFrame(MMFrame mmFrame, Config config,
			List<MNFace> faces) {
		setParams(config, faces);

		mParams.extact_single_frame_ = true; //设置提取单帧特征还是多帧最优特征 true(单帧)
		synchronized (this) {
			if (mFaceFeatures != null
					&& mFaceFeatures.ExtractFeaturesV3(mmFrame, mParams, mInfo)) {

				Logger.e("-----");
				for (int index = 0; index < faces.size(); index++) {
					byte[][] big_features_ = mInfo.featuers_big_features_;
					// Results are matched to faces by position, so a face past the end of the
					// returned array keeps its previous features.
					if (big_features_ == null || big_features_.length < (index + 1)) {
						continue;
					}
					MNFace mnFace = faces.get(index);
					mnFace.features = big_features_[index];
				}

				return true;
			} else {
				return false;
			}
		}
	}

	private void setParams(Config config, List<MNFace> faces) {
		int size = faces.size();

		float[][] euler = new float[size][3];
		int[] ids = new int[size];
		float[][] landmarks = new float[size][];
		for (int i = 0; i < size; i++) {
			MNFace mnFace = faces.get(i);
			float[] eulerAngles = mnFace.eulerAngles;
			// A face without three Euler angles keeps a zero angle row, track id 0 and null
			// landmarks, so array positions still line up with the face list.
			if (eulerAngles == null || eulerAngles.length < 3) {
				continue;
			}

			euler[i] = eulerAngles;
			ids[i] = mnFace.trackId;
			landmarks[i] = mnFace.origin_landmark_96;
		}

		mParams.big_features_version_ = config.featureVersion;
		mParams.constraint_euler_angles_ = mConstraintEular;
		mParams.feature_strict_ = config.isStrict;
		mParams.multi_euler_angles_ = euler;
		mParams.multi_landmarks_96_ = landmarks;
		mParams.multi_tracking_id_ = ids;
		mParams.quality_detect_switch_ = false;

		// A new info object for each call, so extraction writes into a fresh result rather than
		// the previous frame's.
		mInfo = new FaceFeaturesInfo();
	}

	public void release() {
		synchronized (this) {
			if (mFaceFeatures != null) {
				mFaceFeatures.Release();
				mFaceFeatures = null;
			}
		}
	}
}
