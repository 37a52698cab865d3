/*
 * No-op callback: it parses every response to null and ignores errors and successes, so
 * RequestCall can use it when no callback is given.
 */
package com.dorviria.xscan.net.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p> 默认的Callback回调操作 </p>
 */

public class DefaultCallback<T> extends AbstractCallback<T> {

    @Override
    public T onParseResponse(Response response) {
        return null;
    }

    @Override
    public void onError(Call call, Exception ex) {

    }

    @Override
    public void onSuccess(T response) {

    }
}
