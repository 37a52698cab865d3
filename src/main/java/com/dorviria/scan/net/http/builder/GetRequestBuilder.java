/*
 * Builds a RequestCall for a GET request from its RequestParams, rejecting null params with
 * IllegalArgumentException before the GetRequest is created.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.GetRequest;
import com.dorviria.scan.net.http.request.RequestCall;

/**
 * <p> Get请求建造者</p>
 */
public class GetRequestBuilder extends AbstractRequestBuilder{

    public GetRequestBuilder(RequestParams params) {
        super(params);
    }

    @Override
    public RequestCall build() {
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }

        return new GetRequest(requestParams).build();
    }
}
