/*
 * Sends one file as the whole raw POST body and defaults its media type to
 * application/octet-stream. With a callback, byte counts from CountRequestBody are forwarded
 * through HttpUtils.post to callback.onProgress.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.utils.HttpUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * <p> 上传文件 </p>
 */

public class PostFileRequest extends AbstractRequest {

    private static final MediaType DEFAULT_MEDIA_TYPE =
            MediaType.parse("application/octet-stream");

    public PostFileRequest(RequestParams params) {
        super(params);
        // init runs after the base constructor has already copied URL, tag and headers, so the
        // null check here is what rejects missing params.
        init();
    }

    private void init() {

        if (requestParams == null) {
            throw new IllegalArgumentException("the request params can not be null!");
        }

        if (requestParams.getFile() == null) {
            throw new IllegalArgumentException("the file can not be null!");
        }

        if (requestParams.getMediaType() == null) {
            requestParams.setMediaType(DEFAULT_MEDIA_TYPE);
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(requestParams.getMediaType(), requestParams.getFile());
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final AbstractCallback callback) {
        if (callback == null) {
            // Without a callback there is nothing to report, so the body is sent unwrapped.
            return requestBody;
        }

        return new CountRequestBody(requestBody, new CountRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {

                HttpUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is a fraction of the total: 512 bytes written out of 2048 gives
                        // 0.25, passed along with the total length 2048.
                        callback.onProgress(contentLength, bytesWritten * 1.0f / contentLength);
                    }
                });

            }
        });
    }


}
