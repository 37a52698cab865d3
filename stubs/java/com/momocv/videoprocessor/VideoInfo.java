// Stand-in for the CV engine's detection result (the maker's engine can't be had here).
package com.momocv.videoprocessor;

import com.momocv.SingleFaceInfo;

public class VideoInfo {
    public SingleFaceInfo[] facesinfo_;
}
