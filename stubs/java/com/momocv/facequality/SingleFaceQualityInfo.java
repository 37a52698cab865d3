// Stand-in for the CV engine's quality result of one face (the maker's engine can't be had here).
package com.momocv.facequality;

public class SingleFaceQualityInfo {
    /** 1 good, 2 bright spot, 3 blurred, 4 too dark or too bright, 5 low contrast */
    public int face_qality_flag;
    public float quality_score;
    /** 2 turned too far, -1 no angles */
    public int faceposetype_;
    public int occflag_;
    /** 0 a still picture, 1 live */
    public int liveness_;
    public int motion_blur_;
    public float motion_blur_score_;
    public float Brightness;
}
