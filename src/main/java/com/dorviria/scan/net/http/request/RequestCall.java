/*
 * Runs one AbstractRequest asynchronously on OkHttp. execute gets the okhttp3 Request, derives a
 * client with per-call timeouts from the shared HttpClient instance, enqueues the call, and routes
 * cancellation, rejected responses, failures and parsed results to the callback through HttpUtils.
 * Timeout setters only take effect before execute, and the cancel methods only after it.
 */
package com.dorviria.scan.net.http.request;

import com.dorviria.scan.net.http.HttpClient;
import com.dorviria.scan.net.http.callback.AbstractCallback;
import com.dorviria.scan.net.http.callback.DefaultCallback;
import com.dorviria.scan.net.http.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p> 执行请求 </p>
 */

public class RequestCall {
    /**
     * Timeout fallback in milliseconds: readTimeOut(3000) on its own gives a read timeout of 3000
     * ms but write and connect timeouts of 10000 ms, and zero or negative values also fall back.
     */
    private static final long DEFAULT_TIME = 10000L;

    private AbstractRequest absRequest;

    private long readTimeOut;   //读时间
    private long writeTimeOut;  //post上传
    private long connTimeOut;   //连接超时

    /**
     * Stays null until execute runs, which is why cancelAll and cancel return early before then.
     */
    private OkHttpClient client;
    private Call mCall;

    public RequestCall(AbstractRequest request) {
        this.absRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall conTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public void execute(AbstractCallback callback) {
        // With no request the method returns without calling the callback at all, and the same
        // holds when generateRequest yields null.
        if (absRequest == null) {
            return;
        }

        // The request is generated with the callback as passed, before a null callback is replaced
        // by DefaultCallback, so a null callback means PostFileRequest adds no progress wrapper.
        Request request = absRequest.generateRequest(callback);

        if (request == null) {
            return;
        }

        // 未设置的超时使用默认值
        long rT = readTimeOut > 0 ? readTimeOut : DEFAULT_TIME;
        long wT = writeTimeOut > 0 ? writeTimeOut : DEFAULT_TIME;
        long cT = connTimeOut > 0 ? connTimeOut : DEFAULT_TIME;

        OkHttpClient httpClient = HttpClient.getInstance().getClient();

        // newBuilder keeps the base client's dispatcher and connection pool, so calls share
        // threads and connections while each gets its own timeouts.
        client = httpClient.newBuilder()
                .readTimeout(rT, TimeUnit.MILLISECONDS)
                .writeTimeout(wT, TimeUnit.MILLISECONDS)
                .connectTimeout(cT, TimeUnit.MILLISECONDS)
                .build();

        mCall = client.newCall(request);

        if (callback == null) {
            callback = new DefaultCallback();
        }

        final AbstractCallback finalCallback = callback;

        HttpUtils.dispatchPreTask(request, finalCallback);

        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpUtils.diapatchFailured(call, finalCallback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A call cancelled while its response arrived has that response closed to release
                // the connection, and it is reported as cancelled, never as a success.
                if (call.isCanceled()) {
                    response.close();
                    HttpUtils.dispatchCanceled(finalCallback);
                    return;
                }

                // An invalid response is closed and reported to onError with its HTTP code.
                if (!finalCallback.isValidateReponse(response)) {
                    response.close();
                    HttpUtils.diapatchFailured(call, finalCallback, new IOException(" response code is :" + response.code()));
                    return;
                }

                // Parsing runs on OkHttp's callback thread, and only the parsed value is handed to
                // dispatchSucessed.
                Object parseResponse = finalCallback.onParseResponse(response);
                HttpUtils.dispatchSucessed(parseResponse, finalCallback);
            }
        });
    }

    /**
     * 取消所有的请求
     */
    public void cancelAll() {

        if (client == null) {
            return;
        }

        // The dispatcher is the one shared with the base client, so cancelAll cancels every queued
        // and running call on it, including calls started by other RequestCall instances.
        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher == null) {
            return;
        }

        synchronized (dispatcher) {

            for (Call call : dispatcher.queuedCalls()) {
                call.cancel();
            }

            for (Call call : dispatcher.runningCalls()) {
                call.cancel();
            }
        }
    }

    public void cancel(Object tag) {

        if (client == null || tag == null) {
            return;
        }

        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher == null) {
            return;
        }

        synchronized (dispatcher) {

            for (Call call : dispatcher.queuedCalls()) {
                // Only calls whose request tag equals the given tag are cancelled; that tag comes
                // from RequestParams through AbstractRequest.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }



}
