/*
 * Maps a request priority to one of three shared executors from the ExecutorFactory singleton, so
 * foreground, normal and background requests go to separate pools.
 */
package com.bramevo.android.core.net.http;

import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.pool.ExecutorFactory;

import java.util.concurrent.ExecutorService;

public class HttpClientFactory {

    /**
     * 获取线程池
     * @param type 类型
     * @return 线程池
     */
    public static ExecutorService getExecutor(HttpRequestWrapper.HttpPriority type) {
        ExecutorService executor = null;
        // A null priority throws NullPointerException here, and a constant not listed below leaves
        // the result null.
        switch (type) {
            case Foreground:
                executor = ExecutorFactory.getInstance().getForegroundExecutor();
                break;
            case Normal:
                executor = ExecutorFactory.getInstance().getNormalExecutor();
                break;
            case Background:
                executor = ExecutorFactory.getInstance().getBackgroundExecutor();
                break;
        }
        return executor;
    }

}
