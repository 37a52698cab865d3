package com.dorviria.xscan.net.http.callback;

/**
 * <p> 各个Bean类的回调</p>
 */

public interface OnResultCallback<T> {


    /**
     * HTTP响应成功的回调
     *
     * @param t
     */
    void onSuccess(T t);

    /**
     * 网络错误时的回调
     *
     * @param code
     * @param message
     */
    void onNetWorkError(int code, String message);

    /**
     * Server错误回调
     *
     * @param code
     * @param message
     */
    void onServerError(int code, String message);


}
