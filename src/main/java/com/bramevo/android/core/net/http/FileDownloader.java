package com.bramevo.android.core.net.http;

import com.bramevo.android.core.net.FileHttpResponseHandler;
import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.IRequestHost;

/**
 * Downloads a URL into a file.
 */
public class FileDownloader {

    /**
     * handler may be null when nobody waits for the file.
     */
    public static void download(String url, String savePath, FileHttpResponseHandler handler, IRequestHost requestHost) {
        if (handler == null) {
            handler = new FileHttpResponseHandler();
        }
        handler.setSavePath(savePath);
        HttpManager.get(url, handler, requestHost).execute();
    }
}
