package com.bramevo.android.core.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Receives the outcome of one request. The transport calls the send*Message methods from its
 * worker thread; they run the matching on* callback there, or on the UI thread when the handler
 * was built with callbackOnUIThread. Order: start, then success or failure, then finish.
 *
 * @param <T> what the response body is read into
 */
public abstract class HttpResponseHandler<T> {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final boolean callbackOnUIThread;
    private HttpRequestWrapper requestWrapper;

    public HttpResponseHandler() {
        this(false);
    }

    public HttpResponseHandler(boolean callbackOnUIThread) {
        this.callbackOnUIThread = callbackOnUIThread;
    }

    /**
     * The request this handler was last attached to, so its owner can cancel it.
     */
    public HttpRequestWrapper getRequestWrapper() {
        return requestWrapper;
    }

    void setRequestWrapper(HttpRequestWrapper requestWrapper) {
        this.requestWrapper = requestWrapper;
    }

    public void onStart() {
    }

    public void onSuccess(T content) {
    }

    /**
     * statusCode is the HTTP status, or 0 when no response came; content is the error body, if
     * any.
     */
    public void onFailure(Throwable error, int statusCode, T content) {
        onFailure(error);
    }

    public void onFailure(Throwable error) {
    }

    public void onProgress(int progress, int total) {
    }

    public void onFinish() {
    }

    /**
     * Reads the response body into the handler's content type.
     */
    protected abstract T readContent(HttpEntity entity) throws IOException;

    public void sendStartMessage() {
        deliver(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    public void sendFinishMessage() {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    public void sendSuccessMessage(String url, int statusCode, final T content) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(content);
            }
        });
    }

    public void sendFailureMessage(String url, final Throwable error, final int statusCode, final T content) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(error, statusCode, content);
            }
        });
    }

    /**
     * The request was dropped because its host went inactive; only finish follows.
     */
    public void sendCancelMessage(String reason) {
        Log.d("HttpResponseHandler", reason);
    }

    /**
     * progress is a percentage of total bytes sent.
     */
    public void sendProgressMessage(final int progress, final int total) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onProgress(progress, total);
            }
        });
    }

    /**
     * A 2xx status is a success; any other status is a failure carrying the body, with no
     * exception.
     */
    public void sendResponseMessage(String url, HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        T content = readContent(response.getEntity());
        if (statusCode >= 200 && statusCode < 300) {
            sendSuccessMessage(url, statusCode, content);
        } else {
            sendFailureMessage(url, null, statusCode, content);
        }
    }

    private void deliver(Runnable callback) {
        if (callbackOnUIThread) {
            UI_HANDLER.post(callback);
        } else {
            callback.run();
        }
    }
}
