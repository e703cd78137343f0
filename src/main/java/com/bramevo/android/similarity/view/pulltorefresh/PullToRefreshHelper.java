package com.bramevo.android.similarity.view.pulltorefresh;

/**
 * App-wide settings of the pull-to-refresh views, set once at start: the header and footer texts
 * and the LoadingLayout class the headers are made of.
 */
public class PullToRefreshHelper {

    static int pullLabel;
    static int releaseLabel;
    static int refreshingLabel;
    static int loadMoreLabel;
    static int noMoreLabel;

    static String loadingLayoutClassName;

    public static void setLoadingTexts(int pullLabel, int releaseLabel, int refreshingLabel,
            int loadMoreLabel, int noMoreLabel) {
        PullToRefreshHelper.pullLabel = pullLabel;
        PullToRefreshHelper.releaseLabel = releaseLabel;
        PullToRefreshHelper.refreshingLabel = refreshingLabel;
        PullToRefreshHelper.loadMoreLabel = loadMoreLabel;
        PullToRefreshHelper.noMoreLabel = noMoreLabel;
    }

    /**
     * The class must extend LoadingLayout and have a (Context, Mode, Orientation, TypedArray)
     * constructor; every header is created from it by reflection.
     */
    public static void setLoadingLayoutClassName(String className) {
        loadingLayoutClassName = className;
    }
}
