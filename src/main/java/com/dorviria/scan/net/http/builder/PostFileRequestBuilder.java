/*
 * Builds a RequestCall for a raw file upload and throws IllegalArgumentException on null params.
 * PostFileRequest then also requires a file and fills in a default media type.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFileRequest;
import com.dorviria.scan.net.http.request.RequestCall;

/**
 * <p> 上传文件建造者</p>
 */
public class PostFileRequestBuilder extends AbstractRequestBuilder{

    public PostFileRequestBuilder(RequestParams params) {
        super(params);
    }

    @Override
    public RequestCall build() {
        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }

        return new PostFileRequest(requestParams).build();
    }
}
