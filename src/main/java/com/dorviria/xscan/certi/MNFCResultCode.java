/*
 * Defines the result codes reported to OnResultCallback. The groups are 0 for success, 100x for
 * general failures such as network, server or appId, 200x for the liveness check, and 300x for
 * enrolment input. MNRequest translates server codes into these values.
 */
package com.dorviria.xscan.certi;

import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

/**
 * 结果code
 *
 */
public interface MNFCResultCode extends KeepAllFlagInterface{

    /**
     * 通用
     */
    int SUCCESS = 0;
    int ERROR_LOCAL_SERVICE = 1001;
    int ERROR_NETWORK = 1002;
    int ERROR_INVALID_APPID = 1003;
    int ERROR_SERVER = 1004;
    int ERROR_IN_BLACKLIST = 1005;
    /**
     * 安检
     */
    int ERROR_USER_CANCELED = 2001;
    int ERROR_TIME_OUT = 2002;
    int ERROR_NOT_LIVENESS = 2003;
    int ERROR_FACE_CHANGED = 2004;
    int ERROR_FACE_LOSED = 2005;
    int ERROR_FAILED_TOO_MANY_TIMES = 2006;
    int ERROR_PERMISSION_CAMERA_NOT_DENIED = 2007;
    int ERROR_PERMISSION_SDCARD_NOT_DENIED = 2008;
    int ERROR_USER_BACKGROUND = 2009;
    int ERROR_BASE_FACE_INVALID = 2010;
    /**
     * 录入时
     */
    int ERROR_IMG_INVALID_ERROR = 3001;//图片不合格
    int ERROR_PERSON_ID_INVALID_ERROR = 3002;//person ID 是无效的
    int ERROR_SET_ID_INVALID_ERROR = 3003;

}
