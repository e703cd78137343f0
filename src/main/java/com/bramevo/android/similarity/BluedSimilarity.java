package com.bramevo.android.similarity;

import com.bramevo.android.similarity_operation_provider.OpenPageOperProvider;

/**
 * Entry point of the shared code into the app: the page router that in-app links use.
 */
public class BluedSimilarity {

    private static PageRouter pageRouter;

    public static synchronized PageRouter getPageRouter() {
        if (pageRouter == null) {
            pageRouter = new PageRouter(new OpenPageOperProvider());
        }
        return pageRouter;
    }
}
