/*
 * Sends face-service requests as form posts through RequestUtils, each built from a parameter map
 * that always carries appId: image upload, registration, one-to-one comparison, set creation and
 * one-to-many matching. Requests carrying an image file use postEncodeFile and the rest use
 * postEncodeRequest. Each request gets a ResultDealCallback, which parses the JSON body with a
 * shared Gson into the requested bean type. It then routes the outcome to the caller's
 * OnResultCallback as success, server error or network error, translating server codes into
 * MNFCResultCode values by the response code first and then by its data's ec field.
 */
package com.dorviria.xscan.certi;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.certi.bean.CompareResultBean;
import com.dorviria.xscan.certi.bean.CreateSetResultBean;
import com.dorviria.xscan.certi.bean.MatchNResultBean;
import com.dorviria.xscan.certi.bean.RegisterResultBean;
import com.dorviria.xscan.certi.bean.ResultBean;
import com.dorviria.xscan.certi.bean.UploadResultBean;
import com.dorviria.xscan.net.RequestUtils;
import com.dorviria.xscan.net.http.callback.AbstractCallback;
import com.dorviria.xscan.net.http.callback.OnResultCallback;
import com.dorviria.xscan.utils.Logger;
import com.dorviria.xscan.net.http.utils.HttpUtils;
import com.dorviria.xscan.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class MNRequest {

    /**
     * These equal ServerCode values: 10000, 10001 and 10002 match SUCCESS, ERROR_SERVER and
     * ERROR_PARAMS.
     */
    public static final int CODE_SUCCESS = 10000;
    public static final int CODE_SERVER_ERROR = 10001;
    public static final int CODE_PARAMS_ERROR = 10002;
    public static final int CODE_INNER_ERROR = 20001;
    public static final int CODE_EMPTY_ERROR = 20002;
    /**
     * Sent as the type parameter, which decides which image field is added (imgUrl, imgMsg, a file
     * part, or personId, the last only in matchN) and whether the file-upload path is used.
     */
    public static final int IMG_URL = 1;
    public static final int IMG_FEATURE = 2;
    public static final int IMG_BYTE = 3;
    public static final int IMG_PERSONID = 4;

    /**
     * Shared by every callback instance to turn response bodies into result beans.
     */
    private static Gson sGson = new Gson();

    /**
     * Every endpoint below is this base with a path appended.
     */
    private static final String URL_BASE = "https://cv-api.example";
    private static final String URL_UPLOAD_BASE_IMGS = URL_BASE + "/uploadBaseImg";
    private static final String URL_UPLOAD_4_IMGS = URL_BASE + "/uploadOtherImg";
    private static final String URL_REGISTER = URL_BASE + "/register";
    private static final String URL_1_WITH_1 = URL_BASE + "/matchOne";
    private static final String URL_CREATE_SET = URL_BASE + "/createSet";
    private static final String URL_MATCH_N = URL_BASE + "/matchN";

    /**
     * Uploads only the first image's file, and uploadRestImgs sends the others; an empty list
     * still sends the request, with no file.
     */
    public static void uploadBaseImgs(List<MNImage> mnImages, String appId,OnResultCallback<UploadResultBean> resultCallback) {
        List<File> list = new ArrayList<>(mnImages.size());
        if(mnImages.size()>0) {
            list.add(mnImages.get(0).bitmapInfo.mFile);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appId",appId);

        RequestUtils.postEncodeFile(URL_UPLOAD_BASE_IMGS, list, map, new ResultDealCallback<>(UploadResultBean.class, resultCallback));
    }

    /**
     * Sends every image except index 0, together with the guids serialized as one JSON array
     * string; for example guids a and b become the text ["a","b"] under the guids key. A list of
     * one image sends no files.
     */
    public static void uploadRestImgs(String appId,List<MNImage> mnImages, List<String> guids, OnResultCallback<UploadResultBean> resultCallback) {
        List<File> list = new ArrayList<>(mnImages.size());
        for(int i = 0;i<mnImages.size(); i++) {
            if(i != 0) {
                list.add(mnImages.get(i).bitmapInfo.mFile);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appId",appId);
        JSONArray array = new JSONArray();
        for (String s : guids) {
            array.put(s);
        }
        map.put("guids",array.toString());
        RequestUtils.postEncodeFile(URL_UPLOAD_4_IMGS, list, map, new ResultDealCallback<>(UploadResultBean.class, resultCallback));
    }

    /**
     * Posts no files: the images are packed by MNImage.generatePostPB into bytes and sent as
     * Base64 text under imgMsg.
     */
    public static void register(String appId,List<MNImage> mnImages, OnResultCallback<RegisterResultBean> resultCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId",appId);
        map.put("imgMsg", Utils.byte2Base64(MNImage.generatePostPB(mnImages)));
        RequestUtils.postEncodeRequest(URL_REGISTER, map, new ResultDealCallback<>(RegisterResultBean.class, resultCallback));
    }

    /**
     * Compares a person with an image at a URL through a plain form post.
     */
    public static void comparePersonWithImgUrl(@NonNull String appId,final String imgUrl, @NonNull final String personId, @NonNull final OnResultCallback<CompareResultBean> callback) {
        compareWithPerson(appId, IMG_URL, personId, imgUrl, null, null, callback);
    }

    /**
     * Compares a person with image data already encoded as the imgMsg string.
     */
    public static void comparePersonWithImgMsg(@NonNull String appId,final String imgMsg, @NonNull final String personId, @NonNull final  OnResultCallback<CompareResultBean> callback) {
        compareWithPerson(appId, IMG_FEATURE, personId, null, imgMsg, null, callback);
    }

    /**
     * Wraps the single file in a list so it goes through the file-upload path with type IMG_BYTE.
     */
    public static void comparePersonWithImgFile(String appId,File imgFile, final String personId, final OnResultCallback<CompareResultBean> callback) {
        List<File> files = new ArrayList<>();
        files.add(imgFile);
        compareWithPerson(appId, IMG_BYTE, personId, null, null, files, callback);
    }

    /**
     * Only one of imgUrl, imgMsg or imgFile is used, chosen by type, so the others may be null.
     * IMG_BYTE makes the file post and returns early; any other type sends the plain post below.
     */
    private static void compareWithPerson(@NonNull String appId, int type, @NonNull final String personId, final String imgUrl, String imgMsg, List<File> imgFile, @NonNull final OnResultCallback<CompareResultBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId",appId);
        params.put("personId", personId);
        params.put("type", type);
        if (type == IMG_URL) {
            params.put("imgUrl", imgUrl);
        } else if(type == IMG_FEATURE) {
            params.put("imgMsg", imgMsg);
        } else if(type == IMG_BYTE) {
            RequestUtils.postEncodeFile(URL_1_WITH_1, imgFile, params, new ResultDealCallback<CompareResultBean>(CompareResultBean.class, callback) {
                @Override
                public void onError(Call call, Exception e) {
                    String serverCode = "unknown";
                    String message = String.valueOf(e.getMessage());
                    if(message.contains("500")) {
                        serverCode = String.valueOf(500);
                    } else if(message.contains("400")) {
                        serverCode = String.valueOf(400);
                    }
                    // Error handling is delegated unchanged, so the caller still receives
                    // ERROR_NETWORK with the exception message.
                    super.onError(call, e);
                }
            });
            // Returning here keeps the file request from also being sent as a plain post.
            return;
        }
        RequestUtils.postEncodeRequest(URL_1_WITH_1, params,
                new ResultDealCallback<CompareResultBean>(CompareResultBean.class, callback) {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }
                });
    }

    public static void createSet(String appId, OnResultCallback<CreateSetResultBean> onResultCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId",appId);
        RequestUtils.postEncodeRequest(URL_CREATE_SET, params,new ResultDealCallback<>(CreateSetResultBean.class, onResultCallback));
    }

    /**
     * Sends setId, threshold and topN with every request, plus the one query field that type
     * selects. IMG_BYTE wraps imgFile in a one-element list and returns after the file post; any
     * other type falls through to a plain post with only the common fields.
     */
    public static void matchN(String appId,int type, String setId, float threshold, int topN, String imgUrl, String imgMsg, File imgFile, String personId, OnResultCallback<MatchNResultBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId",appId);
        params.put("type", type);
        params.put("setId", setId);
        params.put("threshold", threshold);
        params.put("topN", topN);
        if(type == IMG_URL) {
            params.put("imgUrl", imgUrl);
        } else if(type == IMG_FEATURE) {
            params.put("imgMsg", imgMsg);
        } else if(type == IMG_PERSONID) {
            params.put("personId", personId);
        } else if(type == IMG_BYTE) {
            List<File> files = new ArrayList<>(1);
            files.add(imgFile);
            RequestUtils.postEncodeFile(URL_MATCH_N, files, params,new ResultDealCallback<>(MatchNResultBean.class, callback));
            return;
        }
        RequestUtils.postEncodeRequest(URL_MATCH_N, params,new ResultDealCallback<>(MatchNResultBean.class, callback));
    }

    /**
     * Bridges the HTTP layer and OnResultCallback for one request: clazz tells Gson which bean to
     * build, and callback receives the outcome chosen by onError or onSuccess.
     */
    private static class ResultDealCallback<T extends ResultBean> extends AbstractCallback<T> {

        private static final String TAG = "ResultCallBack";

        public ResultDealCallback(Class<T> clazz,OnResultCallback<T> callback) {
            this.clazz = clazz;
            this.callback = callback;
        }

        private Class<T> clazz;
        OnResultCallback<T> callback;

        @Override
        public T onParseResponse(Response response) {
            try {
                // The body can be read only once, so the text is kept in str for both the log and
                // the parse. An IOException yields null, which is the case onSuccess reports as
                // ERROR_SERVER.
                String str = response.body().string();
                Logger.d(TAG, " Response :" + response + str);
                return sGson.fromJson(str, clazz);
            } catch (IOException e) {
                Logger.e(TAG, " Response parse error:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onError(Call call, final Exception e) {
            Logger.e(TAG, " Response net error:" + e.getMessage());
            // Network errors are posted through HttpUtils.post. onSuccess below calls the
            // callback directly on the thread that runs it.
            HttpUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Every network failure maps to ERROR_NETWORK, with the exception's message
                    // passed on as the description.
                    callback.onNetWorkError(MNFCResultCode.ERROR_NETWORK, e.getMessage());
                }
            });
        }

        @Override
        public void onSuccess(T result) {
            // Checks run in order: null result, then response code, then data and its ec, so
            // getData is called only on a non-null result whose code is SUCCESS. For example code
            // 10003 becomes ERROR_INVALID_APPID (1003), while code 10000 with ec 10023 becomes
            // ERROR_SET_ID_INVALID_ERROR (3003).
            if (result == null) {
                Logger.d(" Response server error: result == null");
                callback.onServerError(MNFCResultCode.ERROR_SERVER, "result is null");
            } else if (result.getCode() != ServerCode.SUCCESS) {
                Logger.d(TAG, " Response server error:" + result.getCode());
                callback.onServerError(matchServerCode(result.getCode()), "request failure");
            } else if (result.getData() == null || result.getData().getEc() != 0) {
                Logger.d(TAG, " Response server error: result.getData().getEc() != 0");
                // missing data is reported as a server error
                callback.onServerError(result.getData() == null ? MNFCResultCode.ERROR_SERVER
                        : matchBusinessCode(result.getData().getEc()), "business error");
            } else {
                callback.onSuccess(result);
            }
        }

        /**
         * Maps business codes from the data's ec; unknown codes are returned unchanged, so ec
         * 10099 reaches the caller as 10099.
         */
        private int matchBusinessCode(int code) {
            switch (code) {
                case ServerCode.ERROR_PERSONID_NOT_EXISTS: {//person ID 是无效的
                    return MNFCResultCode.ERROR_PERSON_ID_INVALID_ERROR;
                }
                case ServerCode.ERROR_IN_BLACKLIST: {
                    return MNFCResultCode.ERROR_IN_BLACKLIST;
                }
                case ServerCode.ERROR_SETID_INVALID : {
                    return MNFCResultCode.ERROR_SET_ID_INVALID_ERROR;
                }
                case ServerCode.ERROR_URL_INVALID : {
                    return MNFCResultCode.ERROR_IMG_INVALID_ERROR;
                }
                case ServerCode.ERROR_BASE_FACE_INVALID : {
                    return MNFCResultCode.ERROR_BASE_FACE_INVALID;
                }
                default:
                    return code;
            }
        }

        /**
         * Maps the response-level code; codes not listed fall through to matchBusinessCode, so a
         * response code of 10012 still becomes ERROR_PERSON_ID_INVALID_ERROR (3002).
         */
        private int matchServerCode(int code) {
            switch (code) {
                case ServerCode.ERROR_SERVER: {//服务异常
                    return MNFCResultCode.ERROR_SERVER;
                }
                case ServerCode.ERROR_PARAMS: {//参数异常
                    return MNFCResultCode.ERROR_LOCAL_SERVICE;
                }
                case ServerCode.ERROR_APPID_INVALID: {//appId异常
                    return MNFCResultCode.ERROR_INVALID_APPID;
                }
                case ServerCode.ERROR_IMG_INVALID: {
                    return MNFCResultCode.ERROR_IMG_INVALID_ERROR;
                }
                case ServerCode.ERROR_SENSITIVE_PERSON: {
                    return MNFCResultCode.ERROR_IN_BLACKLIST;
                }
                default:
                    return matchBusinessCode(code);
            }
        }
    }
}
