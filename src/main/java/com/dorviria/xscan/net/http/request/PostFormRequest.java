/*
 * Turns a RequestParams into an OkHttp POST body. With no files it is a URL-encoded form; with
 * files it is multipart/form-data, with the fields first and then one part per file. The base
 * class provides requestParams and getBuilder, and buildRequest attaches the finished body to that
 * builder as a POST.
 */
package com.dorviria.xscan.net.http.request;

import com.dorviria.xscan.net.http.params.RequestParams;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts the params as a form; with files, as a multipart form.
 */
public class PostFormRequest extends AbstractRequest {

    /**
     * Every file part gets this type, whatever the file's extension.
     */
    private static final MediaType FILE_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public PostFormRequest(RequestParams params) {
        super(params);
    }

    @Override
    protected RequestBody buildRequestBody() {
        Map<String, String> params = requestParams.getParams();
        List<RequestParams.PostFile> files = requestParams.getPostFiles();
        // Null and empty lists both lead here; null params give an empty form body.
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            return form.build();
        }
        // FORM makes the body multipart/form-data.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (RequestParams.PostFile file : files) {
            // name becomes the part's field name and filename the name sent for it; OkHttp reads
            // the file when the body is written, so the file must still exist then.
            multipart.addFormDataPart(file.name, file.filename, RequestBody.create(file.file, FILE_MEDIA_TYPE));
        }
        return multipart.build();
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return getBuilder().post(requestBody).build();
    }
}
