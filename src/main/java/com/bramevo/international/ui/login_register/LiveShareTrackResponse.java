/*
 * Callback for a tracking request whose two handlers only write a log line under owner's tag; no
 * response data is read.
 */
package com.bramevo.international.ui.login_register;

import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.utils.LogUtils;

// Logs the result of a live share tracking request.
class LiveShareTrackResponse extends BluedUIHttpResponse {
    /**
     * Must be assigned before any response arrives, since both handlers dereference it.
     */
    TrackEventTool owner;

    @Override
    protected void onUIUpdate(BluedEntity bluedEntity) {
        LogUtils.infoTagged(owner.tag, "直播分享埋点成功");
    }

    @Override
    public boolean onHandleError(int code, String message, String response) {
        LogUtils.infoTagged(owner.tag, "直播分享埋点失败，可能是测试环境");

        return true;
    }
}
