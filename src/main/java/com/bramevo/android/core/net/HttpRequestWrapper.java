package com.bramevo.android.core.net;

import android.content.Context;

import com.bramevo.android.core.net.http.HttpUrlConnectionUtils;
import com.bramevo.android.core.net.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;

/**
 * One request being built: HttpManager creates it, the caller chains headers, body or params, and
 * execute() hands it to the transport's worker pool.
 */
public class HttpRequestWrapper {

    public enum HttpType {
        Get, Post, Delete, Put
    }

    public enum HttpPriority {
        Foreground, Normal, Background
    }

    private final String url;
    private final HttpType httpType;
    private final HttpResponseHandler responseHandler;
    private final IRequestHost requestHost;
    private final HttpPriority priority;
    private Map<String, String> headers;
    private HttpEntity entity;
    private RequestParams params;
    private boolean gzip;
    private boolean httpDnsEnabled;
    private Future<?> future;

    HttpRequestWrapper(String url, HttpType httpType, HttpResponseHandler responseHandler, IRequestHost requestHost, HttpPriority priority) {
        this.url = url;
        this.httpType = httpType;
        this.responseHandler = responseHandler;
        this.requestHost = requestHost;
        this.priority = priority;
        if (responseHandler != null) {
            responseHandler.setRequestWrapper(this);
        }
    }

    public HttpRequestWrapper setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequestWrapper setEntity(HttpEntity entity) {
        this.entity = entity;
        return this;
    }

    /**
     * Sent as the query string for GET and DELETE, as a form body otherwise. Values are turned
     * into strings.
     */
    public HttpRequestWrapper setParams(Map<String, ?> params) {
        if (params != null) {
            Map<String, String> stringParams = new HashMap<>();
            for (Map.Entry<String, ?> param : params.entrySet()) {
                stringParams.put(param.getKey(), String.valueOf(param.getValue()));
            }
            getOrCreateParams().stringParams = stringParams;
        }
        return this;
    }

    /**
     * Raw bytes as the body.
     */
    public HttpRequestWrapper setData(byte[] data) {
        getOrCreateParams().binaryBody = data;
        return this;
    }

    /**
     * Gzip-compresses the raw body set with setData, and says so in Content-Encoding.
     */
    public HttpRequestWrapper setGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    RequestParams getOrCreateParams() {
        if (params == null) {
            params = new RequestParams();
        }
        return params;
    }

    public HttpRequestWrapper execute() {
        if (gzip && params != null && params.binaryBody != null) {
            params.binaryBody = gzip(params.binaryBody);
            headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            headers.put("Content-Encoding", "gzip");
        }
        HttpUrlConnectionUtils.submitRequest(this);
        return this;
    }

    /**
     * Stops the request if it has not finished; its handler then gets no result.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * The URL with the params appended as a query string for GET and DELETE.
     */
    public String getUrl() {
        if (params == null || params.stringParams == null || params.stringParams.isEmpty()
                || (httpType != HttpType.Get && httpType != HttpType.Delete)) {
            return url;
        }
        StringBuilder query = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.stringParams.entrySet()) {
                query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public HttpType getHttpType() {
        return httpType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpPriority getPriority() {
        return priority;
    }

    /**
     * Requests are used only through HttpManager's global switch here, never per request.
     */
    public boolean isUseOkHttp() {
        return false;
    }

    /**
     * Requests here are not tied to a Context.
     */
    public Context getContext() {
        return null;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * The body's own type is used: every entity built here carries its content type.
     */
    public String getContentType() {
        return null;
    }

    public HttpResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public IRequestHost getRequestHost() {
        return requestHost;
    }

    public boolean isHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public void setHttpDnsEnabled(boolean httpDnsEnabled) {
        this.httpDnsEnabled = httpDnsEnabled;
    }

    private static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(data);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
    }
}
