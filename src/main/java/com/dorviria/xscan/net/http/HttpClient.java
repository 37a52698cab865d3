package com.dorviria.xscan.net.http;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that every RequestCall derives its client from.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient mClient = new OkHttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
