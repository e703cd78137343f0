/*
 * Presenter for the paged notification list. It requests a page using the fragment's pageNum and
 * pageSize, drops feed comment, like and @ entries from the reply, appends the rest to models and
 * refreshes the fragment's adapter. Paging state is split between two places. pageNum lives on the
 * fragment and is rolled back by one on failure, on a page that filters to empty, or when no more
 * pages exist. hasMore lives here and is set from each reply. follow and cancelFollow send
 * relationship changes and write the returned relationship into the row's model.
 */
package com.bramevo.international.ui.msg.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.find.observer.MsgFragmentDataObserver;
import com.bramevo.international.ui.msg.MsgMethodsOther;
import com.bramevo.international.ui.msg.MsgNotificationAllFragment;
import com.bramevo.international.ui.msg.contract.MsgNotificationAllListContract;
import com.bramevo.international.ui.msg.model.MsgNotificationAllModel;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgNotificationAllListPresenter implements MsgNotificationAllListContract.Presenter {

    private String TAG = MsgNotificationAllListPresenter.class.getSimpleName();
    private MsgNotificationAllListContract.View view;
    private ActivityFragmentActive activeHost;
    private MsgNotificationAllFragment fragment;
    /**
     * Public and changed in place: page 1 clears it, later pages append to it, and listAdapter is
     * notified after each reply.
     */
    public List<MsgNotificationAllModel> models = new ArrayList<MsgNotificationAllModel>();
    private Context context;
    /**
     * Set from result.hasMore() on each reply with data handling, and forced true whenever
     * loadMore runs on page 1.
     */
    private boolean hasMore;


    /**
     * view must be a MsgNotificationAllFragment or the cast throws ClassCastException. The single
     * response handler built here is reused by every requestList call.
     */
    public MsgNotificationAllListPresenter(Context context, ActivityFragmentActive activeHost, MsgNotificationAllListContract.View view) {
        this.context = context;
        this.view = view;
        this.fragment = ((MsgNotificationAllFragment) view);
        this.activeHost = activeHost;
        this.responseHandler = createResponseHandler();
    }

    @Override
    public void start() {

    }

    BluedUIHttpResponse responseHandler;

    /**
     * Its callbacks read fragment.pageNum when the reply arrives, not when the request was sent.
     */
    private BluedUIHttpResponse createResponseHandler() {
        return new BluedUIHttpResponse<BluedEntityA<MsgNotificationAllModel>>(activeHost) {

        @Override
        public void onUIUpdate(BluedEntityA<MsgNotificationAllModel> bluedEntity) {
            handleResponse(bluedEntity);

        }

        /**
         * 屏蔽在列表中不显示的通知类型： 4-@动态，0-评论动态，2-点赞动态
         */
        private void removeFilteredNotifications(List<MsgNotificationAllModel> dataList){
            // Edits the reply list in place through Iterator.remove, which avoids
            // ConcurrentModificationException; null entries and all other types are kept.
            if(dataList!=null&&!dataList.isEmpty()) {
                Iterator<MsgNotificationAllModel> it = dataList.iterator();
                while(it.hasNext()){
                    MsgNotificationAllModel bean = it.next();
                    if (bean != null && (MsgNotificationAllModel.NOTIFI_TYPE_FEED_AT ==bean.type || bean.type==MsgNotificationAllModel.NOTIFI_TYPE_FEED_COMMENT || MsgNotificationAllModel.NOTIFI_TYPE_FEED_LIKE == bean.type)) {
                        //屏蔽的类型，做删除处理
                        it.remove();
                    }
                }
            }
        }

        // Page 1 replaces models and later pages append. If filtering empties a page that had
        // data, pageNum steps back by one. For example, page 2 holding three type 2 likes leaves
        // models unchanged and sets pageNum back to 1.
        public void handleResponse(BluedEntityA<MsgNotificationAllModel> result) {
            boolean hasNoData=false;
            if (result.hasData()) {
                if (fragment.pageNum == 1) {
                    models.clear();
                }
                //过滤掉无效的通知数据
                removeFilteredNotifications(result.data);

                if (result.data.isEmpty()) {
                    hasNoData = true;
                } else {
                    models.addAll(result.data);
                }
            } else {
                // A reply without data neither clears models nor rolls back pageNum, but the
                // adapter is still notified below.
                hasNoData=false;
            }

            if (hasNoData) {
                if (fragment.pageNum == 1) {
                    models.clear();
                }
                if (fragment.pageNum != 1) {
                    fragment.pageNum--;
                }
            }

            fragment.listAdapter.notifyDataSetChanged();
            // Auto load more is only shown here; hiding it is left to loadMore once hasMore is
            // false.
            if (result.hasMore()) {
                hasMore = true;
                fragment.refreshListView.showAutoLoadMore();
            } else {
                hasMore = false;
            }

            MsgMethodsOther.openSystemChat();
            MsgMethodsOther.openStrangerChat();
        }

        // Undoes the page advance after a failed request so the same page can be asked for again;
        // page 1 is left alone.
        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
            if (fragment.pageNum != 1) {
                fragment.pageNum--;
            }
        }

        // Hides progressBar when it exists and ends both the refresh and load-more states, so the
        // list can take a new gesture.
        @Override
        public void onUIFinish() {
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            fragment.refreshListView.onRefreshComplete();
            fragment.refreshListView.onLoadMoreComplete();

        }

    };
    }

    /**
     * Sends notifyDataChanged(1) to MsgFragmentDataObserver first. On page 1 it always requests.
     * On later pages it requests only while the last reply said more exist; otherwise it steps
     * pageNum back, shows the no-more-data toast and stops auto load more. For example, with
     * hasMore false and pageNum 3, no request is sent and pageNum becomes 2.
     */
    public void loadMore() {
        MsgFragmentDataObserver.getInstance().notifyDataChanged(1);
        if (fragment.pageNum == 1) {
            hasMore = true;
        }

        if (hasMore || fragment.pageNum == 1) {
            requestList();
        } else {
            fragment.pageNum--;
            AppMethods.showToast(context.getResources().getString(R.string.common_nomore_data));
            fragment.refreshListView.hideAutoLoadMore();
            fragment.refreshListView.onLoadMoreComplete();
        }
    }

    /**
     * Sends the uid, pageNum and pageSize as strings with the fixed "ttandfollow" value; the reply
     * goes to the shared responseHandler.
     */
    public void requestList() {
        CommonHttpUtils.getUserInformation(
                context, responseHandler, UserInfo.getInstance().getLoginResult().getUid(), ""
                        + fragment.pageNum, "" + fragment.pageSize, "ttandfollow", activeHost);
    }

    /**
     * Shows a confirmation dialog and sends the unfollow request only from its click listener;
     * model.info and its uid must be non-null.
     */
    public void cancelFollow(final MsgNotificationAllModel model) {
        CommonAlertDialog.showDialog(
                context, null, context.getResources().getString(R.string.common_string_notice),
                context.getResources().getString(R.string.cancel_follow_hint), null, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);

                        BluedUIHttpResponse handler = new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(activeHost){

                            @Override
                            public void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntity) {
                                updateRelationship(bluedEntity);
                            }

                            // The empty view stays up while the request runs and is hidden again
                            // in onUIFinish.
                            @Override
                            public void onUIStart() {
                                super.onUIStart();
                                view.showEmptyView();
                            }

                            // Only the first returned user's relationship is copied; a reply
                            // without data leaves the row unchanged.
                            public void updateRelationship(BluedEntityA<BluedRecommendUsers> result) {
                                if (result.hasData()) {
                                    model.info.relationship = result.data.get(0).relationship;
                                }
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                fragment.listAdapter.notifyDataSetChanged();
                                view.hideEmptyView();
                            }
                        };

                        CommonHttpUtils.unfollowUser(
                                handler, UserInfo.getInstance().getLoginResult().getUid(),
                                model.info.uid, activeHost);
                    }
                }, null, null, true);
    }

    /**
     * Same update path as cancelFollow, but sends the follow request at once, with no dialog and
     * an empty extra argument.
     */
    public void follow(final MsgNotificationAllModel model) {
        BluedUIHttpResponse handler= new BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>>(activeHost) {
            @Override
            public void onUIUpdate(BluedEntityA<BluedRecommendUsers> bluedEntity) {
                updateRelationship(bluedEntity);
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                view.showEmptyView();
            }

            public void updateRelationship(BluedEntityA<BluedRecommendUsers> result) {
                if (result.hasData()) {
                    model.info.relationship = result.data.get(0).relationship;
                }
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                fragment.listAdapter.notifyDataSetChanged();
                view.hideEmptyView();
            }
        };

        CommonHttpUtils.followUser(
                handler, UserInfo.getInstance().getLoginResult().getUid(), model.info.uid,
                "", activeHost);
    }

}
