/*
 * Integer error codes reported to callers: NO_ERROR, a quality model error, Feature codes for
 * photo and face checks, and Register codes.
 */
package com.dorviria.xscan.constance;

import android.support.annotation.Keep;

@Keep
public interface ErrorCode {

    /**
     * Same value as FaceDetector.NO_ERROR, which getErrorCode returns when no flag matches.
     */
    int NO_ERROR = 0;

    /**
     * 质量检测模型错误
     */
    int QUALITY_MODEL_ERROR = 46;


    /**
     * Codes 50 to 59, not declared in numeric order; FaceDetector.Util.getErrorCode returns 53 to
     * 59, and processBitmap sets AVATAR_SMALL (52) for images that are too small.
     */
    @Keep
    interface Feature{

        //'人脸遮挡'
        int AVATAR_OCC = 53;
        //非正脸';
        int AVATAR_NOTFRONT = 54;
        //模糊'
        int AVATAR_BLUR = 55;
        //'光线太暗'
        int AVATAR_DARK = 56;
        //'光线太亮'
        int AVATAR_LIGHT = 57;
        //'人脸对比度异常'
        int AVATAR_HICONTRAST = 58;
        //'人脸光斑
        int AVATAR_LIGHTSPOT = 59;

        //人脸过小
        int AVATAR_SMALL = 52;
        //'图中无人脸'
        int AVATAR_NOFACE = 50;
        //'多张人脸'
        int AVATAR_MULTI = 51;

    }

    /**
     * Codes 35 to 45, plus MODEL_NOT_READY at -1, which lies below NO_ERROR.
     */
    @Keep
    interface Register{
        //模型未准备'
        int MODEL_NOT_READY = -1;
        //',  # 人脸被遮挡'
        int BASEFACE_OCC = 35;
        //', # 不是正脸'
        int BASEFACE_NOTFRONT = 36;
        //', # 人脸模糊'
        int BASEFACE_BLUR = 37;
        //', # 图像太暗'
        int BASEFACE_DARK = 38;
        //', # 图像太亮'
        int BASEFACE_LIGHT = 39;
        //', # 人脸对比度异常'
        int BASEFACE_HICONTRAST = 40;
        //', # 人脸光斑'
        int BASEFACE_LIGHTSPOT = 41;
        //', # 人脸不在图片中心位置'
        int BASEFACE_NOTCENTOR = 42;
        //', # 人脸活体检测未通过'
        int BASEFACE_NOTLIVESNESS = 43;
        //', # 图中无人脸'
        int BASEFACE_NOFACE = 44;
        //', # 人脸质量检测未通过'
        int BASEFACE_LOWQUALITY = 45;

    }

}
