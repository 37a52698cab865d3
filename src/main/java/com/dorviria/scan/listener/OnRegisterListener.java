/*
 * Callbacks for a staged face capture: face-rectangle and orientation updates, reports of a
 * missing face, a front step, side steps ending left, right, top and bottom with one MNImage each,
 * and a final map of the captured images.
 */
package com.dorviria.scan.listener;

import com.dorviria.xscan.bean.MNImage;

import java.util.HashMap;

public interface OnRegisterListener {

    void onRect(float[] rect, float[] oritention);

    void onNoFrontFace();

    void onNoFace();

    void onNoUnFrontFace();

    void onErrorFactRect(int leftWidth, int rightWidth);

    void onStepFrontStart();

    void onStepFrontEnd(MNImage image);

    void onStepSideStart();

    void onStepLeftEnd(MNImage image);

    void onStepRightEnd(MNImage image);

    void onStepTopEnd(MNImage image);

    void onStepBottomEnd(MNImage image);

    void onFinish(HashMap<Integer, MNImage> imgs);


}
