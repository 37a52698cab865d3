/*
 * Static helpers that send form POST requests through the project's HTTP layer, either plainly or
 * with the parameters wrapped in an encoded envelope. The encoded variants take the last path
 * segment of the given url as an interface parameter, serialize all parameters to JSON with Gson
 * and encode that with MMRequestEncoder. They then post the two resulting fields to a single fixed
 * endpoint. File uploads attach every file under one form field name, and a null or empty file
 * list is reported through the callback instead of being sent.
 */
package com.dorviria.xscan.net;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dorviria.xscan.net.http.callback.AbstractCallback;
import com.dorviria.xscan.net.http.params.RequestParams;
import com.dorviria.xscan.net.http.request.PostFormRequest;
import com.dorviria.xscan.net.http.request.RequestCall;
import com.dorviria.xscan.utils.encode.MMRequestEncoder;
import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestUtils implements KeepPublicInterface {
    /**
     * Every encoded call goes here, and the real interface name travels inside the encoded body.
     * The system property xscan.api.url points it at another service.
     */
    private static final String URL_ENCODE_REQUEST = System.getProperty("xscan.api.url", "https://api.example/query");

    private RequestUtils() {
        //no instance
    }

    /**
     * The url argument only supplies the interface name; the request itself always goes to
     * URL_ENCODE_REQUEST.
     */
    public static <T> void postEncodeRequest(String url, Map<String, Object> params, AbstractCallback<T> callback) {
        Map<String, String> data = wrapEncode(url, params);
        postRequest(URL_ENCODE_REQUEST, data, callback);
    }

    @NonNull
    private static Map<String, String> wrapEncode(String url, Map<String, Object> params) {
        // Keeps the text after the last slash, so "a/b/face/search" becomes "search" and a url
        // without a slash is used whole.
        String[] interFaceUrls = url.split("/");
        url = interFaceUrls[interFaceUrls.length - 1];
        //拼接interface字段
        params.put("interface", url);
        String jsonData = new Gson().toJson(params);

        MMRequestEncoder encoder = new MMRequestEncoder();
        String encodeBody = encoder.getZippedJson(jsonData);
        // Both fields are read from the same encoder instance after getZippedJson has run.
        String aesKey = encoder.getAesKeyEncoded();
        Map<String, String> data = new HashMap<>();
        data.put("param1", aesKey);
        data.put("param2", encodeBody);
        return data;
    }

    public static <T> void postRequest(String url, Map<String, String> params, AbstractCallback<T> callback) {
        RequestParams requestParams = new RequestParams.Builder()
                .params(params)
                .url(url)
                .build();
        RequestCall postCall = new PostFormRequest(requestParams).build();
        postCall.execute(callback);
    }

    public static <T> void postEncodeFile(String url, List<File> images, Map<String, Object> params, AbstractCallback<T> callback) {
        Map<String, String> data = wrapEncode(url, params);
        postFile(URL_ENCODE_REQUEST, images, data, callback);
    }

    public static <T> void postFile(String url, List<File> images, Map<String, String> params, AbstractCallback<T> callback) {
        if (images == null || images.isEmpty()) {
            // No request is sent; the callback gets a null first argument and the exception.
            callback.onError(null, new IllegalArgumentException("files should not be null"));
            return;
        }

        List<RequestParams.PostFile> files = new ArrayList<>(images.size());
        for (File file : images) {
            // Every file shares the form field name param3 and keeps its own file name.
            files.add(new RequestParams.PostFile("param3", file.getName(), file));
        }

        RequestParams requestParams = new RequestParams.Builder()
                .params(params)
                .postFiles(files)
                .url(url)
                .build();
        RequestCall postFormCall = new PostFormRequest(requestParams).build();
        postFormCall.execute(callback);
    }
}
