/*
 * Scores each tracked face in a frame with a FaceQuality detector fetched lazily from CVCenter and
 * turns the result into error bits on each MNFace. faceQualityDetect builds per-face params with
 * setParams, runs the detector, then ORs quality, pose, occlusion, blur, liveness and low-score
 * bits into mFaceErrorCode. A per-trackId counter smooths liveness across frames. readModel loads
 * model bytes for loadQualityModel, and release frees the detector so the next detect call fetches
 * a new one.
 */
package com.dorviria.scan.fun;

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

/**
 *
 * 人脸质量判别控制，通过CVCenter获取的质量评估器进行质量评估 <br>
 *
 */
public class FaceQualityControl {
	public static class Config {
		public boolean isStrict;
		public boolean flipedShow;
		public int restoreDegree;
		public int rotateDegree;
		public boolean liveDetect;

		public static Config obtain() {
			return new Config();
		}
	}

	public final static int ERROR_NO_FACE_OR_NO_PARAMS = -1;			// 无人脸(没有人脸或者没有输入参数)
	public final static int ERROR_UNQUALIFIED = -2;						// 多张人脸不合格
	public final static int ERROR_NO_RESULT = -3;						// 检测没有结果
	public final static int ERROR_MODEL_NOT_READY = -4;					// 模型未准备好

	private FaceQuality mFaceQuality;
	private FaceQualityParams mQualityParams = new FaceQualityParams();
	private FaceQualityInfo mQualityInfo;

	private boolean isModelLoaded;		// 模型是否加载过了
	private boolean isModelLoadSuccessed;		// 模型加载成功否？对应模型加载状态

	/**
	 * Per-trackId count of net non-live frames, kept across calls; entries are not removed here.
	 */
	private HashMap<Integer, Integer> mAliveDetecCounter = new HashMap<>();

	/**
	 * When empty or null, readModel falls back to the bundled asset named by DEFAULT_FQ_MODEL.
	 */
	public static String faceQualityModelPath;	// 人脸质量评价模型地址
	private static final String DEFAULT_FQ_MODEL = "quality_control.fq-model";

	public int faceQualityDetect(MMFrame mmFrame, Config config, List<MNFace> face) {
		if (mFaceQuality == null) {
			mFaceQuality = (FaceQuality) CVCenter.getInstance().syncNewDetector(11);
		}
		if (mFaceQuality == null) {
			return ERROR_MODEL_NOT_READY;
		}

		FaceQuality faceQuality = mFaceQuality;
		// Only the first face's landmarks are checked here; missing data on later faces is flagged
		// by setParams instead.
		if (face == null || face.size() == 0 || face.get(0).origin_landmark_96 == null) {
			return ERROR_NO_FACE_OR_NO_PARAMS;
		}

		if (faceQuality != null) {
			setParams(face, config);
			boolean qualityState = faceQuality.ProcessFrame(mmFrame, mQualityParams, mQualityInfo);
			if (!qualityState) {
				return ERROR_UNQUALIFIED;
			}

			if (mQualityInfo.facesqualityinfo_ == null || mQualityInfo.facesqualityinfo_.length == 0) {
				return ERROR_NO_RESULT;
			}

			// Results are paired with faces by index, so the detector must return no more entries
			// than the face list holds.
			for (int i = 0; i < mQualityInfo.facesqualityinfo_.length; i++) {
				int flag = 0;
				MNFace mnFace = face.get(i);
				SingleFaceQualityInfo info = mQualityInfo.facesqualityinfo_[i];
				int face_qality_flag = info.face_qality_flag;		// 各部分错误码，与下面一一对应
				float quality_score = info.quality_score;			// 质量
				int faceposetype_ = info.faceposetype_;				// 左右脸角度是否符合规范
				int occflag_ = info.occflag_;						// 是否被遮挡
				int liveness_ = info.liveness_;						// 是否是活体或者照片 0:照片， 1:活体
				int motion_blur_ = info.motion_blur_;				// 运动模糊结果，为 1 时表示模糊
				float motion_blur_score_ = info.motion_blur_score_;	// 运动模糊概率，越大越模糊
				Logger.e("blur_score==>" + motion_blur_score_);

				Integer aliveCounter = mAliveDetecCounter.get(mnFace.trackId);
				if (aliveCounter == null) {
					aliveCounter = 0;
				}

				mnFace.features_good_quality = face_qality_flag;
				// Flag 1 means the quality check passed and 2 to 5 each map to one error bit; for
				// flag 4 a bit is set only when Brightness is above 200 or below 90, so a value of
				// 150 adds none.
				if (face_qality_flag != 1) {
					Logger.e("实际脸部质量错误码是：：："+face_qality_flag);
					if (face_qality_flag == 2) {
						flag = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT;
					} else if (face_qality_flag == 3) {
						flag = MNFace.FACE_ERROR_CODE_FACE_QUALITY_CLARITY;
					} else if (face_qality_flag == 4) {
						if (info.Brightness > 200) {
							flag = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT;
						} else if (info.Brightness < 90) {
							flag = MNFace.FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK;
						}
					} else if (face_qality_flag == 5) {
						flag = MNFace.FACE_ERROR_CODE_FACE_QUALITY_CONTRAST;
					}
					// Bits are only ever ORed in and this method never clears mFaceErrorCode, so
					// bits set by setParams or earlier remain.
					mnFace.mFaceErrorCode |= flag;
				}
				if (faceposetype_ == -1) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_POSE_MODEL_FAILD;
				}
				if (faceposetype_ == 2) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_POSE_BIG_DEGREE;
				}
				if (occflag_ == 1) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_OCCLUSION;
				}
				if (motion_blur_ == 1) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_BLUR_BLUR;
				}
				if (liveness_ == 0) {			// 非活体
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS;
					aliveCounter += 1;
					mAliveDetecCounter.put(mnFace.trackId, aliveCounter);
				} else {
					aliveCounter -= 1;
					// The stored count is floored at 0, while the local value may be -1 for the
					// check below.
					mAliveDetecCounter.put(mnFace.trackId, aliveCounter < 0 ? 0 : aliveCounter);
				}
				if (quality_score < 0.9) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LOA_QUALITY;
				}

				// The counter keeps a face flagged through brief live readings: four non-live
				// frames give 1, 2, 3, 4, a following live frame drops it to 3 and is still
				// flagged, and a second live frame drops it to 2 and clears it.
				if (aliveCounter >= 3) {
					mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_LIVENESS_NO_LIVENESS;
				} else {
					if (mnFace.mFaceErrorCode == 0) {
						Logger.e("gooooooooooooooooooooooooooooooood 得分：：："+quality_score);
					}
				}

			}
		}
		// 0 is returned whenever the detector produced results, even if faces carry error bits;
		// those are read from each MNFace.
		return 0;
	}

	private void setParams(List<MNFace> face, Config config) {
		float[][] euler = new float[face.size()][3];
		int[] ids = new int[face.size()];
		float[][] landmarks = new float[face.size()][];
		for (int i = 0; i < face.size(); i++) {
			MNFace mnFace = face.get(i);
			float[] eulerAngles = mnFace.eulerAngles;
			if (eulerAngles == null || eulerAngles.length < 3) {
				// A missing angle leaves that face's row at the zero-filled default of new
				// float[size][3].
				mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_NO_EULAR;
			} else {
				euler[i] = eulerAngles;
			}

			ids[i] = mnFace.trackId;
			landmarks[i] = mnFace.origin_landmark_96;
			if (landmarks[i] == null || landmarks[i].length == 0) {
				mnFace.mFaceErrorCode |= MNFace.FACE_ERROR_CODE_NO_96;
			}
		}

		mQualityParams.face_occlusion_switch_ = config.isStrict; 		// 遮挡检测开关
		mQualityParams.liveness_detect_switch_ = config.liveDetect;				// 活体检测开关
		mQualityParams.motion_blur_detect_switch_ = true; 				// 运动模糊检测开关
		// Strict mode uses a blur threshold of 0.9 and relaxed mode uses 0.6.
		mQualityParams.motion_blur_result_threshold_ = config.isStrict ? 0.9f:0.6f; // 运动模糊检测结果阈值

		mQualityParams.evaluate_single_frame_ = true;					// 是否打开单帧质量评估检测
		mQualityParams.multi_euler_angles_ = euler; 					// 此帧图像中全部人脸的欧拉角
		mQualityParams.multi_tracking_id_ = ids;						// 每张人脸一一对应的track_id
		mQualityParams.multi_origin_landmarks_96_ = landmarks;			// 此帧图像中全部人脸的96点
		mQualityParams.strict_quality_switch_ = config.isStrict; 		// 质量评估是否严格

		mQualityParams.fliped_show_ = config.flipedShow;
		mQualityParams.restore_degree_ = config.restoreDegree;
		mQualityParams.rotate_degree_ = config.rotateDegree;

		mQualityInfo = new FaceQualityInfo();
	}

	private synchronized void loadQualityModel(FaceQuality faceQuality) {
		// Runs once per instance: isModelLoaded becomes true even when LoadModel fails, so a
		// failed load is not retried and isModelLoadSuccessed keeps the outcome.
		if (isModelLoaded) {
			return;
		} else {
			byte[] data = readModel(faceQualityModelPath, DEFAULT_FQ_MODEL);
			isModelLoadSuccessed = faceQuality.LoadModel(data);
			isModelLoaded = true;
		}
	}

	private byte[] readModel(String modelPath, String asset) {
		byte[] buffer;
		InputStream modelIn = null;

		try {
			Context context = MAppContext.getContext();
			if (null == context) {
				// NullPointerException is not an IOException, so it propagates out of readModel
				// instead of yielding null.
				throw new NullPointerException("call MAppContext.init(Context) when app start");
			}

			if (TextUtils.isEmpty(modelPath)) {
				modelIn = context.getResources().getAssets().open(asset);
				buffer = new byte[modelIn.available() ];
				modelIn.read(buffer);
			} else {
				File modelFile = FileUtil.newFile(modelPath);
				buffer = FileUtil.readBytes(modelFile);
			}
		} catch (IOException e) {
			// An I/O failure returns null, which loadQualityModel passes on to LoadModel as the
			// model data.
			return null;
		} finally {
			Utils.closeStream(modelIn);
		}

		return buffer;
	}

	public void release() {
		if (mFaceQuality != null) {
			mFaceQuality.Release();
			mFaceQuality = null;
		}
	}
}
