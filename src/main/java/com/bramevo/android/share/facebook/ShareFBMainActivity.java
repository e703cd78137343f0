/*
 * Runs one Facebook action chosen by the ShareFBBean passed in the launch intent: a
 * read-permission login that then fetches the user's id, name, token and avatar, a link post, or a
 * photo post. onCreate reads the bean, initData builds the CallbackManager and ShareDialog, and
 * judgeIntent dispatches on intentMode. Results from the login and share screens come back through
 * onActivityResult into the callbacks registered on that manager. Login outcomes go to
 * ShareFBProvider.handleShareResult, post outcomes go to ShareProvider, and every path that closes
 * the screen goes through doFinish. pendingAction holds a post that is waiting for publish
 * permission and is saved across recreation.
 */
package com.bramevo.android.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bramevo.android.share.Constants;
import com.bramevo.android.share.R;
import com.bramevo.android.share.ShareProvider;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ShareFBMainActivity extends Activity {

    private static final String PERMISSION = "publish_actions";

    private static final Location SEATTLE_LOCATION = new Location("") {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };

    /**
     * The three mode strings are compared with shareFBBean.intentMode in onCreate, onResume,
     * initData and judgeIntent; any other value makes judgeIntent report failure and close.
     */
    public static String INTENT_MODE_LOGIN = "intent_mode_login";//facebook的登录类型
    public static String INTENT_MODE_LINK = "intent_mode_link";
    public static String INTENT_MODE_PIC = "intent_mode_pic";
    private ShareFBBean shareFBBean;
    /**
     * Starts false and is set true by the first onResume, so only a later onResume (the user
     * coming back from the share screen) counts as the task having run.
     */
    private boolean mIsCompleteTask;

    private static final String TAG = "ShareFBMainActivity";
    /**
     * Bundle key under which onSaveInstanceState stores pendingAction's enum name and initData
     * reads it back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.soft.blued:PendingAction";

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Filled by initData from ShareDialog.canShow for link content and photo content; when true a
     * post opens the dialog and needs no access token.
     */
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;

    /**
     * 触发功能的状态
     */
    public enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }

    /**
     * A post waiting for publish permission; handlePendingAction reads and clears it, and the post
     * methods set it again when they still cannot publish.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Outcome of a link or photo post, reported to ShareProvider under Constants.FacebookNAME; the
     * photo login flow also calls it directly with a null error.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        private ShareFBProvider shareFBProvider = ShareFBProvider.getInstance();

        @Override
        public void onCancel() {
            ShareProvider.getInstance().onCancel(Constants.FacebookNAME);
        }

        @Override
        public void onError(FacebookException error) {
            ShareProvider.getInstance().onFailure(Constants.FacebookNAME);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            ShareProvider.getInstance().onSuccess(Constants.FacebookNAME);
        }
    };

    /**
     * Outcome of the login mode: success moves on to getLoginInfo, which finishes the screen when
     * its requests complete, while cancel and error report to ShareFBProvider and close at once.
     */
    private FacebookCallback<LoginResult> fbLoginCallback = new FacebookCallback<LoginResult>() {
        private ShareFBProvider shareFBProvider = ShareFBProvider.getInstance();
        @Override
        public void onSuccess(LoginResult loginResult) {
            getLoginInfo(loginResult.getAccessToken(), shareFBProvider);
        }

        @Override
        public void onCancel() {
            shareFBProvider.handleShareResult(shareFBProvider.SHARE_CANCEL, null);
            doFinish();
        }

        @Override
        public void onError(FacebookException e) {
            shareFBProvider.handleShareResult(shareFBProvider.SHARE_ERROR, null);
            doFinish();
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and 20 the status bar is made translucent; from API 21 that flag is cleared
        // again and replaced by a transparent status bar colour with the content laid out behind
        // it.
        if(Build.VERSION.SDK_INT >= 19){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // The screen cannot work without a ShareFBBean in the intent extras under SHARE_BEAN, so a
        // missing intent or bean closes it before initData or judgeIntent run.
        if(getIntent() == null) {
            doFinish();
            return;
        }else if(getIntent().getSerializableExtra(ShareFBProvider.SHARE_BEAN) != null){
            shareFBBean = (ShareFBBean) getIntent().getSerializableExtra(ShareFBProvider.SHARE_BEAN);
        }else{
            doFinish();
            return;
        }
        if(shareFBBean == null) {
            doFinish();
            return;
        }
        initData(savedInstanceState);

        // Link and photo modes give the content view a translucent backdrop that swallows taps and
        // closes the screen when tapped.
        if(INTENT_MODE_LINK.equals(shareFBBean.intentMode) || INTENT_MODE_PIC.equals(shareFBBean.intentMode)){
            View v = findViewById(android.R.id.content);
            v.setBackgroundColor(Color.parseColor("#ae000000"));
            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    doFinish();
                }
            });
        }

        judgeIntent();
    }

    // 监听分享回调
    @Override
    protected void onResume(){
        super.onResume();
        // Example: in link mode the first onResume only sets mIsCompleteTask; after the share
        // screen closes and this activity resumes again, ShareProvider.onResume is called and the
        // screen closes, whatever the share callback reported.
        if(mIsCompleteTask && (INTENT_MODE_LINK.equals(shareFBBean.intentMode) || INTENT_MODE_PIC.equals(shareFBBean.intentMode))){
            ShareProvider.getInstance().onResume(Constants.FacebookNAME);
            doFinish();
        }
        if(!mIsCompleteTask){
            mIsCompleteTask = true;
        }
    }

    /**
     * Back goes through doFinish so the ShareProvider callback is unregistered as on every other
     * exit.
     */
    public void onBackPressed(){
        doFinish();
    }

    private void initData(Bundle savedInstanceState){
        // The login screen is started here, before callbackManager exists; its result comes back
        // through onActivityResult, by which time judgeIntent has registered fbLoginCallback on
        // the manager.
        if(INTENT_MODE_LOGIN.equals(shareFBBean.intentMode)){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Restores a pending post after recreation; this relies on onSaveInstanceState having
        // stored a valid PendingAction name, since valueOf throws for anything else.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }

        // Checked once here, so both flags hold for the life of the screen and decide in
        // performPublish whether a post may start without a token.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
    }

    private void judgeIntent(){
        if(INTENT_MODE_LOGIN.equals(shareFBBean.intentMode)){
            loginFB();
        }else if(INTENT_MODE_LINK.equals(shareFBBean.intentMode)){
            onClickPostStatusUpdate();
        }else if(INTENT_MODE_PIC.equals(shareFBBean.intentMode)){
            onClickPostPhoto();
        }else{
            // Any intentMode outside the three known ones reaches this branch, reports failure to
            // ShareProvider and closes.
            if(null != shareFBBean && !INTENT_MODE_LOGIN.equals(shareFBBean.intentMode)) {
                ShareProvider.getInstance().onFailure(Constants.FacebookNAME);
            }
            doFinish();
        }
    }

    private void loginFB(){
        // Only registers the callback; the login itself was already started in initData.
        LoginManager.getInstance().registerCallback(callbackManager, fbLoginCallback);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the waiting post so initData can restore it if the activity is recreated while the
        // permission screen is open.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered callback (login, permission request and share dialog) is driven from
        // here; without this forwarding none of them would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePendingAction() {
        // The field is cleared before dispatch so that postPhoto or postStatusUpdate can set it
        // again when they still have to wait.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
            case NONE:
                break;
            default:
                break;
        }
    }

    private void onClickPostStatusUpdate() {
        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
    }

    private void postStatusUpdate() {
        // Tries three routes in order: the share dialog, a direct ShareApi post when there is a
        // profile and publish permission, and otherwise only records the post as pending without
        // asking for permission.
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareFBBean.url))
                .build();
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    private void onClickPostPhoto() {
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    private void postPhoto() {
        // The photo posted is always the app's launcher icon; no data from shareFBBean is used.
        Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);

        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().setPhotos(photos).build();
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(sharePhotoContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(sharePhotoContent, shareCallback);
        } else {
            // Records the post, registers a one-off login callback and asks for publish
            // permission; on success with the permission granted handlePendingAction reruns
            // postPhoto, which now takes the ShareApi route.
            pendingAction = PendingAction.POST_PHOTO;
            // We need to get new permissions, then complete the action when we get called back.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (hasPublishPermission()) {
                        handlePendingAction();
                    } else {
                        // Login succeeded but publish permission was still refused, so the pending
                        // post is dropped and reported as an error with no exception.
                        pendingAction = PendingAction.NONE;
                        shareCallback.onError(null);
                    }
                }

                @Override
                public void onCancel() {
                    pendingAction = PendingAction.NONE;
                    shareCallback.onCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    pendingAction = PendingAction.NONE;
                    shareCallback.onError(e);
                }
            });
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        }
    }

    /**
     * True only when AccessToken.getCurrentAccessToken() is non-null and its permissions contain
     * publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Reads the token's permission set, so the result changes as soon as the SDK's current
        // token changes.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Example: with no token and a share dialog that can show, allowNoToken is true and the
        // post runs at once; with neither, nothing is posted and no callback fires.
        if (accessToken != null || allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }

    /**
     * 获取facebook帐号信息
     */
    public void getLoginInfo(final AccessToken accessToken, final ShareFBProvider shareFBProvider) {
        // A null token ends the login flow as an error, just as a failed SDK login does.
        if (accessToken == null) {
            shareFBProvider.handleShareResult(shareFBProvider.SHARE_ERROR, null);
            doFinish();
            return;
        } else {
            System.out.println("token.getUserId()=="+accessToken.getUserId());
        }

        // Asks the Graph API for the current user's fields; a null JSON result is reported as an
        // error, otherwise id, name and token go into an FBLoginBean and the avatar request
        // follows.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            Log.i(TAG, "获取登录信息==" + object.toString());
                            String id = object.optString("id");
                            String name = object.optString("name");
                            String token = accessToken.getToken();
                            FBLoginBean bean = new FBLoginBean();
                            bean.fbInfoID = id;
                            bean.fbInfoName = name;
                            bean.fbToken = token;
                            getFacebookUserPictureAsync(id, bean, shareFBProvider);
                        } else {
                            shareFBProvider.handleShareResult(shareFBProvider.SHARE_ERROR, null);
                            doFinish();
                        }

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void getFacebookUserPictureAsync(String fbId, final FBLoginBean fbLoginBean, final ShareFBProvider shareFBProvider) {
        // With an empty id no avatar request is sent, so neither handleShareResult nor doFinish is
        // called from here.
        if (TextUtils.isEmpty(fbId)) return;
        String url = "/";
        Bundle parameters = new Bundle();
        // The request asks for a 480 by 480 picture and, with redirect off, reads the reply as
        // JSON.
        parameters.putBoolean("redirect", false);
        parameters.putString("height", "480");
        parameters.putString("type", "normal");
        parameters.putString("width", "480");
        url += (fbId + "/picture");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(), url, parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A missing response or JSON body still counts as a successful login; the
                        // bean is just returned without avatar fields.
                        if(response == null) {
                            shareFBProvider.handleShareResult(shareFBProvider.SHARE_OK, fbLoginBean);
                            doFinish();
                            return;
                        }
                        Log.i(TAG, "获取头像信息==" + response.toString());
                        JSONObject jsonObject = response.getJSONObject();
                        if (null == jsonObject) {
                            shareFBProvider.handleShareResult(shareFBProvider.SHARE_OK, fbLoginBean);
                            doFinish();
                        } else {
                            try {
                                // Reads data.url into fbHeaderUrl and data.is_silhouette into
                                // fbIsDefaultAvatar; if either lookup throws, the exception is
                                // printed and success is still reported with whatever fields were
                                // already set.
                                JSONObject json = jsonObject.getJSONObject("data");
                                String url = json.getString("url");
                                fbLoginBean.fbHeaderUrl = url;
                                fbLoginBean.fbIsDefaultAvatar = json.getBoolean("is_silhouette");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shareFBProvider.handleShareResult(shareFBProvider.SHARE_OK, fbLoginBean);
                            doFinish();
                        }
                    }
                }
        ).executeAsync();
    }

    private void doFinish(){
        // Clears the ShareProvider callback before closing, on every exit path that goes through
        // here.
        ShareProvider.getInstance().unregisterCallback();
        finish();
    }
}
