package com.dorviria.scan.config;

import android.graphics.Bitmap;

/**
 * 注册及比对配置
 */
public class MRegisterScanConfig {

	/**
	 * Feature version for registration images. Preview frames use FEATURE_VERSION_SCANER, and
	 * obtain() picks that one by default.
	 */
	public final static int FEATURE_VERSION_REGISTER = 1597462955;	// 注册图片的人脸特征版本号
	public final static int FEATURE_VERSION_SCANER = 1597463022;	// 帧预览的人脸特征版本号

	public int transWidth;

	public int transHeight;

	/**
	 * 宽<br>
	 * 默认 960<br>
	 */
	public int width;

	/**
	 * 高<br>
	 * 默认 540<br>
	 */
	public int height;

	/**
	 * 单位(角度) 顺时针 正方向为逆时针<br>
	 */
	public int rotateDegree;

	/**
	 * 恢复角度<br>
	 * 当人脸需要转正的用到<br>
	 * 单位(角度) 顺时针 正方向为逆时针<br>
	 * 一般为0 or 90 or -90 or 180<br>
	 */
	public int restoreDegree;

	/**
	 * 是否是前置镜头<br>
	 * 默认 true <br>
	 */
	public boolean isFrontCamera;

	/**
	 * 最大人脸数<br>
	 * 默认 1<br>
	 */
	public int maxFace;

	/**
	 * 图像缩放尺寸，越大检出能力和特征效果越好<br>
	 * 默认 1<br>
	 */
	public int bmpScaleSize;

	/**
	 * 图像缩放尺寸(自定义)，用于bmpScaleSize = 1无法做到精准缩放时的目标宽高<br>
	 */
	public float rightRect[];

	/**
	 * bitmap解码配置<br>
	 * 默认 ARGB_8888<br>
	 */
	public Bitmap.Config inPreferredConfig;

	/**
	 * 是否需要解析Bitmap<br>
	 * 默认 true<br>
	 */
	public boolean isNeedDecodeBitamp;

	/**
	 * 是否帧间比对<br>
	 * 默认 true<br>
	 */
	public boolean matchCache;

	/**
	 * 是否截取图像中心点(以bmpScaleSize=[1,...]大小为依据)<br>
	 * 默认 false<br>
	 */
	public boolean markMeanFace;

	/**
	 * 是否FlipedShow 左右翻转<br>
	 * 默认 false<br>
	 */
	public boolean flipedShow;

	/**
	 * debug<br>
	 * 默认 false<br>
	 */
	public boolean debug;

	public float euler[];	// 人脸姿态角度

	/**
	 * 是否进行人脸特征存储<br>
	 * 默认 true<br>
	 */
	public boolean saveFeatures;

	/**
	 * 快速匹配时，是否采用高精度匹配阈值（如果采用低精度，可能带来不相关的人脸与某人脸头像相似或对不上）<br>
	 * 默认 true<br>
	 */
	public boolean isStrict;

	/**
	 * 是否需要过滤闭眼睁眼<br>
	 * 默认 false<br>
	 */
	public boolean eyesClassify;

	/**
	 * 是否需要活体检测<br>
	 * 默认 true<br>
	 */
	public boolean liveDetect;

	/**
	 * 特征版本，默认 FEATURE_VERSION_SCANER。<br>
	 * 根据实际需求选择存储精度数据<br>
	 */
	public int featureVersion;

	/**
	 * 是否控制人脸特征提取的姿态角度为水平正方向<br>
	 */
	public boolean featureStrict;

	/**
	 * Instances come only from obtain(), which fills in the defaults.
	 */
	private MRegisterScanConfig() {
	}

	/**
	 * Defaults are 960x540 frames rotated 90 degrees, front camera, one face, strict matching and
	 * live detection. Fields not set here keep Java defaults: transWidth and transHeight 0, euler
	 * and rightRect null, debug and featureStrict false.
	 */
	public static MRegisterScanConfig obtain() {
		MRegisterScanConfig mrc = new MRegisterScanConfig();

		mrc.width = 960;
		mrc.height = 540;
		mrc.rotateDegree = 90;
		mrc.restoreDegree = 0;
		mrc.isFrontCamera = true;
		mrc.maxFace = 1;
		mrc.bmpScaleSize = 1;
		mrc.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mrc.isNeedDecodeBitamp = true;
		mrc.matchCache = true;
		mrc.markMeanFace = false;
		mrc.flipedShow = false;
		mrc.saveFeatures = false;
		mrc.isStrict = true;
		mrc.liveDetect = true;
		mrc.featureVersion = FEATURE_VERSION_SCANER;
		mrc.saveFeatures = true;
		mrc.eyesClassify = false;
		return mrc;
	}
}
