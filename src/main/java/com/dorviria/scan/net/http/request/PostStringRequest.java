/*
 * Posts a string from RequestParams as the request body. Construction rejects null params or empty
 * content and defaults the media type to UTF-8 plain text.
 */
package com.dorviria.scan.net.http.request;

import android.text.TextUtils;

import com.dorviria.scan.net.http.params.RequestParams;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequest extends AbstractRequest {
    public PostStringRequest(RequestParams params) {
        super(params);
        init();
    }

    private void init() {

        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }

        // TextUtils.isEmpty treats both null and an empty string as missing, so either one throws.
        if (TextUtils.isEmpty(requestParams.getContent())) {
            throw new IllegalArgumentException("the content can not be null!");
        }

        if (requestParams.getMediaType() == null) {
            // The default is stored back into the params, and buildRequestBody reads it from
            // there.
            requestParams.setMediaType(MediaType.parse("text/plain;charset=utf-8"));
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(requestParams.getMediaType(), requestParams.getContent());
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }
}
