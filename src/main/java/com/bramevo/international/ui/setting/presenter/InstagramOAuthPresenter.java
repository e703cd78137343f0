/*
 * Runs an OAuth code flow as a chain of requests. start gives the view the authorise URL.
 * requestAccessToken trades the returned code for a token, bind then links the account on the
 * backend, and only a successful bind goes on to sync, which sends the constructor's photo choice.
 * The loading view opens in requestAccessToken and is closed by whichever step ends the chain.
 * cancelAuth can stop only the token request, because tokenRequest is the only handle kept.
 */
package com.bramevo.international.ui.setting.presenter;

import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.contract.InstagramOAuthContract;
import com.bramevo.international.user.UserInfo;
import com.google.gson.Gson;

/**
 * Instagram authorisation: the view shows Instagram's authorise page; the code Instagram hands to
 * the redirect address is traded for an access token at api.instagram.com, the account is bound
 * on the backend, and photo sync is switched on or off as the user chose.
 */
public class InstagramOAuthPresenter implements InstagramOAuthContract.Presenter {

    public static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    public static final String REDIRECT_URI = "https://www.app.example/instagram/oauth";

    /**
     * Instagram's token reply.
     */
    private static class TokenReply {
        String access_token;
        TokenUser user;
    }

    private static class TokenUser {
        String id;
        String username;
    }

    private final InstagramOAuthContract.View view;
    private final boolean syncPhotos;
    private HttpRequestWrapper tokenRequest;

    public InstagramOAuthPresenter(InstagramOAuthContract.View view, boolean syncPhotos) {
        this.view = view;
        this.syncPhotos = syncPhotos;
    }

    @Override
    public void start() {
        // The same REDIRECT_URI is sent again in the token request; OAuth code exchange needs the
        // two values to match.
        view.showAuthUrl("https://api.instagram.com/oauth/authorize/?client_id=" + CLIENT_ID
                + "&redirect_uri=" + REDIRECT_URI + "&response_type=code");
    }

    /**
     * code is the authorisation code from the redirect.
     */
    @Override
    public void requestAccessToken(String code, final IRequestHost requestHost) {
        view.showLoading();
        // The grant type and the same client id, secret and redirect address make up the code
        // exchange. The returned handle is stored so cancelAuth can stop it.
        tokenRequest = CommonHttpUtils.getInstagramToken(CLIENT_ID, CLIENT_SECRET, "authorization_code", REDIRECT_URI, code,
                new StringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String content) {
                        // Gson maps the reply by field name, so access_token, user.id and
                        // user.username must match the JSON keys of the token reply.
                        TokenReply reply = new Gson().fromJson(content, TokenReply.class);
                        bind(reply.access_token, reply.user.id, reply.user.username, requestHost);
                    }

                    @Override
                    public void onFailure(Throwable error, int statusCode, String content) {
                        view.hideLoading();
                        // This shows the response body when there is one and otherwise the
                        // throwable's text. Loading is hidden here because the chain stops.
                        view.showError(content == null ? String.valueOf(error) : content);
                    }
                }, requestHost);
    }

    private void bind(String accessToken, String userId, final String username, final IRequestHost requestHost) {
        CommonHttpUtils.bindInstagram(accessToken, userId, username, new BluedUIHttpResponse<BluedEntityA<Object>>(requestHost) {
            private boolean bound;

            @Override
            protected void onUIUpdate(BluedEntityA<Object> entity) {
                bound = true;
                // Local user state records the link before sync runs, so the account counts as
                // bound even if the sync request later fails.
                UserInfo.getInstance().setInstagramBound(true);
                UserInfo.getInstance().setInstagramUsername(username);
                sync(requestHost);
            }

            @Override
            protected void onUIFinish() {
                // On success the sync request closes the loading view.
                if (!bound) {
                    view.hideLoading();
                }
            }
        }, requestHost);
    }

    private void sync(IRequestHost requestHost) {
        CommonHttpUtils.syncInstagram(syncPhotos, new BluedUIHttpResponse(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntity entity) {
                // The sync flag is stored only when the backend accepts the change.
                UserInfo.getInstance().setInstagramSynced(syncPhotos);
            }

            @Override
            protected void onUIFinish() {
                // onUIFinish runs whether the sync succeeded or not, so onAuthSuccess follows
                // every bind that went through.
                view.hideLoading();
                view.onAuthSuccess();
            }
        }, requestHost);
    }

    @Override
    public void cancelAuth() {
        if (tokenRequest != null) {
            // cancel(true) affects only the token request; bind or sync requests already sent keep
            // running.
            tokenRequest.cancel(true);
        }
        // The page closes whether or not a request was in flight.
        view.finishPage();
    }
}
