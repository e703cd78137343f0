/*
 * Dispatches requests to an executor and performs the blocking HttpURLConnection exchange that
 * HttpUrlConnectionUrlRequest drives. submitRequest picks the pool by priority and chooses the
 * OkHttp or HttpURLConnection runner. It then stores the Future on the wrapper and records it per
 * Context. executeHttpUrlConnection loops over connections: it may rewrite the URL through HttpDns
 * with a Host header, configures the connection, writes any body and follows at most one 301/302.
 * On error codes it falls back from HttpDns to the plain host. The result is adapted into an
 * Apache BasicHttpResponse whose entity streams the connection's body.
 */
package com.bramevo.android.core.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.utils.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HttpUrlConnectionUtils {

    /**
     * Futures grouped by the Context that issued them. Contexts are weak keys and Futures are held
     * through WeakReference, so this map alone keeps neither alive.
     */
    private static final Map<Context, List<WeakReference<Future<?>>>> futuresByContext = new WeakHashMap<>();

    /**
     * 提交请求
     * @param wrapper 请求
     */
    public static void submitRequest(HttpRequestWrapper wrapper) {
        if (wrapper == null) {
            return;
        }

        //选择线程池
        ExecutorService executor = HttpClientFactory.getExecutor(wrapper.getPriority());

        //选择使用okhttp 或者使用httpUrlConnection
        Future<?> future = null;
        // OkHttp is used when it is enabled globally or for this request, but only if canUseOkHttp
        // accepts the wrapper. Otherwise the HttpURLConnection runner is used.
        if ((HttpManager.isOkHttpEnabled() || wrapper.isUseOkHttp()) && OkHttpUrlRequest.canUseOkHttp(wrapper)) {
            OkHttpUrlRequest okHttpUrlRequest = new OkHttpUrlRequest(wrapper);
            future = executor.submit(okHttpUrlRequest);
        } else {
            HttpUrlConnectionUrlRequest httpUrlConnectionUrlRequest = new HttpUrlConnectionUrlRequest(wrapper);
            future = executor.submit(httpUrlConnectionUrlRequest);
        }

        //获取请求网络的context，绑定请求的future
        Context context = wrapper.getContext();
        // The Future is stored on the wrapper even when the request has no Context.
        wrapper.setFuture(future);

        if (context != null && future != null) {
            // The list is created on the first request for a Context. Later requests for the same
            // Context append to it.
            List<WeakReference<Future<?>>> requestList = futuresByContext.get(context);
            if (requestList == null) {
                requestList = new LinkedList<>();
                futuresByContext.put(context, requestList);
            }

            requestList.add(new WeakReference<>(future));
        }
    }

    /**
     * 执行同步的请求
     * @param wrapper 请求
     */
    public static void executeSync(HttpRequestWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        // Runs the HttpURLConnection runner on the calling thread, ignoring priority and the
        // OkHttp choice. All handler messages and any retry sleep happen on this thread.
        HttpUrlConnectionUrlRequest urlRequest = new HttpUrlConnectionUrlRequest(wrapper);
        urlRequest.run();
    }

    /**
     * Returns the first usable response, or throws IOException on connection failure, on a -1 code
     * or while writing the body. Each loop pass opens one connection; the loop repeats after a
     * followed redirect or after falling back from HttpDns.
     */
    static HttpResponse executeHttpUrlConnection(String url, HttpRequestWrapper.HttpType type,
                                                 Map<String, String> headers, HttpRequestWrapper wrapper) throws IOException {

        String httpDnsUrl = url;
        Map<String, String> newHeaders = headers;
        int redirectCount = 0;

        while (true) {
            // Headers are reset from the caller's map on each pass, so a Host header added for
            // HttpDns does not carry over after a fallback or redirect.
            newHeaders = headers;
            boolean isHttpDnsEnable = false;
            HttpDnsUtils.HttpDnsResult httpDnsResult = null;
            URL httpDnsURL = null;
            if (wrapper != null && wrapper.isHttpDnsEnabled()) {
                //httpDns转换url，并将Host头设置为域名
                httpDnsResult = HttpDnsUtils.resolve(httpDnsUrl);
                if (httpDnsResult != null) {
                    httpDnsURL = new URL(httpDnsResult.ipUrl);

                    // Copies the map before adding Host, so the caller's header map is left
                    // unchanged.
                    newHeaders = newHeaders == null ? new HashMap<String, String>() : new HashMap<>(newHeaders);
                    newHeaders.put("Host", httpDnsResult.host);

                    if (HttpManager.isDebug()) {
                        Log.d("HttpManager", "HttpDns Enable:" + httpDnsResult);
                    }
                    isHttpDnsEnable = true;
                }
            }

            URL httpUrl = null;
            if (httpDnsURL != null) {
                httpUrl = httpDnsURL;
            } else {
                httpUrl = new URL(httpDnsUrl);
            }

            HttpURLConnection connection = openConnection(httpUrl);

            if (HttpManager.isDebug()) {
                Log.d("HttpManager", "useHttpDns:" + isHttpDnsEnable + ", connection:" + connection + ", httpDnsResult:" + httpDnsResult);
            }

            //使用HttpDns解析的ip请求https时，证书校验仍使用原域名
            if (isHttpDnsEnable && connection instanceof HttpsURLConnection && httpDnsResult != null) {
                // The connection targets an IP, so over HTTPS the certificate is checked against
                // the original host name from the HttpDns result instead of the hostname passed to
                // verify.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                final String hostName = httpDnsResult.host;
                if (HttpManager.isDebug()) {
                    Log.d("HttpManager", "set https hostnameVerifier, hostName:" + hostName);
                }
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                    }
                });
            }

            // A Content-Type set later by writeRequestBody replaces any value added here.
            if (newHeaders != null && newHeaders.size() > 0) {
                for (Map.Entry<String, String> header : newHeaders.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Must follow the header loop: writing a PUT or POST body opens the output stream,
            // after which request properties can no longer be changed.
            configureMethod(connection, type, wrapper);

            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                if (HttpManager.isDebug()) {
                    Log.d("HttpManager", "connection exception:" + e);
                }
                // The code is read a second time. If that also throws, the IOException leaves this
                // method and reaches the runner's retry logic.
                responseCode = connection.getResponseCode();
            }

            //发生301 或者302跳转的时候，再请求一次
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirctLocation = connection.getHeaderField("Location");
                if (HttpManager.isDebug()) {
                    Log.e("HttpManager", "redirect url, responseCode:" + responseCode + ", redirctLocation:" + redirctLocation);
                }

                // Location becomes the URL for the next pass, which goes through HttpDns again if
                // it is still enabled.
                httpDnsUrl = redirctLocation;
                // Example: a first 302 sets redirectCount to 1 and loops. A second 301/302 raises
                // it to 2, so it is not followed and is handled by the checks below.
                redirectCount++;

                if (redirectCount < 2) {
                    connection.disconnect();
                    continue;
                }
            }

            //httpDns已经解析的url，若返回码不小于300，就切换成url中域名连接，并告知已经切换
            if (responseCode < 300 || !isHttpDnsEnable || !HttpManager.isHttpDnsRetryEnabled()) {
                // A response is returned when the code is below 300, when this pass did not use
                // HttpDns, or when HttpDns retry is off. Only an error code from an HttpDns
                // connection with retry on falls through to the fallback. A -1 code is below 300,
                // so it reaches this throw.
                if (responseCode == -1) {
                    if (HttpManager.isDebug()) {
                        Log.e("HttpManager", "responseCode is -1, Could not retrieve response code from HttpUrlConnection");
                    }
                    throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                }

                // The status line is labelled HTTP/1.1 whatever protocol the connection used.
                ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
                BasicStatusLine status = new BasicStatusLine(protocolVersion, connection.getResponseCode(), connection.getResponseMessage());
                BasicHttpResponse response = new BasicHttpResponse(status);
                response.setEntity(readResponseEntity(connection));

                // HttpURLConnection lists the status line under a null key, which is skipped. Only
                // the first value of each multi-value header is copied.
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                        response.addHeader(h);
                    }
                }

                return response;
            }

            if (HttpManager.isDebug()) {
                Log.d("HttpManager", "responseCode:" + responseCode + ", useHttpDns:" + isHttpDnsEnable);
            }
            connection.disconnect();
            // Disables HttpDns on the shared wrapper, so the next pass connects to the original
            // host. HttpUrlConnectionUrlRequest will then not take its HttpDns retry path.
            wrapper.setHttpDnsEnabled(false);
        }
    }


    /**
     * Each connection gets 30-second connect and read timeouts, no cache and input enabled.
     */
    private static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }


    /**
     * GET and DELETE send no body. PUT and POST write one through writeRequestBody.
     */
    private static void configureMethod(HttpURLConnection connection, HttpRequestWrapper.HttpType type, HttpRequestWrapper wrapper) throws IOException {
        switch (type) {
            case Get:
                connection.setRequestMethod("GET");
                return;
            case Delete:
                connection.setRequestMethod("DELETE");
                return;
            case Put:
                connection.setRequestMethod("PUT");
                writeRequestBody(connection, wrapper);
                return;
            case Post:
                connection.setRequestMethod("POST");
                writeRequestBody(connection, wrapper);
                return;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }
    /**
     * A preset entity wins over params, and params build an entity with the response handler. A
     * non-empty content type on the wrapper overrides the entity's own. The body is written before
     * the response code is read.
     */
    private static void writeRequestBody(HttpURLConnection connection, HttpRequestWrapper wrapper) throws IOException {
        if (wrapper == null) {
            return;
        }

        HttpEntity entity = wrapper.getEntity();
        if (entity == null && wrapper.getParams() != null) {
            entity = wrapper.getParams().createEntity(wrapper.getResponseHandler());
        }

        if (entity != null) {
            connection.setDoOutput(true);
            String contentType = wrapper.getContentType();
            if(!TextUtils.isEmpty(contentType)){
                connection.setRequestProperty("Content-Type", contentType);
            } else {
                Header h = entity.getContentType();
                if (h != null) {
                    connection.setRequestProperty(h.getName(), h.getValue());
                }
            }

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            entity.writeTo(dos);
            dos.close();
        }
    }
    /**
     * An error status makes getInputStream throw, so the error stream is used instead. The body is
     * not read here; the entity wraps the live stream.
     */
    private static HttpEntity readResponseEntity(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;

        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

}
