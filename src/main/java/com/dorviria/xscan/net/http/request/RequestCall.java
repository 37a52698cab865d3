/*
 * Runs one asynchronous HTTP request built by an AbstractRequest and routes its outcome to an
 * AbstractCallback through HttpUtils. Callers set optional timeouts with the chained setters and
 * then call execute, which derives a per-call OkHttpClient from the shared HttpClient instance and
 * enqueues the request. Responses are checked for cancellation, then validated and parsed by the
 * callback, before success or failure is dispatched. The client saved by execute is what cancelAll
 * and cancel later act on, so they have no effect before execute runs.
 */
package com.dorviria.xscan.net.http.request;

import com.dorviria.xscan.net.http.HttpClient;
import com.dorviria.xscan.net.http.callback.AbstractCallback;
import com.dorviria.xscan.net.http.callback.DefaultCallback;
import com.dorviria.xscan.net.http.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    /**
     * Used for any timeout left at zero or below: 30 * 1000 = 30000 ms.
     */
    private static final long DEFAULT_TIME = 30l * 1000;
    private AbstractRequest absRequest;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;
    private Call mCall;
    private OkHttpClient client;

    public RequestCall(AbstractRequest request) {
        this.absRequest = request;
    }


    /**
     * Values are milliseconds; zero or a negative value means DEFAULT_TIME.
     */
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

    /**
     * Returns silently, with no callback invoked, when there is no request or generateRequest
     * yields null.
     */
    public void execute(AbstractCallback callback) {
        if (absRequest == null) {
            return;
        }
        final Request request = absRequest.generateRequest(callback);
        if (request == null) {
            return;
        }

        // For example, readTimeOut(0) gives rT = 30000, while readTimeOut(5000) gives 5000 ms.
        final long rT = readTimeOut > 0 ? readTimeOut : DEFAULT_TIME;
        final long wT = writeTimeOut > 0 ? writeTimeOut : DEFAULT_TIME;
        final long cT = connTimeOut > 0 ? connTimeOut : DEFAULT_TIME;
        OkHttpClient httpClient = HttpClient.getInstance().getClient();
        // newBuilder keeps the shared client's dispatcher, so calls from other RequestCalls built
        // the same way share it.
        client = httpClient.newBuilder()
                .readTimeout(rT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .writeTimeout(wT, TimeUnit.MILLISECONDS)
                .connectTimeout(cT, TimeUnit.MILLISECONDS)
                .build();
        mCall = client.newCall(request);
        // A null callback is replaced with DefaultCallback so the dispatch calls below always get
        // a non-null target.
        AbstractCallback finalCallback = callback;
        if (finalCallback == null) {
            finalCallback = new DefaultCallback();
        }
        // The pre-task hook is dispatched before enqueue, so it comes before any failure or
        // response for this request.
        HttpUtils.dispatchPreTask(request, finalCallback);
        final AbstractCallback finalCallback1 = finalCallback;
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpUtils.diapatchFailured(call, finalCallback1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A call cancelled after its response arrived closes the body and reports
                // cancellation rather than success.
                if (call.isCanceled()) {
                    response.close();
                    HttpUtils.dispatchCanceled(finalCallback1);
                    return;
                }
                // If the callback rejects the response, onError gets its HTTP code on the main
                // thread and onParseResponse is not called.
                if (!finalCallback1.isValidateReponse(response)) {
                    response.close();
                    HttpUtils.diapatchFailured(call, finalCallback1, new IOException(" response code is :" + response.code()));
                    return;
                }
                // Parsing runs on OkHttp's callback thread, and only the parsed object is handed
                // to dispatchSucessed.
                Object parseResponse = finalCallback1.onParseResponse(response);
                HttpUtils.dispatchSucessed(parseResponse, finalCallback1);
            }
        });
    }

    /**
     * Cancels every queued and running call on the dispatcher, including those started by other
     * requests that share it.
     */
    public void cancelAll() {
        if (client == null || client.dispatcher() == null) {
            return;
        }
        Dispatcher dispatcher = client.dispatcher();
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
        if (client == null || tag == null || client.dispatcher() == null) {
            return;
        }
        Dispatcher dispatcher = client.dispatcher();
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                // Uses tag.equals, so requests without a tag never match.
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
