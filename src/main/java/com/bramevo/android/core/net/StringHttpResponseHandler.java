package com.bramevo.android.core.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body as UTF-8 text.
 */
public class StringHttpResponseHandler extends HttpResponseHandler<String> {

    public StringHttpResponseHandler() {
    }

    public StringHttpResponseHandler(boolean callbackOnUIThread) {
        super(callbackOnUIThread);
    }

    @Override
    protected String readContent(HttpEntity entity) throws IOException {
        // The error stream of a failed request can be missing.
        if (entity == null || entity.getContent() == null) {
            return null;
        }
        return EntityUtils.toString(entity, "UTF-8");
    }
}
