/*
 * Receives shared content from an incoming intent, either text holding a URL or an image stream,
 * and lets a logged-in user post it to the feed or forward it to a chat. onCreate checks login,
 * then builds the views, parses the intent into the share fields with shareType 1 for a link and 2
 * for an image, and loads the preview. Feed sharing hands a link over as JSON or an image through
 * SelectPhotoManager. Chat sharing forwards a link without thumbnail directly; otherwise the image
 * is compressed with Houyi and, for links, uploaded to Qiniu with a fetched token before the page
 * is forwarded with the uploaded URL. The loading dialog stays open from compression until
 * forwarding or failure, and finishOnResume closes the activity once the user returns from the
 * chosen target.
 */
package com.bramevo.international.ui.share_custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Zxing.decoding.Utils;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.Houyi;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSheetActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llFeed, llChat, llShareUrl;
    private TextView tvTitle, tvUrl;
    private AutoAttachRecyclingImageView ivThumb, ivPhoto;

    /**
     * Empty defaults keep the preview and the feed JSON free of nulls; shareUrl alone can become
     * null, when extractUrl finds no URL.
     */
    private String shareUrl = "", shareDomain = "", thumbPath = "", shareTitle = "", shareDescription = "";
    private Dialog loadingDialog;

    /**
     * Stays 0 until parseIntent recognises a type; with 0, neither loadThumbnail nor the feed
     * branch of onClick does anything.
     */
    private int shareType;

    /**
     * Set after a click that opens another screen, so the next onResume closes this sheet instead
     * of showing it again.
     */
    private boolean finishOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharesheet);

        // When logged out none of the setup runs and the view fields stay null; the dialog
        // finishes the activity on OK or on cancel.
        if (!UserInfo.getInstance().isLoggedIn()) {
            showLoginDialog();

        } else {
            initViews();
            initToolbar();
            parseIntent();
            loadThumbnail();
        }
    }

    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(this);

        llChat = (LinearLayout) findViewById(R.id.ll_chat);
        llFeed = (LinearLayout) findViewById(R.id.ll_feed);
        llChat.setOnClickListener(this);
        llFeed.setOnClickListener(this);

        llShareUrl = (LinearLayout) findViewById(R.id.ll_share_url);
        ivThumb = (AutoAttachRecyclingImageView) findViewById(R.id.iv_thumb);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvUrl = (TextView) findViewById(R.id.tv_url);
        ivPhoto = (AutoAttachRecyclingImageView) findViewById(R.id.iv_photo);
    }

    private void initToolbar() {
        findViewById(R.id.ctt_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ctt_center)).setText("Blued");

        TextView tvLeft = (TextView) findViewById(R.id.ctt_left);
        tvLeft.setText(getString(R.string.cancel));
        tvLeft.setOnClickListener(this);
        tvLeft.setTextSize(15);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The dialog does not stop the method chain in onCreate, so loadThumbnail still runs
        // afterwards with shareType 0 and loads nothing.
        if (TextUtils.isEmpty(intent.getType())) {
            showUnavailableDialog();

        } else if (intent.getType().startsWith("text")) {
            shareType = 1;

            String text = bundle.getString(Intent.EXTRA_TEXT);
            String subject = bundle.getString(Intent.EXTRA_SUBJECT);

            // Keeps only the first http, https or ftp URL inside the shared text, so words around
            // the link are dropped.
            shareUrl = extractUrl(text);
            if (!StringDealwith.isNullOrEmpty(shareUrl)) {
                llShareUrl.setVisibility(View.VISIBLE);

                // A missing subject falls back to a placeholder string, and the same value serves
                // as both title and description.
                if (StringDealwith.isNullOrEmpty(subject)) {
                    subject = getString(R.string.web_no_title);
                }
                shareDescription = subject;
                shareTitle = subject;
                // A URL that java.net.URL rejects leaves shareDomain empty, because the exception
                // is ignored.
                try {
                    URL url = new URL(shareUrl);
                    shareDomain = url.getHost();
                } catch (Exception e) {
                }

                // A favicon wins over a screenshot; the Bitmap is written to a file and its path
                // kept. With neither extra, thumbPath stays empty and chat sharing forwards the
                // page without uploading.
                if (bundle.containsKey("share_favicon")) {
                    thumbPath = ShareTool.getInstance().saveBitmap((Bitmap) bundle.get("share_favicon"), true);
                } else if (bundle.containsKey("share_screenshot")) {
                    thumbPath = ShareTool.getInstance().saveBitmap((Bitmap) bundle.get("share_screenshot"), true);
                }
            } else {
                showUnavailableDialog();
            }

        } else if (intent.getType().startsWith("image")) {
            shareType = 2;

            ivPhoto.setVisibility(View.VISIBLE);

            // Only a Uri in EXTRA_STREAM is resolved to a file path; any other object, or a Uri
            // that yields no path, leads to the unavailable dialog.
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Object object = bundle.get(Intent.EXTRA_STREAM);
                if (object instanceof Uri) {
                    thumbPath = Utils.getPath(ShareSheetActivity.this, (Uri) object);
                }
            }
            if (StringDealwith.isNullOrEmpty(thumbPath)) {
                showUnavailableDialog();
            }

        } else {
            showUnavailableDialog();
        }
    }

    /**
     * Both previews read the file at thumbPath, with the same drawable as placeholder and failure
     * image.
     */
    private void loadThumbnail() {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.failImageResId = R.drawable.icon_feed_link_default_img;
        loadOptions.defaultImageResId = R.drawable.icon_feed_link_default_img;
        if (shareType == 1) {
            ivThumb.loadImage(RecyclingUtils.Scheme.FILE.wrap(thumbPath), loadOptions, null);
            tvTitle.setText(shareTitle);
            tvUrl.setText(shareUrl);
        } else if (shareType == 2) {
            ivPhoto.loadImage(RecyclingUtils.Scheme.FILE.wrap(thumbPath), loadOptions, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                finish();
                break;

            // The link goes to the post fragment as JSON under share_link_extras, with the
            // thumbnail path wrapped in a one-element array, even when that path is empty.
            case R.id.ll_feed:
                if (shareType == 1) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", shareUrl);
                        json.put("title", shareTitle);
                        json.put("description", shareDescription);
                        json.put("domain", shareDomain);
                        JSONArray array = new JSONArray().put(thumbPath);
                        json.put("thumb", array);

                        Bundle bundle = new Bundle();
                        bundle.putString("share_link_extras", json.toString());
                        TerminalActivity.showFragment(this, NewsFeedPostFragment.class, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (shareType == 2) {
                    // The image reaches the post screen through the SelectPhotoManager singleton,
                    // since the bundle passed with request code 2 is empty.
                    ChildImageInfo imageInfo = new ChildImageInfo();
                    imageInfo.mImagePath = thumbPath;
                    imageInfo.media_type = 1;
                    SelectPhotoManager.getInstance().addImage(imageInfo);

                    TerminalActivity.showFragmentForResult(this, NewsFeedPostFragment.class, new Bundle(), 2);
                }
                break;

            case R.id.ll_chat:
                // A link with no thumbnail is forwarded at once and the method returns before
                // finishOnResume is set, so the sheet stays open on return; images and links with
                // a thumbnail go through compression.
                if (StringDealwith.isNullOrEmpty(thumbPath) && shareType == 1) {
                    BluedForwardUtils.getInstance().forwardWebPage(this, shareUrl, shareDomain, "", shareTitle, shareDescription);
                    return;
                } else {
                    compressAndShare();
                }
                break;
        }
        // Reached after cancel, after either feed case and after starting compression; only the
        // direct link forward skips it.
        finishOnResume = true;
    }

    /**
     * Both closing paths, the OK button and cancel, finish the activity, so no share continues
     * after this dialog.
     */
    public void showUnavailableDialog() {
        CommonAlertDialog.showSingleButtonDialog(this, null, "", getString(R.string.this_page_is_unavailable_to_share),
                getString(R.string.common_ok_ok), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }, false);
    }

    public void showLoginDialog() {
        CommonAlertDialog.showSingleButtonDialog(this, null, "", getString(R.string.please_log_in_blued_first),
                getString(R.string.common_ok_ok), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }, false);
    }

    /**
     * Returns null for empty input or when nothing matches, and otherwise the first match only.
     * Matching ignores case, the host must be a dotted name ending in 2 to 6 letters or four
     * dot-separated numbers, and an optional port and path may follow.
     */
    public static String extractUrl(String str) {
        String urlStr = null;
        if (!StringDealwith.isNullOrEmpty(str)) {
            // 匹配规则可以更严格，支持 "(http|ftp|https)://...."等
            String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|"
                    + "([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*"
                    + "(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher urlMatcher = pattern.matcher(str);
            if (urlMatcher.find()) {
                urlStr = urlMatcher.group();
            }
        }
        return urlStr;
    }

    /**
     * Compresses into the photo disk cache directory. On success a link goes on to uploadImage
     * with the dialog still open, while an image is forwarded and the dialog closed; an error only
     * closes the dialog.
     */
    private void compressAndShare() {
        String compressDir = RecyclingUtils.getDiskCachePath("photo");
        Houyi.OnCompressListener onCompressListener = new Houyi.OnCompressListener() {
            @Override
            public void onCompressStart() {
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onCompressSuccess(String path) {
                if (shareType == 1) {
                    uploadImage(path);
                } else {
                    BluedForwardUtils.getInstance().forwardImage(ShareSheetActivity.this, path);
                    CommonMethod.closeDialog(loadingDialog);
                }
            }

            @Override
            public void onCompressError(Throwable e) {
                CommonMethod.closeDialog(loadingDialog);
            }
        };

        Houyi.getInstance().load(thumbPath, compressDir).setCompressListener(onCompressListener).launch();
    }

    /**
     * Fetches an upload token and starts the upload from inside parseData. failed is set when the
     * data list is empty, parsing throws or an error is handled; only then does onUIFinish close
     * the dialog, since uploadAndForward closes it otherwise.
     */
    private void uploadImage(final String compressPath) {
        CommonHttpUtils.getTicktocksQiniuToken(this, new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {
            boolean failed = false;

            @Override
            protected BluedEntity<BluedAlbum, QiniuUploadExtra> parseData(String original) {
                BluedEntity<BluedAlbum, QiniuUploadExtra> result = super.parseData(original);
                if (result != null) {
                    try {
                        if (result.data != null && result.data.size() > 0) {

                            //图片信息
                            BluedAlbum token = result.data.get(0);
                            //上传相关数据
                            QiniuUploadExtra qiniuUploadExtra = result.extra;

                            // Stay null when the reply has no extra, and are passed to
                            // uploadToQiniu as they are.
                            String host = null, backup = null, ip = null;

                            if (qiniuUploadExtra != null) {
                                // 上传服务器地址
                                host = qiniuUploadExtra.upload.host;
                                backup = qiniuUploadExtra.upload.backup;
                                ip = qiniuUploadExtra.upload.ip;
                            }

                            uploadAndForward(host, backup, ip, compressPath, token);
                        } else {
                            failed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }
                return result;
            }

            @Override
            public void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> response) {

            }

            @Override
            public boolean onHandleError(int errorCode, String error, String errorMessage) {
                failed = true;
                return super.onHandleError(errorCode, error, errorMessage);
            }

            @Override
            protected void onUIFinish() {
                if (failed) {
                    CommonMethod.closeDialog(loadingDialog);
                }
                super.onUIFinish();
            }
        });
    }

    /**
     * Uploads the compressed thumbnail and on success forwards the web page with the returned
     * tempUrl as its image. A failure only closes the dialog, so nothing is forwarded, and
     * isCancelled always returning false means this side never stops the upload.
     */
    private void uploadAndForward(final String host, final String backup, final String ip, String filePath, BluedAlbum token) {
        CommonMethod.uploadToQiniu(host, backup, ip, filePath, token, new CommonMethod.QiNiuListener() {

            @Override
            public void onSuccess(String tempUrl, String fileName) {
                BluedForwardUtils.getInstance().forwardWebPage(ShareSheetActivity.this, shareUrl, shareDomain, tempUrl, shareTitle, shareDescription);
                CommonMethod.closeDialog(loadingDialog);
            }

            @Override
            public void onFailure(String msg) {
                CommonMethod.closeDialog(loadingDialog);
            }

            @Override
            public void onProgress(String key, double percent) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }


}
