// Stand-in for the CV engine's feature result (the maker's engine can't be had here).
package com.momocv.facefeatures;

public class FaceFeaturesInfo {
    /** one feature per face, null where none was extracted */
    public byte[][] featuers_big_features_;
}
