/*
 * Face record produced by detection. It holds geometry, Euler angles, landmarks, feature bytes,
 * track ids and a bit-flag error code. Static helpers turn a face into the generated
 * elrefen.MNFace protobuf, as an object or as encoded bytes, and into a JSON object. Both forms
 * choose rect first and faceRect second, and both substitute zeros or empties for missing data.
 * The three RectF fields are transient because RectF is not Serializable, so writeObject and
 * readObject carry them by hand as float arrays in a fixed order.
 */
package com.dorviria.xscan.bean;

import android.graphics.RectF;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dorviria.xscan.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸类基础数据结构
 * 人脸{@link MNImage#faces}对应的结果。
 */
@Keep
public class MNFace implements Serializable {
    /**
     * Bump this when the serialized layout changes, since the three rect arrays are written after
     * the default fields.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Each error constant is a distinct single bit, so flags combine by OR; for example, no Euler
     * angles plus no 96 points gives 0x03 in mFaceErrorCode.
     */
    public static final int FACE_ERROR_CODE_NO_EULAR = 0x01;        // 人脸无欧拉角数据
    public static final int FACE_ERROR_CODE_NO_96 = 0x02;           // 人脸无96点数据
    public static final int FACE_ERROR_CODE_FACE_QUALITY_DEFAULT = 0x04;    // 人脸质量评估默认质量值
    public static final int FACE_ERROR_CODE_FACE_QUALITY_EMPTY_IMG = 0x08;              // 人脸质量评估算法识别到空图片
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTSPOT = 0x10; // 人脸质量评估检测到亮斑
    public static final int FACE_ERROR_CODE_FACE_QUALITY_CLARITY = 0x20;    // 人脸质量评估检测到模糊
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS = 0x40; // 人脸质量评估检测到亮度过高或过低
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_LIGHT = 0x020000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_BRIGHTNESS_TO_DARK = 0x040000;
    public static final int FACE_ERROR_CODE_FACE_QUALITY_CONTRAST = 0x080;  // 人脸质量评估检测到对比度过低
    public static final int FACE_ERROR_CODE_FACE_QUALITY_OUT = 0x0100;      // 检测者的脸超出了屏幕范围，过大或过小
    public static final int FACE_ERROR_CODE_POSE_MODEL_FAILD = 0x0200;      // 算法检测人脸姿态失败
    public static final int FACE_ERROR_CODE_POSE_BIG_DEGREE = 0x0400;       // 算法检测人脸偏转太大
    public static final int FACE_ERROR_CODE_OCCLUSION = 0x0800;             // 算法检测到遮挡
    public static final int FACE_ERROR_CODE_OCCLUSION_UNKNOWN = 0x01000;
    public static final int FACE_ERROR_CODE_LIVENESS_DEFAULT = 0x02000;     // 活体检测默认质量分数
    public static final int FACE_ERROR_CODE_LIVENESS_NO_LIVENESS = 0x04000; // 不是活体
    public static final int FACE_ERROR_CODE_BLUR_UNINTED = 0x08000;         // BLUR加载模型未成功
    public static final int FACE_ERROR_CODE_BLUR_BLUR = 0x010000;           // BLUR模糊
    public static final int FACE_ERROR_CODE_MODEL_ERROR = 0x080000;         // 模型错误，无法检测
    public static final int FACE_ERROR_CODE_LOA_QUALITY = 0x0100000;        // 低质量索引

    //几何或基础属性
    /**
     * 人脸的MNRect的起始位置和长度
     * 请参见 {@link #rect}
     */
    public transient RectF faceRect;
    /**
     * 人脸区域大小。
     * 为空时会用{@link MNFace#faceRect}代替。
     */
    public transient RectF rect;
    /**
     * Transient like the other rects; it is serialized only through the float array written in
     * writeObject.
     */
    public transient RectF stableRect;
    /**
     * 人脸的欧拉角数据<br/>
     * 0:pitch,1:yaw,2:roll
     */
    public float[] eulerAngles;
    /**
     * 人脸在人脸搜索系统里面的唯一标记ID
     */
    public int featureId = -1;
    /**
     * 当前人脸的track id
     */
    public int trackId = -1;
    /**
     * 唯一标识一个人的字符串
     */
    public String uniqueTrackId;
    /**
     * 质量分数，用来排除比较模糊的抠图结果
     */
    public int features_good_quality;
    /**
     * 该人脸的96个特征点的位置
     */
    public float[] landMarks_96;
    /**
     * 人脸对应的特征数据。
     */
    public byte[] features;
    /**
     * 人脸对应的原始96点信息
     */
    public float[] origin_landmark_96;
    /**
     * 人脸对应的特征
     * 用来计算特征值。
     */
    public float[] feas;
    /**
     * 当前人脸所对应的人员id
     */
    public List<String> personId;
    /**
     * 当前人脸对应的trackId。
     */
    public int track_face_id;
    /**
     * 人脸错误码标记
     * 如果人脸可用，则此项为0
     */
    public int mFaceErrorCode;
    /**
     * 是否是meanface数据
     */
    public boolean meanFace;

    /**
     * Returns null for a null face; otherwise it returns the wire encoding of the message built by
     * generateInternalFacePB.
     */
    public static byte[] generateFacePB(MNFace face) {

        elrefen.MNFace cFace = generateInternalFacePB(face);
        if (cFace == null) {
            return null;
        }
        return elrefen.MNFace.ADAPTER.encode(cFace);
    }

    /**
     * Converts every missing value into a default so the builder always gets a full set of fields;
     * MNImage uses this for each face of an image.
     */
    public static elrefen.MNFace generateInternalFacePB(MNFace face) {
        if (face == null) {
            return null;
        }

        elrefen.MNFace.Builder cFaceBuilder = new elrefen.MNFace.Builder();
        cFaceBuilder.featureId(face.featureId);
        // Null feature bytes fall back to the message's DEFAULT_FEATURE constant rather than
        // leaving the field unset.
        if (face.features != null) {
            cFaceBuilder.feature(ByteString.of(face.features));
        } else {
            cFaceBuilder.feature(elrefen.MNFace.DEFAULT_FEATURE);
        }
        // The rect is stored as origin plus size. For example, left 10, top 20, right 110, bottom
        // 140 gives x 10, y 20, width 100, height 120. With neither rect present, all four values
        // are zero.
        if (face.rect != null) {
            cFaceBuilder.rect_x(face.rect.left);
            cFaceBuilder.rect_y(face.rect.top);
            cFaceBuilder.rect_width(face.rect.right - face.rect.left);
            cFaceBuilder.rect_height(face.rect.bottom - face.rect.top);
        } else if (face.faceRect != null) {
            cFaceBuilder.rect_x(face.faceRect.left);
            cFaceBuilder.rect_y(face.faceRect.top);
            cFaceBuilder.rect_width(face.faceRect.right - face.faceRect.left);
            cFaceBuilder.rect_height(face.faceRect.bottom - face.faceRect.top);
        } else {
            cFaceBuilder.rect_x(0f);
            cFaceBuilder.rect_y(0f);
            cFaceBuilder.rect_width(0f);
            cFaceBuilder.rect_height(0f);
        }
        cFaceBuilder.trackId(face.trackId);
        // A null or empty uniqueTrackId is sent as an empty string.
        cFaceBuilder.uniqueTrackId(TextUtils.isEmpty(face.uniqueTrackId) ? "" : face.uniqueTrackId);
        // Fewer than three angles, or none, sends pitch, yaw and roll as 0; index order is pitch,
        // yaw, roll.
        if (face.eulerAngles != null && face.eulerAngles.length >= 3) {
            cFaceBuilder.pitch(face.eulerAngles[0]);
            cFaceBuilder.yaw(face.eulerAngles[1]);
            cFaceBuilder.roll(face.eulerAngles[2]);
        } else {
            cFaceBuilder.pitch(0f);
            cFaceBuilder.yaw(0f);
            cFaceBuilder.roll(0f);
        }
        return cFaceBuilder.build();
    }

    /**
     * As in the protobuf form, rect takes priority over faceRect; the rect key is left out when
     * both are null.
     */
    public static JSONObject generateJson(MNFace face) throws JSONException, UnsupportedEncodingException {
        if (face == null) {
            return null;
        }
        JSONObject fObj = new JSONObject();
        fObj.put("featureId", face.featureId);
        // The feature bytes go into JSON as Base64 text through Utils.byte2Base64.
        fObj.put("feature", Utils.byte2Base64(face.features));

        RectF rect = face.rect != null ? face.rect : face.faceRect;
        if (rect != null) {
            JSONObject jR = new JSONObject();
            jR.put("x", rect.left);
            jR.put("y", rect.top);
            jR.put("w", rect.right - rect.left);
            jR.put("h", rect.bottom - rect.top);

            fObj.put("rect", jR);
        }

        fObj.put("trackId", face.trackId);
        // The org.json put with a null value removes the key, so a null uniqueTrackId leaves no
        // entry here.
        fObj.put("uniqueTrackId", face.uniqueTrackId);
        // The eulerAngles object is always added; it is empty when fewer than three angles exist.
        JSONObject jE = new JSONObject();
        if (face.eulerAngles != null && face.eulerAngles.length >= 3) {
            jE.put("pitch", face.eulerAngles[0]);
            jE.put("yaw", face.eulerAngles[1]);
            jE.put("roll", face.eulerAngles[2]);
        }

        fObj.put("eulerAngles", jE);

        return fObj;
    }

    /**
     * RectF is not Serializable, so the three rects are written as {left, top, right, bottom}
     * arrays, null for a null rect.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Non-transient fields are written first; the three arrays follow in the order faceRect,
        // rect, stableRect, which readObject must mirror.
        out.defaultWriteObject();
        for (RectF r : new RectF[]{faceRect, rect, stableRect}) {
            out.writeObject(r == null ? null : new float[]{r.left, r.top, r.right, r.bottom});
        }
    }

    /**
     * Reads the default fields, then the three rects in the same order in which writeObject wrote
     * them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        faceRect = readRect(in);
        rect = readRect(in);
        stableRect = readRect(in);
    }

    /**
     * Each non-null array holds left, top, right and bottom in that order, which matches the RectF
     * constructor arguments.
     */
    private static RectF readRect(ObjectInputStream in) throws IOException, ClassNotFoundException {
        float[] r = (float[]) in.readObject();
        return r == null ? null : new RectF(r[0], r[1], r[2], r[3]);
    }
}
