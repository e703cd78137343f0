package com.bramevo.android.similarity.http;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.FileCache;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A backend reply handler for screens. The JSON body is parsed with Gson into T, the type argument
 * the handler is declared with (raw handlers get BluedEntityA with untyped items). The onUI*
 * callbacks run on the UI thread, and only while the request host (if any) is active. Errors go
 * to onHandleError first, then to the standard toast unless it returns true.
 *
 * With a cache key, each good reply is kept, and refresh() shows the kept one through onUICache.
 */
public class BluedUIHttpResponse<T extends BluedEntity> extends StringHttpResponseHandler {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final String cacheKey;
    private volatile IRequestHost requestHost;

    public BluedUIHttpResponse() {
        this(null, null);
    }

    public BluedUIHttpResponse(IRequestHost requestHost) {
        this(null, requestHost);
    }

    public BluedUIHttpResponse(String cacheKey, IRequestHost requestHost) {
        this.cacheKey = cacheKey;
        this.requestHost = requestHost;
    }

    /**
     * For a handler built before its screen's host existed.
     */
    public void setRequestHost(IRequestHost requestHost) {
        this.requestHost = requestHost;
    }

    protected void onUIStart() {
    }

    protected void onUIUpdate(T entity) {
    }

    protected void onUICache(T entity) {
    }

    protected void onUIFinish() {
    }

    /**
     * errorCode is the backend's code (the HTTP status when the body has none). Return true when
     * the error is handled here and no toast should show. Runs on the UI thread.
     */
    public boolean onHandleError(int errorCode, String message, String content) {
        return false;
    }

    @Override
    public void onStart() {
        postToUI(new Runnable() {
            @Override
            public void run() {
                onUIStart();
            }
        });
    }

    @Override
    public void onSuccess(String content) {
        final T entity = parseData(content);
        if (entity == null) {
            onFailure(null, 200, content);
            return;
        }
        if (cacheKey != null) {
            FileCache.put(cacheKey, content);
        }
        postToUI(new Runnable() {
            @Override
            public void run() {
                onUIUpdate(entity);
            }
        });
    }

    @Override
    public void onFailure(final Throwable error, final int statusCode, final String content) {
        final Pair<Integer, String> codeAndMessage = BluedHttpUtils.parseError(statusCode, content);
        // On the UI thread, in order between onUIStart and onUIFinish: screens clear an error flag
        // in onUIStart, set it in onHandleError and read it in onUIFinish.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                IRequestHost host = requestHost;
                boolean handled = (host == null || host.isActive())
                        && onHandleError(codeAndMessage.first, codeAndMessage.second, content);
                if (!handled) {
                    // Shown now, so it comes before what onUIFinish shows.
                    AppMethods.showToast(BluedHttpUtils.errorText(statusCode, content));
                }
            }
        });
    }

    @Override
    public void onFinish() {
        postToUI(new Runnable() {
            @Override
            public void run() {
                onUIFinish();
            }
        });
    }

    /**
     * Shows the reply kept under the cache key, if there is one.
     */
    public void refresh() {
        String cached = cacheKey == null ? null : FileCache.readCache(cacheKey);
        if (TextUtils.isEmpty(cached)) {
            return;
        }
        final T entity = parseData(cached);
        if (entity != null) {
            postToUI(new Runnable() {
                @Override
                public void run() {
                    onUICache(entity);
                }
            });
        }
    }

    /**
     * The body as T, or null when it is not such JSON.
     */
    protected T parseData(String content) {
        try {
            return new Gson().fromJson(content, entityType());
        } catch (Exception e) {
            return null;
        }
    }

    private Type entityType() {
        for (Class<?> c = getClass(); c != BluedUIHttpResponse.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == BluedUIHttpResponse.class) {
                Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (type instanceof Class || type instanceof ParameterizedType) {
                    return type;
                }
            }
        }
        return BluedEntityA.class;
    }

    private void postToUI(final Runnable callback) {
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                IRequestHost host = requestHost;
                if (host == null || host.isActive()) {
                    callback.run();
                }
            }
        });
    }
}
