/*
 * Serializable holder for one anchor's profile and live statistics, filled through public fields.
 * The constructors set only identity fields; everything else keeps Java defaults until assigned.
 */
package com.bramevo.international.ui.live.model;

import com.bramevo.android.chat.data.BadgeData;
import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;
import java.util.List;

/**
 * 直播主播信息
 */
@NotProguard
public class LiveAnchorModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sets only uid, avatar, name and vbadge; bluedBadgeImage and badgeDataList stay null and the
     * numeric fields stay 0.
     */
    public LiveAnchorModel(String uid, String avatar, String name, String vbadge) {
        this.uid = uid;
        this.avatar = avatar;
        this.name = name;
        this.vbadge = vbadge;
    }

    /**
     * Same as the four-argument constructor, plus bluedBadgeImage.
     */
    public LiveAnchorModel(String uid, String avatar, String name, String vbadge, String bluedBadgeImage) {
        this.uid = uid;
        this.avatar = avatar;
        this.name = name;
        this.vbadge = vbadge;
        this.bluedBadgeImage = bluedBadgeImage;
    }

    public String uid;
    public String avatar;
    public String name;
    public String vbadge;
    public String bluedBadgeImage;  //勋章地址
    public List<BadgeData> badgeDataList;//勋章数组

    public long topCardCount; //头像框数目
    public String topCardUrl; //头像框地址
    public int screen_pattern; // 横屏模式类型
    public double beansCount; //巴币总数
    public long rank; // 主播排名
    public double beans_current_count; //live每场的巴币
    public String live_play; //语音在线房播放地址
}
