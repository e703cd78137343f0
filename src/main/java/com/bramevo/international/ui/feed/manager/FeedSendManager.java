package com.bramevo.international.ui.feed.manager;

import android.os.Build;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.db.NewFeedDao;
import com.bramevo.international.db.model.NewFeedModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.find.observer.FeedJumpObserver;
import com.bramevo.international.ui.find.observer.NewFeedSynObserver;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Publishes the posts written on this device. Photos (or a video and its cover) are uploaded
 * first, with the upload token the server hands out, then the post goes to the server with their
 * addresses. Until then the post waits in NewFeedDao and in the feed's send list; a failed post
 * stays there to be sent again.
 *
 * Observers: NewFeedSynObserver hears type 0 when a post starts, 1 when it fails and 2 with the
 * published post; FeedJumpObserver hears type 3 (show the feed's top) when the sender asks for it.
 */
public class FeedSendManager {

    private static FeedSendManager instance;

    private final List<NewFeedModel> sendingFeeds = new ArrayList<NewFeedModel>();
    /** The user whose stored posts are in sendingFeeds. */
    private long loadedUid = -1;

    public static synchronized FeedSendManager getInstance() {
        if (instance == null) {
            instance = new FeedSendManager();
        }
        return instance;
    }

    /** The logged-in user's posts not yet published, oldest first. */
    public List<NewFeedModel> getSendingFeeds() {
        long uid = loginUid();
        if (uid != loadedUid) {
            sendingFeeds.clear();
            // Stored posts are not being sent now (the app was closed meanwhile): they can be sent again.
            for (NewFeedModel feed : NewFeedDao.getInstance().getFeeds(uid)) {
                feed.setState(NewFeedModel.STATE_FAILED);
                sendingFeeds.add(feed);
            }
            loadedUid = uid;
        }
        return sendingFeeds;
    }

    /**
     * Sends a stored post. showFeed asks the feed tab to show its top, where the post will
     * appear.
     */
    public void send(NewFeedModel feed, boolean showFeed) {
        List<NewFeedModel> feeds = getSendingFeeds();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (feeds.get(i).getId() == feed.getId()) {
                feeds.remove(i);
            }
        }
        feeds.add(feed);
        feed.setState(NewFeedModel.STATE_SENDING);
        NewFeedDao.getInstance().updateState(feed);
        NewFeedSynObserver.getInstance().notifyFeedJump(null, 0);
        if (showFeed) {
            FeedJumpObserver.getInstance().notifyFeedJump(null, 3);
        }

        List<String> files = new ArrayList<String>();
        if (feed.isVideo == 1) {
            // The cover first, then the video.
            files.add(feed.localPath);
            files.add(feed.localVideoPath);
            CommonHttpUtils.getVideosQiniuToken(AppInfo.getAppContext(), tokenResponse(feed, files));
        } else if (feed.is_url != 1 && !StringDealwith.isNullOrEmpty(feed.getPics())) {
            for (String path : feed.getPics().split(";")) {
                if (path.length() > 0) {
                    files.add(path);
                }
            }
            CommonHttpUtils.getTicktocksQiniuToken(AppInfo.getAppContext(), tokenResponse(feed, files));
        } else {
            publish(feed, new ArrayList<String>());
        }
    }

    private BluedUIHttpResponse tokenResponse(final NewFeedModel feed, final List<String> files) {
        return new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {
            boolean failed = true;

            @Override
            protected void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> entity) {
                if (entity.hasData() && entity.extra != null && entity.extra.upload != null) {
                    failed = false;
                    upload(feed, files, new ArrayList<String>(), entity.extra.upload, entity.data.get(0));
                }
            }

            @Override
            protected void onUIFinish() {
                if (failed) {
                    onSendFailed(feed);
                }
            }
        };
    }

    /** Uploads the files one after the other, collecting their addresses, then publishes. */
    private void upload(final NewFeedModel feed, final List<String> files, final List<String> urls,
                        final QiniuUploadExtra.Upload host, final BluedAlbum album) {
        if (urls.size() == files.size()) {
            publish(feed, urls);
            return;
        }
        CommonMethod.uploadToQiniu(host.host, host.backup, host.ip, files.get(urls.size()), album, new CommonMethod.QiNiuListener() {
            @Override
            public void onProgress(String key, double percent) {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess(String url, String key) {
                urls.add(url);
                upload(feed, files, urls, host, album);
            }

            @Override
            public void onFailure(String path) {
                onSendFailed(feed);
            }
        });
    }

    /** urls: the uploaded photos, or the cover and the video of a video post. */
    private void publish(final NewFeedModel feed, List<String> urls) {
        String[] pics;
        String[] videos = new String[0];
        if (feed.isVideo == 1) {
            pics = new String[]{urls.get(0)};
            videos = new String[]{urls.get(1)};
        } else {
            pics = urls.toArray(new String[0]);
        }
        // Sizes are those of the local pictures (the video's cover), comma separated.
        StringBuilder width = new StringBuilder();
        StringBuilder height = new StringBuilder();
        if (pics.length > 0) {
            String[] paths = feed.isVideo == 1 ? new String[]{feed.localPath} : feed.getPics().split(";");
            for (String path : paths) {
                if (path.length() > 0) {
                    String[] size = ImageUtils.getImageSizeStrings(path);
                    width.append(width.length() > 0 ? "," : "").append(size[0]);
                    height.append(height.length() > 0 ? "," : "").append(size[1]);
                }
            }
        }
        String gmt = Integer.toBinaryString(Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
        CommonHttpUtils.publishTicktock(AppInfo.getAppContext(), new BluedUIHttpResponse<BluedEntityA<BluedIngSelfFeed>>() {
            boolean failed = true;

            @Override
            protected void onUIUpdate(BluedEntityA<BluedIngSelfFeed> entity) {
                failed = false;
                NewFeedDao.getInstance().delete(feed);
                sendingFeeds.remove(feed);
                NewFeedSynObserver.getInstance().notifyFeedJump(entity.getSingleData(), 2);
            }

            @Override
            protected void onUIFinish() {
                if (failed) {
                    onSendFailed(feed);
                }
            }
        }, String.valueOf(feed.getLoadName()), feed.getContent(), feed.getLng(), feed.getLat(), "android", Build.MODEL,
                gmt, pics, videos, width.toString(), height.toString(), feed.is_url, feed.getExtras(),
                feed.location_lat, feed.location_lot, feed.location);
    }

    private void onSendFailed(NewFeedModel feed) {
        feed.setState(NewFeedModel.STATE_FAILED);
        NewFeedDao.getInstance().updateState(feed);
        AppMethods.showToast(R.string.feed_send_failed);
        NewFeedSynObserver.getInstance().notifyFeedJump(null, 1);
    }

    private static long loginUid() {
        return StringDealwith.parseLongOrDefault(UserInfo.getInstance().getLoginResult().getUid(), 0L);
    }
}
