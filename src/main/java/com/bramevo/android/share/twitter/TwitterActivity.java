/*
 * Hosts either a Twitter login or a Tweet-composer share, chosen by the INTENT_MODE extra. Login
 * runs TwitterAuthClient.authorize, then verifyCredentials, builds a TwitterLoginBean and reports
 * through LoginTWProvider.handleLoginResult. Share runs SharePoemTask, which picks an image URI
 * and starts the composer for a result. That result reaches ShareProvider in onActivityResult, and
 * a later onResume finishes the activity. Every exit path goes through doFinish, which unregisters
 * the callbacks of both providers before finishing.
 */
package com.bramevo.android.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.share.Constants;
import com.bramevo.android.share.R;
import com.bramevo.android.share.ShareProvider;
import com.bramevo.android.share.msg.MsgImageText;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class TwitterActivity extends Activity {


    /**
     * Intent extra key under which callers pass the MsgImageText to share.
     */
    public static final String BUNDLE_SHOW = "TTEnetry_jrj_show";
    public static final String INTENT_MODE = "intent_mode";
    private static final String TAG = "TwitterActivity";
    public static String INTENT_MODE_LOGIN = "intent_mode_login";
    public static String INTENT_MODE_SHARE = "intent_mode_share";
    private Activity mContext;
    LoginTWProvider mPrivider;
    private MsgImageText msg;
    private String mIntentMode;
    /**
     * Stays false until the first onResume, so only a later resume, after returning from the
     * composer, counts as the share being complete.
     */
    private boolean mIsCompleteTask;
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        mPrivider = LoginTWProvider.getInstance();




        // 检查数据
        if (getIntent() == null) {
            // With no intent there is no mode to run, so the login provider is told -1, the same
            // code used for every failure path here.
            mPrivider.handleLoginResult(-1, null);
            doFinish();
            return;
        }

        // A missing or empty mode ends the activity at once with the failure code.
        mIntentMode = getIntent().getStringExtra(INTENT_MODE);
        if (TextUtils.isEmpty(mIntentMode)) {
            mPrivider.handleLoginResult(-1, null);
            doFinish();
            return;
        }

        mContext = this;

        // Any mode other than the login or share strings does nothing, and the activity stays
        // open.
        judeIndent(mIntentMode);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from the composer, Android calls onActivityResult before onResume. This
        // means onSuccess or onCancel has already been reported when onResume is sent here.
        if (mIsCompleteTask && TextUtils.equals(mIntentMode, INTENT_MODE_SHARE)) {
            ShareProvider.getInstance().onResume(Constants.TwitterNAME);
            doFinish();
        }
        if (!mIsCompleteTask) {
            mIsCompleteTask = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press reports code 1 with no bean, which differs from the -1 failure code.
        mPrivider.handleLoginResult(1, null);
        doFinish();
    }

    private void judeIndent(String mode) {
        if (TextUtils.equals(mode, INTENT_MODE_LOGIN)) {
            authClient();
        } else if (TextUtils.equals(mode, INTENT_MODE_SHARE)) {
            // msg must be set before the task starts, because doInBackground reads it without a
            // null check.
            msg = getIntent().getParcelableExtra(BUNDLE_SHOW);
            new SharePoemTask().execute();
        }

    }

    private void authClient() {
        try {
            // Kept in a field so that onActivityResult can route the auth result back to this same
            // client.
            twitterAuthClient = new TwitterAuthClient();
            twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    Log.d(TAG, "id=" + twitterSessionResult.data.getUserId());
                    Log.d(TAG, "username=" + twitterSessionResult.data.getUserName());
                    // Authorization alone does not provide the profile, so a second call fetches
                    // the user before anything is reported.
                    getTwitterUserData(twitterSessionResult.data);

                }

                @Override
                public void failure(TwitterException e) {
                    mPrivider.handleLoginResult(-1, null);
                    doFinish();

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            mPrivider.handleLoginResult(-1, null);
            doFinish();

        }
    }


    private void getTwitterUserData(final TwitterSession twitterSession) {
        // verifyCredentials runs asynchronously; each of its branches calls doFinish, so the
        // activity stays open until the profile call returns.
        TwitterCore.getInstance().getApiClient(twitterSession).getAccountService().verifyCredentials(true, true, false).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                User singleUser = userResult.data;
                if (singleUser == null) {
                    mPrivider.handleLoginResult(-1, null);
                    doFinish();
                    return;
                }
                try {
                    Log.d(TAG, "imageurl:" + singleUser.profileImageUrl);
                    Log.d(TAG, "name:" + singleUser.name);
                    Log.d(TAG, "des:" + singleUser.description);
                    Log.d(TAG, "followers:" + singleUser.followersCount);
                    Log.d(TAG, "createdAt:" + singleUser.createdAt);

                    TwitterLoginBean twitterLoginBean = new TwitterLoginBean();

                    // The long user id is turned into a String by concatenating it with an empty
                    // string.
                    twitterLoginBean.twInfoID = twitterSession.getUserId() + "";
                    twitterLoginBean.twInfoName = singleUser.name;
                    twitterLoginBean.twToken = twitterSession.getAuthToken().token;
                    twitterLoginBean.twIsDefaultAvatar = singleUser.defaultProfileImage;
                    if (singleUser.profileImageUrl != null) {
                        // strip the "_normal" size suffix to get the full-size avatar
                        int startIndex = singleUser.profileImageUrl.indexOf("_normal");
                        if (startIndex > -1) {
                            twitterLoginBean.twHeaderUrl = singleUser.profileImageUrl.substring(0, startIndex) + singleUser.profileImageUrl.substring(startIndex + "_normal".length());
                        }
                    }

                    Log.d(TAG, "twHeaderUrl:" + twitterLoginBean.twHeaderUrl);

                    // Code 0 with a filled bean is the only success report.
                    mPrivider.handleLoginResult(0, twitterLoginBean);

                } catch (Exception e) {
                    // Any exception while building the bean turns into a failure report. The code
                    // then still reaches doFinish below.
                    mPrivider.handleLoginResult(-1, null);
                    e.printStackTrace();

                }

                doFinish();
            }

            @Override
            public void failure(TwitterException e) {
                mPrivider.handleLoginResult(-1, null);
                e.printStackTrace();
                doFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results whose request code equals twitterAuthClient.getRequestCode() belong to the login flow.
        // Everything else, including the composer's request code 2, is a share result: RESULT_OK
        // is success, any other code a cancel.
        if (twitterAuthClient != null && requestCode == twitterAuthClient.getRequestCode()) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {
                ShareProvider.getInstance().onSuccess(Constants.TwitterNAME);
            } else {
                ShareProvider.getInstance().onCancel(Constants.TwitterNAME);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }


    }


    /**
     * Started with no arguments, so params is always empty. Only msg and the activity fields are
     * used.
     */
    class SharePoemTask extends AsyncTask<View, Void, Boolean> {

        @Override
        protected Boolean doInBackground(View... params) {

            boolean result = true;
            Uri uri = null;
            // With no imageUrl, the bundled logo is written to a temp file. Otherwise imageUrl is
            // treated as a local file path.
            if (TextUtils.isEmpty(msg.imageUrl)) {
                // no image given: share the bundled logo instead
                try {
                    File externalPic = AppInfo.getAppContext().getExternalFilesDir(null);
                    File internalPic = AppInfo.getAppContext().getFilesDir();

                    // Prefers app-specific external storage and falls back to internal storage
                    // when getExternalFilesDir returns null.
                    File dir = externalPic != null ? new File(externalPic, "img") : new File(internalPic, "img");

                    // The same temp.jpg is overwritten on each share. If the directory can't be
                    // created, uri stays null.
                    if (dir.exists() || dir.mkdirs()) {
                        File file = new File(dir, "temp.jpg");

                        FileOutputStream fOut = new FileOutputStream(file);
                        Bitmap logoGraph = BitmapFactory.decodeResource(getResources(), R.drawable.blued_logo_500);
                        // A null decode still leaves an empty file, and that file is still shared.
                        if (logoGraph != null) {
                            // JPEG at quality 90; recycle frees the bitmap right after it is
                            // written to the file.
                            logoGraph.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                            logoGraph.recycle();
                        }
                        fOut.close();

                        uri = obtainUri(new File(file.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                uri = obtainUri(new File(msg.imageUrl));
            }

            try {
                // new URL throws on a null or malformed targetUrl. The catch below then reports a
                // failure and finishes.
                Intent intent = new TweetComposer.Builder(TwitterActivity.this)
                        .text(TextUtils.isEmpty(msg.summary) ? "" : msg.summary)
                        .url(new URL(msg.targetUrl))
                        .image(uri)
                        .createIntent();

                // Request code 2 does not match the auth client's code, so onActivityResult treats
                // it as a share result.
                mContext.startActivityForResult(intent, 2);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                ShareProvider.getInstance().onFailure(Constants.TwitterNAME);
                doFinish();
            }


            return result;
        }
    }

    /**
     * Unregisters both providers, whichever mode ran, so neither keeps a listener after this
     * activity ends.
     */
    private void doFinish() {
        ShareProvider.getInstance().unregisterCallback();
        LoginTWProvider.getInstance().unregisterCallback();
        finish();
    }

    private Uri obtainUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(TwitterActivity.this,
                    (TextUtils.isEmpty(AppInfo.packageName) ? getPackageName() : AppInfo.packageName) + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
