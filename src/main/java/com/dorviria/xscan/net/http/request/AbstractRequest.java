/*
 * Base for request types. The constructor copies URL, tag and headers from RequestParams into one
 * okhttp3 Request.Builder. generateRequest then asks the subclass for a body, lets it wrap that
 * body with the callback, and has it finish the builder into a Request. build wraps this object in
 * a RequestCall, which calls generateRequest when executed.
 */
package com.dorviria.xscan.net.http.request;

import com.dorviria.xscan.net.http.callback.AbstractCallback;
import com.dorviria.xscan.net.http.params.RequestParams;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 *
 * <p> 请求建造者，创建请求  </p>
 */

public abstract class AbstractRequest {

    protected RequestParams requestParams;

    /**
     * Shared by every generateRequest call and read by subclasses through getBuilder, so the
     * settings applied in the constructor carry into the final Request.
     */
    private Request.Builder builder = new Request.Builder();

    public AbstractRequest(RequestParams params) {
        this.requestParams = params;
        builder();
    }

    private void builder() {
        if (requestParams == null) {
            // Null params leave the builder empty.
            return;
        }

        builder.url(requestParams.getUrl())
                .tag(requestParams.getTag());

        Map<String, String> headers = requestParams.getHeaders();

        if (headers == null || headers.isEmpty()) {
            return;
        }

        Headers.Builder headerBuilder = new Headers.Builder();

        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }

        // headers replaces any headers set earlier on the builder with exactly the map's entries,
        // one per key.
        builder.headers(headerBuilder.build());
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    Request.Builder getBuilder() {
        return builder;
    }

    /**
     * 创建请求body
     * @return
     */
    protected abstract RequestBody buildRequestBody();

    /**
     * 具体创建请求
     * @param requestBody
     * @return
     */
    protected abstract Request buildRequest(RequestBody requestBody);

    /**
     * 用于包装请求body，替换请求body
     * @param requestBody
     * @param callback
     * @return
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, final AbstractCallback callback) {
        return requestBody;
    }

    /**
     * 生成请求
     * @param callback
     * @return
     */
    Request generateRequest(final AbstractCallback callback) {
        RequestBody requestBody = buildRequestBody();
        RequestBody wrapedRequestBody = wrapRequestBody(requestBody, callback);
        return buildRequest(wrapedRequestBody);
    }
}
