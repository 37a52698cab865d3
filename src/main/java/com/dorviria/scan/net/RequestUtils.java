/*
 * Static shortcuts that turn a URL, form fields and optional files into a RequestParams, build a
 * PostFormRequest from it and execute the resulting RequestCall asynchronously. Results, errors
 * and progress reach the caller only through the given callback.
 */
package com.dorviria.scan.net;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFormRequest;
import com.dorviria.scan.net.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestUtils {

    private RequestUtils(){}

    public static <T> void postRequest(String url, Map<String, String> params, AbstractCallback<T> callback) {
        RequestParams requestParams = new RequestParams.Builder()
                .params(params)
                .url(url)
                .build();

        RequestCall requestCall = new PostFormRequest(requestParams).build();
        requestCall.execute(callback);
    }

    public static <T> void postFile(String url, List<File> files, Map<String, String> params
            , AbstractCallback<T> callback) {

        // A null or empty file list is reported through callback.onError with a null Call, and no
        // request is sent.
        if(files == null || files.isEmpty()) {
            callback.onError(null, new IllegalArgumentException("files should not be null"));
            return;
        }

        List<RequestParams.PostFile> postFiles = new ArrayList<>(files.size());

        for(File f : files) {
            // Every file becomes a part under the same field name, so uploading a.jpg and b.jpg
            // yields two parts named images that carry those filenames.
            RequestParams.PostFile p = new RequestParams.PostFile("images", f.getName(), f);
            postFiles.add(p);
        }

        RequestCall requestCall = new PostFormRequest(
                new RequestParams.Builder()
                        .params(params)
                        .postFiles(postFiles)
                        .url(url)
                        .build())
                .build();

        requestCall.execute(callback);
    }
}
