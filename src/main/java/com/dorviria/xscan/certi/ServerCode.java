/*
 * Holds the numeric codes the face service returns: 1000x for general results, 1001x for
 * one-to-one comparison, and further values for enrolment. MNRequest's callback maps each into an
 * MNFCResultCode, and a response counts as successful only when its code equals SUCCESS and its
 * data's ec is 0.
 */
package com.dorviria.xscan.certi;

import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

/**
 * 服务code
 *
 */
public class ServerCode implements KeepAllFlagInterface {
    /**
     * 通用：1000*
     */
    public static final int SUCCESS = 10000;
    public static final int ERROR_SERVER = 10001;
    public static final int ERROR_PARAMS = 10002;
    public static final int ERROR_APPID_INVALID = 10003;
    public static final int ERROR_IMG_INVALID = 10004;//别人申请的图片是无效的图片
    public static final int ERROR_SENSITIVE_PERSON = 10005;
    /**
     * 1-1比对 ：1001*
     */
    public static final int ERROR_URL_INVALID = 10011;//客户的图url是无效的
    public static final int ERROR_PERSONID_NOT_EXISTS = 10012;//客户的person_id不存在
    /**
     * 录入
     */
    public static final int ERROR_IN_BLACKLIST = 10015;
    public static final int ERROR_SETID_INVALID = 10023;
    public static final int ERROR_BASE_FACE_INVALID = 10027;
}
