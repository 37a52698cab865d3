/*
 * Builds a RequestCall that posts a text body. Null params throw IllegalArgumentException here,
 * and PostStringRequest also requires non-empty content and defaults the media type to UTF-8 plain
 * text.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostStringRequest;
import com.dorviria.scan.net.http.request.RequestCall;

/**
 * <p> 提交文本信息建造者</p>
 */
public class PostStringRequestBuilder extends AbstractRequestBuilder{

    public PostStringRequestBuilder(RequestParams params) {
        super(params);
    }

    @Override
    public RequestCall build() {
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }

        return new PostStringRequest(requestParams).build();
    }
}
