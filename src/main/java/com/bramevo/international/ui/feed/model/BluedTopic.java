package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class BluedTopic implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * did	string	话题ID
     * name	string	话题名字
     * avatar	string	话题头像
     * description	string	描述信息
     * timestamp	string	发布的时间戳
     * ticktocks_total	string	Blue时间数目
     * comments_total	string	评论数目
     * visited_total	string	浏览数目
     * color	string	颜色
     * is_locked	string	如果为N则表明可见，C表明不可见
     * creator	int	创建者
     */
    public String did;
    public String name;
    /**
     * N means visible and C means not visible. The notes cover no other values.
     */
    public String is_locked;
    public String description;
    public String timestamp;

    public String avatar;
    public String color;
    public String creator;
    public String liked_total;
    public String join_total;
    public String ticktocks_total;
    public String comments_total;
    public String visited_total;

    /**
     * An int here but a String in BluedTopicDetails, so the two types do not share this field's
     * type.
     */
    public int is_new; //是否是最新话题

    /**
     * Holds BluedIngSelfFeed items, unlike BluedTopicDetails.
     */
    public List<BluedIngSelfFeed> tt;

}
