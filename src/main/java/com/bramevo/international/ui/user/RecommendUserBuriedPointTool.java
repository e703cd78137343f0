package com.bramevo.international.ui.user;

import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.international.http.CommonHttpUtils;

public class RecommendUserBuriedPointTool {
    private static RecommendUserBuriedPointTool instance = null;
    private String tag = RecommendUserBuriedPointTool.class.getSimpleName();

    /**
     * Lazily creates the shared instance on the first call; every later call returns that same
     * object.
     */
    public static RecommendUserBuriedPointTool getInstance() {
        if (instance == null) {
            instance = new RecommendUserBuriedPointTool();
        }
        return instance;
    }

    /**
     * 发送 rec 类型的埋点
     */
    public void sendRecommendPoint(String ext) {
        StringHttpResponseHandler handler = new StringHttpResponseHandler() {
            @Override
            public void onSuccess(Object res) {
                handleResult((String) res);
            }

            public void handleResult(String res) {
            }
        };
        // Same tracking call as BuriedPointTool, with the type fixed to "rec" and ext passed as
        // given.
        CommonHttpUtils.trackRegEvent(handler, "rec", ext);
    }
}
