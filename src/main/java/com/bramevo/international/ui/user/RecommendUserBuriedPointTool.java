/*
 * Sends tracking events for the recommended-user lists through a lazily created shared instance. A
 * caller picks one of the REC_ event strings and passes it as ext to sendRecommendPoint. That
 * method forwards ext under the fixed type "rec" to CommonHttpUtils.trackRegEvent and ignores the
 * reply body.
 */
package com.bramevo.international.ui.user;

import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.international.http.CommonHttpUtils;

public class RecommendUserBuriedPointTool {
    private static RecommendUserBuriedPointTool instance = null;
    private String tag = RecommendUserBuriedPointTool.class.getSimpleName();

    /** Event names of the recommended-user lists: what was tapped (avatar, follow, unfollow, video) in
     * which list (VM view more, REG registration, NB nearby, TL timeline, MFF my follows). */
    public final String REC_ICON_VM = "rec_icon_vm";
    /**
     * These constants are instance fields, not static ones, so callers reach them through
     * getInstance(). Each name joins an action with a list suffix, for example REC_FOLLOW_NB for a
     * follow tap in the nearby list.
     */
    public final String REC_ICON_REG = "rec_icon_reg";
    public final String REC_ICON_NB = "rec_icon_nb";
    public final String REC_ICON_TL = "rec_icon_tl";
    public final String REC_ICON_MFF = "rec_icon_mff";
    public final String REC_FOLLOW_VM = "rec_follow_vm";
    public final String REC_FOLLOW_REG = "rec_follow_reg";
    public final String REC_FOLLOW_NB = "rec_follow_nb";
    public final String REC_FOLLOW_TL = "rec_follow_tl";
    public final String REC_FOLLOW_MFF = "rec_follow_mff";
    public final String REC_FOLLOWING_VM = "rec_following_vm";
    public final String REC_FOLLOWING_REG = "rec_following_reg";
    public final String REC_FOLLOWING_NB = "rec_following_nb";
    public final String REC_FOLLOWING_TL = "rec_following_tl";
    public final String REC_FOLLOWING_MFF = "rec_following_mff";
    public final String REC_VIDEO_VM = "rec_video_vm";
    public final String REC_VIDEO_REG = "rec_video_reg";
    public final String REC_VIDEO_NB = "rec_video_nb";
    public final String REC_VIDEO_TL = "rec_video_tl";
    public final String REC_VIDEO_MFF = "rec_video_mff";

    /**
     * The instance is created on the first call, and every later call returns that same object.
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
        // The handler only routes a success reply to an empty handleResult, so this is
        // fire-and-forget.
        StringHttpResponseHandler handler = new StringHttpResponseHandler() {
            @Override
            public void onSuccess(String res) {
                handleResult(res);
            }

            public void handleResult(String res) {
            }
        };
        // The call matches BuriedPointTool.sendBuriedPoint("rec", ext), with ext forwarded
        // unchanged.
        CommonHttpUtils.trackRegEvent(handler, "rec", ext);
    }
}
