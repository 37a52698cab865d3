/*
 * Declares a single-method contract that turns one face's quality info into an int error code.
 */
package com.dorviria.xscan.fun;

import com.momocv.facequality.SingleFaceQualityInfo;

public interface FaceQualityProxy {
    int mapFaceErrorCode(SingleFaceQualityInfo qualityInfo);
}
