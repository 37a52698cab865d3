// Stand-in for the CV engine's face feature model (the maker's engine can't be had here). A face
// with landmarks (and, when strict, angles inside constraint_euler_angles_) gets 256 signed bytes:
// the region of its landmarks at 16 x 16 brightness, mean removed, scaled to +-127, read in the
// picture that the detector found them in on this frame. Faces compare by the cosine of their
// features.
package com.momocv.facefeatures;

import com.momocv.MMFrame;

public class FaceFeatures {

    private static final int GRID = 16;

    public boolean ExtractFeaturesV3(MMFrame frame, FaceFeaturesParams params, FaceFeaturesInfo info) {
        if (frame == null || frame.data_ptr_ == null || params == null || info == null
                || params.multi_landmarks_96_ == null) {
            return false;
        }
        int[] lum = frame.luminance();
        int count = params.multi_landmarks_96_.length;
        info.featuers_big_features_ = new byte[count][];
        for (int i = 0; i < count; i++) {
            float[] landmarks = params.multi_landmarks_96_[i];
            if (landmarks == null || landmarks.length < 2) continue;
            if (params.feature_strict_ && !withinLimits(params, i)) continue;
            info.featuers_big_features_[i] = feature(frame, lum, frame.landmarkBox(landmarks));
        }
        return true;
    }

    public void Release() {
    }

    private static boolean withinLimits(FaceFeaturesParams params, int face) {
        float[] limits = params.constraint_euler_angles_;
        if (limits == null) return true;
        float[] euler = params.multi_euler_angles_ == null || params.multi_euler_angles_.length <= face
                ? null : params.multi_euler_angles_[face];
        if (euler == null || euler.length < 3) return false;
        for (int k = 0; k < 3 && k < limits.length; k++) {
            if (Math.abs(euler[k]) > limits[k]) return false;
        }
        return true;
    }

    private static byte[] feature(MMFrame frame, int[] lum, int[] box) {
        float[] cells = new float[GRID * GRID];
        int rw = Math.max(1, box[2] - box[0]), rh = Math.max(1, box[3] - box[1]);
        float mean = 0;
        for (int cy = 0; cy < GRID; cy++) {
            for (int cx = 0; cx < GRID; cx++) {
                int x0 = box[0] + cx * rw / GRID, x1 = Math.max(x0 + 1, box[0] + (cx + 1) * rw / GRID);
                int y0 = box[1] + cy * rh / GRID, y1 = Math.max(y0 + 1, box[1] + (cy + 1) * rh / GRID);
                long sum = 0;
                int n = 0;
                for (int y = y0; y < y1 && y < frame.height(); y++) {
                    for (int x = x0; x < x1 && x < frame.width(); x++) {
                        sum += lum[y * frame.width() + x];
                        n++;
                    }
                }
                cells[cy * GRID + cx] = n == 0 ? 0 : sum / (float) n;
                mean += cells[cy * GRID + cx];
            }
        }
        mean /= cells.length;
        float largest = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i] -= mean;
            largest = Math.max(largest, Math.abs(cells[i]));
        }
        byte[] feature = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            feature[i] = largest == 0 ? 0 : (byte) Math.round(cells[i] * 127 / largest);
        }
        return feature;
    }
}
