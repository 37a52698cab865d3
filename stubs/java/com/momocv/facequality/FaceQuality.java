// Stand-in for the CV engine's face quality model (the maker's engine can't be had here). Per face
// it measures the region of the face's landmarks in the picture the landmarks refer to: with
// fliped_show_, the frame turned by -rotate_degree_ and mirrored left-right, otherwise as stored:
// - Brightness: the mean; face_qality_flag 4 below 90 or above 200, else 2 when over 5% of the
//   pixels are 250 or more, else 5 when the spread is under 10, else 3 when the mean neighbour
//   difference is under 1, else 1;
// - faceposetype_: 2 when |yaw| or |pitch| is over 30, -1 without angles, else 0;
// - occflag_ (switch on): 1 when over half the region is darker than its mean by more than 40;
// - liveness_ (switch on): 0 when the region is identical to the same track's last one, else 1;
// - motion_blur_score_ 1 / (1 + mean neighbour difference); motion_blur_ 1 (switch on) above
//   motion_blur_result_threshold_;
// - quality_score: the share of these five checks passed.
package com.momocv.facequality;

import com.momocv.MMFrame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceQuality {

    private final Map<Integer, int[]> mLastRegions = new HashMap<>();

    public boolean LoadModel(byte[] model) {
        return model != null && model.length > 0;
    }

    public synchronized boolean ProcessFrame(MMFrame frame, FaceQualityParams params, FaceQualityInfo info) {
        if (frame == null || frame.data_ptr_ == null || params == null || info == null
                || params.multi_origin_landmarks_96_ == null) {
            return false;
        }
        frame.show(params.rotate_degree_, params.fliped_show_);
        int[] lum = frame.luminance();
        int count = params.multi_origin_landmarks_96_.length;
        info.facesqualityinfo_ = new SingleFaceQualityInfo[count];
        for (int i = 0; i < count; i++) {
            float[] euler = params.multi_euler_angles_ == null || params.multi_euler_angles_.length <= i
                    ? null : params.multi_euler_angles_[i];
            int trackId = params.multi_tracking_id_ == null || params.multi_tracking_id_.length <= i
                    ? 0 : params.multi_tracking_id_[i];
            info.facesqualityinfo_[i] = measure(frame, lum, params.multi_origin_landmarks_96_[i], euler, trackId, params);
        }
        return true;
    }

    public void Release() {
        mLastRegions.clear();
    }

    private SingleFaceQualityInfo measure(MMFrame frame, int[] lum, float[] landmarks, float[] euler,
                                          int trackId, FaceQualityParams params) {
        SingleFaceQualityInfo result = new SingleFaceQualityInfo();
        result.faceposetype_ = -1;
        result.liveness_ = 1;
        if (landmarks == null || landmarks.length < 2) return result;
        int[] box = frame.landmarkBox(landmarks);
        int w = frame.width();
        int rw = box[2] - box[0], rh = box[3] - box[1];
        if (rw <= 1 || rh <= 1) return result;

        int[] region = new int[rw * rh];
        double sum = 0, neighbour = 0;
        int bright = 0;
        for (int y = 0; y < rh; y++) {
            for (int x = 0; x < rw; x++) {
                int v = lum[(box[1] + y) * w + box[0] + x];
                region[y * rw + x] = v;
                sum += v;
                if (v >= 250) bright++;
                if (x > 0) neighbour += Math.abs(v - region[y * rw + x - 1]);
                if (y > 0) neighbour += Math.abs(v - region[(y - 1) * rw + x]);
            }
        }
        int n = region.length;
        float mean = (float) (sum / n);
        double variance = 0;
        int dark = 0;
        for (int v : region) {
            variance += (v - mean) * (v - mean);
            if (v < mean - 40) dark++;
        }
        double spread = Math.sqrt(variance / n);
        double difference = neighbour / (2.0 * n - rw - rh);

        result.Brightness = mean;
        if (mean < 90 || mean > 200) {
            result.face_qality_flag = 4;
        } else if (bright > n * 0.05) {
            result.face_qality_flag = 2;
        } else if (spread < 10) {
            result.face_qality_flag = 5;
        } else if (difference < 1) {
            result.face_qality_flag = 3;
        } else {
            result.face_qality_flag = 1;
        }
        if (euler != null && euler.length >= 3) {
            result.faceposetype_ = Math.abs(euler[0]) > 30 || Math.abs(euler[1]) > 30 ? 2 : 0;
        }
        result.occflag_ = params.face_occlusion_switch_ && dark > n / 2 ? 1 : 0;
        if (params.liveness_detect_switch_) {
            int[] last = mLastRegions.put(trackId, region);
            result.liveness_ = Arrays.equals(last, region) ? 0 : 1;
        }
        result.motion_blur_score_ = (float) (1 / (1 + difference));
        result.motion_blur_ = params.motion_blur_detect_switch_
                && result.motion_blur_score_ > params.motion_blur_result_threshold_ ? 1 : 0;

        int passed = (result.face_qality_flag == 1 ? 1 : 0) + (result.faceposetype_ == 0 ? 1 : 0)
                + (result.occflag_ == 0 ? 1 : 0) + (result.liveness_ == 1 ? 1 : 0) + (result.motion_blur_ == 0 ? 1 : 0);
        result.quality_score = passed / 5f;
        return result;
    }
}
