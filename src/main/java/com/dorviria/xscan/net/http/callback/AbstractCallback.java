package com.dorviria.xscan.net.http.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p> 请求执行过程回调 </p>
 */

public abstract class AbstractCallback <T>{

    /**
     * 即将执行任务时的回调
     * @param request
     */
    public void onPreTask(Request request) {

    }

    /**
     * 任务取消时的回调
     */
    public void onCanceled() {

    }

    /**
     * 请求进度回调，这个方法表示发送请求时的回调，
     * 响应时的回调暂未提供
     * @param total
     * @param progress
     */
    public void onProgress(long total, float progress) {

    }

    /**
     * 验证响应
     * 在解析响应之前
     * @param response
     * @return
     */
    public boolean isValidateReponse(Response response) {
        // A null response counts as invalid; otherwise only OkHttp's isSuccessful range, status
        // 200 to 299, passes.
        return response != null ? response.isSuccessful() : false;
    }

    /**
     * 解析响应
     * @param response
     * @return
     */
    public abstract T onParseResponse(Response response);

    /**
     * call may be null, because RequestUtils.postFile reports an empty file list before any call
     * exists.
     */
    public abstract void onError(Call call, Exception ex);

    public abstract void onSuccess(T response);
}
