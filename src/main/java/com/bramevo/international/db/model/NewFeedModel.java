package com.bramevo.international.db.model;

/**
 * A post written on this device and not yet published: what NewsFeedPostFragment collected, kept
 * in NewFeedDao until FeedSendManager has sent it.
 */
public class NewFeedModel {

    /** Sending (or waiting to be sent). */
    public static final int STATE_SENDING = 1;
    /** The upload or the publishing failed; it can be sent again. */
    public static final int STATE_FAILED = 2;

    public String location;
    public String location_lat;
    public String location_lot;
    public String videoPath;
    public String localVideoPath;
    /** The picture shown for the post while it is sent (first photo or video cover). */
    public String localPath;
    public int isVideo;
    public int is_url;

    private long id;
    private long loadName;
    private String content;
    private String lat;
    private String lng;
    private int state;
    private long time;
    private int size;
    private String extras;
    private String pics;

    /** The row id given by NewFeedDao.insert. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The uid of the user who wrote it. */
    public long getLoadName() {
        return loadName;
    }

    public void setLoadName(long loadName) {
        this.loadName = loadName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Number of photos (1 for a link). */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** The link card's JSON {title, description, domain, thumb[]}. */
    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /** Local photo paths, each followed by ';'. */
    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }
}
