/*
 * Settings for a stream of camera frames: FaceDetector.processFrame builds each frame from width
 * and height and takes rotation, mirroring and debug from here, while getQualityControlParams
 * copies the quality-related flags.
 */
package com.dorviria.xscan.config;

import android.graphics.ImageFormat;
import android.graphics.RectF;

/**
 * 检测器参数设置
 */

public class DetectConfig {
    /**
     * 显示的宽
     */
    public int width;

    /**
     * 显示的高
     */
    public int height;

    /**
     * 数据格式 ImageFormat.YUV_420_888，ImageFormat.NV21
     */
    public int dataFormat;

    /**
     * 预览旋转角度
     */
    public int rotateDegree;

    /**
     * 结果旋转角度
     */
    public int restoreDegree;


    /**
     * 是否是镜像
     */
    public boolean flipedShow;

    /**
     * 是否调试模式
     */
    public boolean debug;

    /**
     * 是否开启活体检测
     */
    public boolean liveDetect;


    /**
     * 是否是严格模式
     */
    public boolean isStrict;

    /**
     * 结果的检测区域
     */
    public RectF limitRect;

    /**
     * Sets only dataFormat to NV21 and liveDetect to false; every other field keeps its Java
     * default of 0, false or null, so width and height must be filled before a frame is processed.
     */
    public static DetectConfig obtain(){
        DetectConfig config = new DetectConfig();

        config.dataFormat = ImageFormat.NV21;

        config.liveDetect = false;

        return config;
    }

}
