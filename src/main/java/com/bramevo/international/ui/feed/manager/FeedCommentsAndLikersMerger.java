/*
 * Tracks the comments of one feed for a two-tab view and tells a listener when a tab starts
 * loading and when it has nothing more to load. Comments are paged from the server 20 at a time.
 * selectTab and refresh2 reset the page counter and dispatch a request, and loadMore2 asks for the
 * next page. One shared response object merges each result into the comments list and the stored
 * feed. Tab 1 sends no request. The response always updates comments and reports for tab 0, and a
 * 404 error closes the hosting activity.
 */
package com.bramevo.international.ui.feed.manager;

import android.app.Activity;
import android.util.Log;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeedCommentsAndLikersMerger {

    private BaseFragment fragment;
    private IRequestHost host;
    private BluedUIHttpResponse response;
    private String feedId;
    private List<FeedComment> comments;
    private List<BluedRecommendUsers> likers;
    private BluedIngSelfFeed feed;
    /**
     * Holds the raw time zone offset in seconds, written in binary. At UTC+8 the offset of
     * 28800000 ms becomes 28800 s, which is sent as "111000010000000". West of UTC the negative
     * value gives a 32-digit two's-complement string.
     */
    private String timeZoneCode;
    private FeedDataListener listener;
    private int tab = 0;
    /**
     * Holds the next comment page to request, starting at 1. refresh2 resets it and each handled
     * response advances it.
     */
    private int commentPage = 1;
    private int likersPage = 1;


    public FeedCommentsAndLikersMerger(IRequestHost host, BaseFragment fragment, String feedId, FeedDataListener listener) {
        this.fragment = fragment;
        this.host = host;
        this.feedId = feedId;
        this.listener = listener;
        timeZoneCode = Integer.toBinaryString(Calendar.getInstance().getTimeZone().getRawOffset()/1000);
        // Built once here, so every later request reuses the same callback and its hasMore and
        // errorCode state.
        initResponse();
    }

    /**
     * A tab whose list is still null triggers a first load. A list that is loaded but empty gets
     * an immediate end notice. A non-empty list gets only the start notice.
     */
    public void selectTab(int tab) {
        this.tab = tab;
        notifyLoadStart(tab);
        switch (tab) {
            case 0:
                if (comments == null) {
                    refresh2();
                } else if (comments.size() <= 0) {
                    notifyLoadEnd(0);
                }
                break;
            case 1:
                if (likers == null) {
                    refresh2();
                } else if (likers.size() <= 0) {
                    notifyLoadEnd(1);
                }
                break;
        }
    }

    public int getTab() {
        return tab;
    }

    public BluedIngSelfFeed getFeed() {
        return feed;
    }

    /**
     * commentPage points at the next page to fetch, so after the first response it is 2 and this
     * returns 1.
     */
    public int getLoadedCommentPages() {
        return commentPage - 1;
    }

    /**
     * Returns a copy, so callers cannot change the stored list. Returns null while no comment
     * response has arrived.
     */
    public List<FeedComment> getComments() {

        List<FeedComment> list = null;
        if (comments != null) {
            list = new ArrayList<FeedComment>();
            list.addAll(comments);
        }
        return list;
    }

    public List<BluedRecommendUsers> getLikers() {
        List<BluedRecommendUsers> list = null;
        if (likers != null) {
            list = new ArrayList<BluedRecommendUsers>();
            list.addAll(likers);
        }
        return list;
    }

    public void removeComment(FeedComment model) {
        if (comments != null) {
            comments.remove(model);
        }
    }

    /**
     * Resets only the page counter of the selected tab before requesting.
     */
    public void refresh2() {
        Log.v("FeedCommentsAndLikers", "refresh()");
        switch (tab) {
            case 0:
                commentPage = 1;
                break;
            case 1:
                likersPage = 1;
                break;
        }
        requestData();
    }

    /**
     * Requests the page already held in the counter, which the previous response advanced.
     */
    public void loadMore2() {
        Log.v("FeedCommentsAndLikers", "loadMore()");

        requestData();
    }

    private void initResponse() {
        if (response == null) {
            response = new BluedUIHttpResponse<BluedEntityA<BluedIngSelfFeed>>(host) {
                boolean hasMore = true;
                int errorCode = 0;

                @Override
                protected void onUIUpdate(BluedEntityA<BluedIngSelfFeed> entity) {
                    handleResponse(entity);

                }

                @Override
                public void onUIStart() {
                    super.onUIStart();
                    hasMore = true;
                }

                protected void handleResponse(BluedEntityA<BluedIngSelfFeed> entity) {
                    if (entity.hasData()) {
                        // A response without data keeps the feed stored earlier.
                        feed = entity.getSingleData();
                    }
                    if (comments == null) {
                        comments = new ArrayList<FeedComment>();
                    }

                    if (commentPage == 1) {//refresh
                        comments.clear();
                    }
                    // Incremented on every handled response, even an empty one.
                    commentPage++;
                    if (feed != null && feed.comments != null && feed.comments.size() > 0) {
                        comments.addAll(feed.comments);
                        // A batch of fewer than 20 comments is treated as the last page.
                        if (feed.comments.size() < 20) {
                            hasMore = false;

                        }
                    } else {
                        hasMore = false;
                    }
                }

                @Override
                public boolean onHandleError(int errCode, String errorMessage, String code) {
                    errorCode = errCode;
                    return super.onHandleError(errCode, errorMessage, code);
                }

                @Override
                public void onUIFinish() {
                    super.onUIFinish();
                    // Sent for tab 0 whatever tab is selected, so notifyLoadStart drops it unless
                    // tab 0 is current.
                    notifyLoadStart(0);
                    if (!hasMore) {
                        notifyLoadEnd(0);

                    }
                    // A 404 from the comments request closes the activity, if the fragment is
                    // still attached to one.
                    if (errorCode == 404) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            };
        }
    }

    private void requestData() {
        switch (tab) {
            case 0:
                requestComments();
                break;
            case 1:
                requestLikers();
                break;
        }
    }


    private void requestComments() {
        // The page number and page size are sent as strings. The size 20 matches the short-batch
        // test in handleResponse.
        CommonHttpUtils.getTicktockComments(fragment.getActivity(), response, feedId, commentPage + "", 20 + "", timeZoneCode, fragment.fragmentActive);
    }

    private void requestLikers() {
        // Likers are not requested.
    }


    /**
     * Callbacks fire only for the currently selected tab, so a result for tab 0 that arrives while
     * tab 1 is shown is not reported.
     */
    private void notifyLoadStart(int tab) {
        if (this.tab == tab) {
            if (listener != null) {
                listener.onLoadStart(tab);
            }
        }
    }

    private void notifyLoadEnd(int tab) {
        if (this.tab == tab) {
            if (listener != null) {
                listener.onLoadEnd(tab);
            }
        }
    }

    /**
     * onLoadEnd is raised when a tab has no further pages or an empty list, not after every
     * finished request.
     */
    public interface FeedDataListener {

        void onLoadStart(int tab);

        void onLoadEnd(int tab);
    }
}
