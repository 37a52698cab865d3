// Stand-in for the CV engine's face result (the maker's engine can't be had here).
package com.momocv;

public class SingleFaceInfo {
    /** left, top, right, bottom */
    public float[] face_rect_;
    public int tracking_id_;
    public int features_quality_;
    /** pitch, yaw, roll */
    public float[] euler_angles_;
    /** 96 points as x, y pairs */
    public float[] orig_landmarks_96_;
    public float[] landmarks_96_;
}
