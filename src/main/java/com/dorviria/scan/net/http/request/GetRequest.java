/*
 * GET request type: it produces no body and finishes the shared builder, which the base
 * constructor has already set up with URL, tag and headers.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.params.RequestParams;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * <p> Get请求</p>
 */

public class GetRequest extends AbstractRequest{
    public GetRequest(RequestParams params) {
        super(params);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().get().build();
    }
}
