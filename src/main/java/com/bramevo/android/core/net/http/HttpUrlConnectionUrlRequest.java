/*
 * Runs one request over HttpURLConnection on the calling thread, inside a retry loop that sends
 * start once and sends failure only when it gives up. Finish is sent once, at the end. run drives
 * the loop. executeRequest checks that the request host is still active before and after the
 * blocking call, then hands the response to the handler. shouldRetry decides, after a pause,
 * whether an IOException earns another attempt. A failure while HttpDns is on retries with HttpDns
 * switched off on the shared wrapper.
 */
package com.bramevo.android.core.net.http;

import android.os.SystemClock;

import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.net.HttpResponseHandler;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.utils.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class HttpUrlConnectionUrlRequest implements Runnable {
    HttpRequestWrapper wrapper;
    /**
     * Counts attempts, including the first. It is raised before each try, so shouldRetry sees 1 on
     * the first failure and 2 on the second.
     */
    int retryCount = 0;

    public HttpUrlConnectionUrlRequest(HttpRequestWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if (HttpManager.isDebug()) {
            Log.d("HttpManager", "use httpUrlConnection to execute");
        }

        boolean retry;
        // Keeps sendStartMessage to the first attempt, so a retry does not restart the handler.
        boolean started = false;
        HttpResponseHandler responseHandler = wrapper.getResponseHandler();

        do {
            retry = false;
            try {
                retryCount++;
                long t1 = SystemClock.elapsedRealtime();
                if (responseHandler != null && !started) {
                    responseHandler.sendStartMessage();
                }
                started = true;

                executeRequest();

                if (HttpManager.isDebug()) {
                    long t2 = SystemClock.elapsedRealtime();
                    Log.d("HttpManager", "httpurlconnection take time:" + (t2 - t1));
                }
                retry = false;
            } catch (Exception e) {
                e.printStackTrace();
                if (HttpManager.isDebug()) {
                    Log.d("HttpManager", "UrlRequest run exception:" + e);
                }

                //判断是否需要重试
                if (wrapper.isHttpDnsEnabled()) {
                    //关闭HttpDns后重试
                    retry = true;
                    // Clearing the flag makes the next pass resolve the plain host, and a later
                    // failure falls through to the IOException check. Example: attempt 1 fails
                    // with HttpDns on and retries; attempt 2 fails with an IOException, retryCount
                    // is 2, so shouldRetry returns false.
                    wrapper.setHttpDnsEnabled(false);
                } else if (e instanceof IOException) {
                    retry = shouldRetry((IOException) e, retryCount);
                } else {
                    retry = false;
                }

                if (!retry) {
                    //sendFailureMessage只有在不重试的时候才触发
                    if (responseHandler != null) {
                        responseHandler.sendFailureMessage(wrapper.getUrl(), e, 0, null);
                    }
                } else {
                    if (HttpManager.isDebug()) {
                        Log.e("HttpManager", "failed and try again, url:" + wrapper.getUrl() + ", exception:" + e);
                    }
                }
            } finally {
                // Runs after both success and failure. retry is false here only on the final pass,
                // so finish is sent once.
                if (!retry && responseHandler != null) {
                    //sendFinishMessage在不重试 或者 重试完成的时触发
                    responseHandler.sendFinishMessage();
                }
            }
        } while (retry);
    }

    private void executeRequest() throws IOException{
        IRequestHost requestHost = this.wrapper.getRequestHost();
        HttpResponseHandler responseHandler = wrapper.getResponseHandler();
        String url = wrapper.getUrl();

        // An inactive host gets a cancel message instead of a network call. Returning normally
        // counts as success, so run sends no failure.
        if (requestHost != null && !requestHost.isActive()) {
            if (responseHandler != null) {
                responseHandler.sendCancelMessage("request not need, requestHost isn't active, url:" + url);
            }
            return;
        }

        HttpResponse response =HttpUrlConnectionUtils.executeHttpUrlConnection(url, wrapper.getHttpType(), wrapper.getHeaders(), wrapper);

        // If the thread was interrupted during the call, neither cancel nor response is sent. The
        // host is checked again because it may have gone inactive while the call blocked.
        if (!Thread.currentThread().isInterrupted()) {
            if (requestHost != null && !requestHost.isActive()) {
                if (responseHandler != null) {
                    responseHandler.sendCancelMessage("request not need, requestHost isn't active, url:" + url);
                }
                return;
            }
            if (responseHandler != null) {
                responseHandler.sendResponseMessage(url, response);
            }
        }
    }

    /**
     * Allows a retry only while retryCount is under 2, that is after the first attempt. Any retry
     * type other than DONOT_RETRY counts as retryable. A retry blocks the worker thread for 1.5
     * seconds before returning.
     */
    private static boolean shouldRetry(IOException e, int retryCount) {
        boolean retry = false;
        if (HttpManager.isDebug()) {
            Log.e("HttpManager", "retry(), e" + e + ", retryCount:" + retryCount);
        }

        if (retryCount < 2) {
            HttpExceptionRetry.RETRY retryType = HttpExceptionRetry.getRetryType(e);
            if (retryType == HttpExceptionRetry.RETRY.DONOT_RETRY) {
                retry = false;
            } else if (retryType == HttpExceptionRetry.RETRY.RETRY) {
                retry = true;
            } else {
                retry = true;
            }
        }

        if (retry) {
            SystemClock.sleep(1500L);
        }

        return retry;
    }
}
