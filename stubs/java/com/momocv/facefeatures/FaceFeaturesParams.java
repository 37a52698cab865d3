// Stand-in for the CV engine's feature settings (the maker's engine can't be had here).
package com.momocv.facefeatures;

public class FaceFeaturesParams {
    public boolean extact_single_frame_;
    public int big_features_version_;
    /** largest |pitch|, |yaw|, |roll| a face may have in strict mode */
    public float[] constraint_euler_angles_;
    public boolean feature_strict_;
    public float[][] multi_euler_angles_;
    public float[][] multi_landmarks_96_;
    public int[] multi_tracking_id_;
    public boolean quality_detect_switch_;
}
