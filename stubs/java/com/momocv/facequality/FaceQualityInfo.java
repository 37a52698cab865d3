// Stand-in for the CV engine's quality result (the maker's engine can't be had here).
package com.momocv.facequality;

public class FaceQualityInfo {
    public SingleFaceQualityInfo[] facesqualityinfo_;
}
