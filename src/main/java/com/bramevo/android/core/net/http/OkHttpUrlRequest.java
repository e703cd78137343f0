/*
 * Runs a request through the shared OkHttp client on the calling thread, for wrappers whose
 * handler is a StringHttpResponseHandler. run wraps executeRequest in the same attempt loop as the
 * HttpURLConnection runner. Start is sent once, an IOException may earn one more attempt after a
 * pause, and failure and finish are sent only when no retry follows. executeRequest builds the
 * request from the wrapper's method, URL and headers, reads the whole body as a string, and
 * reports success for 2xx codes and failure otherwise. buildRequestBody turns RequestParams into a
 * JSON, form, binary or multipart body, and a custom file body reports upload progress.
 */
package com.bramevo.android.core.net.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.net.HttpResponseHandler;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpUrlRequest implements Runnable {
    HttpRequestWrapper wrapper;

    public OkHttpUrlRequest(HttpRequestWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * 网络请求任务
     */
    @Override
    public void run() {
        if (HttpManager.isDebug()) {
            Log.d("HttpManager", "use okhttp to execute");
        }

        boolean retry;
        int retryCount = 0;
        boolean sendStart = false;
        // The cast matches the instanceof check in canUseOkHttp. With any other handler type it
        // throws ClassCastException before the loop starts.
        StringHttpResponseHandler responseHandler = (StringHttpResponseHandler) wrapper.getResponseHandler();

        do {
            retry = false;
            // retryCount is 1 on the first attempt, so shouldRetry allows at most one retry.
            retryCount++;

            try {
                if (responseHandler != null && !sendStart) {
                    responseHandler.sendStartMessage();
                }
                sendStart = true;

                long t1 = SystemClock.elapsedRealtime();
                executeRequest();

                if (HttpManager.isDebug()) {
                    long t2 = SystemClock.elapsedRealtime();
                    Log.d("HttpManager", "okhttp take time:" + (t2 - t1));
                }
                retry = false;
            } catch (Exception e) {
                Log.e("HttpManager", "okHttp failed, exception:" + e);
                //判断是否需要重试
                if (e instanceof IOException) {
                    // Only an IOException can lead to a retry. Other exceptions, such as an
                    // IllegalArgumentException from a malformed URL, fail at once.
                    retry = shouldRetry((IOException) e, retryCount);
                } else {
                    retry = false;
                }

                if (responseHandler != null && !retry) {
                    //sendFailureMessage只有在不重试的时候才触发
                    responseHandler.sendFailureMessage(wrapper.getUrl(), e, 0, null);
                }
            } finally {
                // The loop ends only when retry is false, so finish is sent once, after success or
                // after the final failure.
                if (responseHandler != null && !retry) {
                    //sendFinishMessage在不重试 或者 重试完成的时触发
                    responseHandler.sendFinishMessage();
                }
            }
        } while (retry);
    }

    /**
     * 使用okhttp、构建、执行请求
     * @throws IOException 异常
     */
    private void executeRequest() throws IOException {

        StringHttpResponseHandler responseHandler = (StringHttpResponseHandler) wrapper.getResponseHandler();
        Request.Builder builder = new Request.Builder();

        //设置请求方式
        HttpRequestWrapper.HttpType httpMethod = wrapper.getHttpType();
        // GET and DELETE carry no body. POST and PUT get one from buildRequestBody.
        switch (httpMethod) {
            case Get:
                builder.get();
                break;
            case Post:
                builder.post(buildRequestBody());
                break;
            case Delete:
                builder.delete();
                break;
            case Put:
                builder.put(buildRequestBody());
                break;
        }

        String url = wrapper.getUrl();
        builder.url(url);

        //设置Headers
        Map<String, String> headers = wrapper.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        //OkHttp请求网络
        Request request = builder.build();

        Response response = null;
        String responseStr = "";
        int code = 0;

        // execute blocks this thread until the response arrives. The whole body is then read into
        // memory as a string.
        response = OkHttpUtils.client.newCall(request).execute();
        if (response != null) {
            code = response.code();
            if (response.body() != null) {
                responseStr = response.body().string();
            }
        }

        // string() has already consumed the body. This close releases it on the path where the
        // body was present.
        if (response != null && response.body() != null) {
            response.body().close();
        }

        // isSuccessful means a code from 200 to 299. Any other code goes to sendFailureMessage
        // with a null exception and the body text. The method then returns normally, so run
        // neither retries nor sends a second failure.
        if (response != null && response.isSuccessful()) {
            if (responseHandler != null) {
                responseHandler.sendSuccessMessage(url, code, responseStr);
            }
        } else {
            if (responseHandler != null) {
                responseHandler.sendFailureMessage(url, null, code, responseStr);
            }
        }
    }

    /**
     * 构建okHttp RequestBody
     * @return RequestBody
     */
    private RequestBody buildRequestBody() {
        // Picks one body kind in priority order: JSON, form params, binary, multipart file upload,
        // string params, and otherwise an empty body. Example: params with both jsonBody and
        // formParams send only the JSON.
        RequestParams params = wrapper.getParams();

        RequestBody requestBody = Util.EMPTY_REQUEST;
        if (params == null) {
            return requestBody;
        }

        //添加上传的body
        if (params.jsonBody != null) {
            requestBody = RequestBody.create(MediaType.parse("application/json"), params.jsonBody);
        } else if (params.formParams != null) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.formParams.entrySet()) {
                formBody.add(param.getKey(), param.getValue());
            }
            requestBody = formBody.build();
        } else if (params.binaryBody != null) {
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), params.binaryBody);
        } else if (!TextUtils.isEmpty(params.filePath)) {
            MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.stringParams.entrySet()) {
                formBody.addFormDataPart(param.getKey(), param.getValue());
            }

            //添加上传的图片
            File file = new File(params.filePath);
            // The file part is always labelled image/jpeg. Its field name is fileKey, or the
            // file's own name when fileKey is empty.
            RequestBody fileBody = createFileRequestBody(MediaType.parse("image/jpeg"), file, wrapper.getResponseHandler());
            if (TextUtils.isEmpty(params.fileKey)) {
                formBody.addFormDataPart(file.getName(), file.getName(), fileBody);
            } else {
                formBody.addFormDataPart(params.fileKey, file.getName(), fileBody);
            }

            requestBody = formBody.build();
        } else if (params.stringParams != null) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.stringParams.entrySet()) {
                formBody.add(param.getKey(), param.getValue());
            }
            requestBody = formBody.build();
        } else {
            requestBody = Util.EMPTY_REQUEST;
        }

        return requestBody;
    }

    /**
     * 构建文件上传的RequestBody
     * @param contentType 媒体类型
     * @param file 文件
     * @param responseHandler 响应回调
     * @return RequestBody
     */
    private static RequestBody createFileRequestBody(final MediaType contentType, final File file, final HttpResponseHandler<?> responseHandler) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The file size is read each time this is called. writeTo uses it as the progress
                // denominator.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source input = null;
                try {
                    long totalSize = contentLength();
                    long sendSize = 0;
                    int process = -1;

                    //将文件转为流
                    input = Okio.source(file);
                    Buffer buffer = new Buffer();

                    //读取下一段字节，发送出去
                    for (long readCount; (readCount = input.read(buffer, 2048)) != -1; ) {
                        // Each pass reads up to 2048 bytes into the buffer and writes exactly the
                        // bytes read.
                        sink.write(buffer, readCount);
                        sendSize += readCount;
                        //sendProgress回调发送的进度数值，0~100
                        if (responseHandler != null) {
                            // Example: 5000 of 20000 bytes sent gives 25. A progress message goes
                            // out only when the percentage changes, not for every 2048-byte chunk.
                            int newProgress = (int)(sendSize * 100f / totalSize);
                            if (newProgress != process) {
                                responseHandler.sendProgressMessage(newProgress, (int)totalSize);
                            }
                            process = newProgress;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    // The source is closed on every path, including when the copy throws.
                    Util.closeQuietly(input);
                }
            }
        };
    }

    /**
     * 判断是否可以使用okHttp
     * @param wrapper 请求设置
     * @return bool类型
     */
    protected static boolean canUseOkHttp(HttpRequestWrapper wrapper) {
        // Rules out a preset HttpEntity, which only the HttpURLConnection path writes. Also rules
        // out any handler that is not a StringHttpResponseHandler, including null, since
        // executeRequest reports the body as a string.
        return (wrapper.getEntity() == null && wrapper.getResponseHandler() instanceof StringHttpResponseHandler);
    }

    /**
     * Same rule as the HttpURLConnection runner: only the first failure may retry, and any type
     * but DONOT_RETRY retries. A retry first sleeps 1.5 seconds on this thread.
     */
    private static boolean shouldRetry(IOException e, int retryCount) {
        boolean retry = false;
        if (HttpManager.isDebug()) {
            Log.e("HttpManager", "retry(), e" + e + ", retryCount:" + retryCount);
        }

        //判断异常，是否需要重试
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
