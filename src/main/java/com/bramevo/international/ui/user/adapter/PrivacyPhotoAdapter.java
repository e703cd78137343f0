/*
 * Binds a user's private photos into zoomable PhotoViews and drives the request-access flow for
 * them. Position 0 always shows its image as is and, once loading ends, tells the user-info view
 * to show page 1. Other positions show a blurred copy until the shared
 * userInfo.privacy_photos_has_locked reaches 1, with a button that sends an "apply" request and
 * then opens a chat with the owner. Taps publish a preview flag on LiveEventBus, zoom changes go
 * to ScaleChangeObserver, and updateScaleType switches every rebound cell between crop and fit.
 * Recycled holders release their PhotoView.
 */
package com.bramevo.international.ui.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.BaseImageLoadingListener;
import com.bramevo.android.core.imagecache.FailReason;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.utils.AeroGlassUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.view.photoview.PhotoView;
import com.bramevo.android.similarity.view.photoview.PhotoViewAttacher;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.model.PrivatePhoto;
import com.bramevo.international.ui.feed.observer.ScaleChangeObserver;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.user.contract.IUserInfoContract;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.ImageDispose;
import com.bramevo.international.utils.ReceiverAction;
import com.bramevo.international.utils.StringDealwith;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

public class PrivacyPhotoAdapter extends BaseQuickAdapter {

    private LoadOptions loadOptions;
    /**
     * Shared access state read on every bind. The request button mutates
     * privacy_photos_has_locked, so that change reaches every cell on the next rebind.
     */
    private UserInfoEntity userInfo;
    private Context context;
    private ActivityFragmentActive activity;
    private IUserInfoContract.IView userInfoView;
    /**
     * Applied when each image starts loading. CENTER_CROP also makes the v_photo_layer overlay
     * visible over the photo.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Each item must be a PrivatePhoto, or the cast throws ClassCastException.
        bindPhoto(helper, (PrivatePhoto) item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // releasePhoto calls super.onViewRecycled itself, so the base handling still runs exactly
        // once per recycle.
        releasePhoto((BaseViewHolder) holder);
    }

    public PrivacyPhotoAdapter(Context context, IUserInfoContract.IView userInfoView, LoadOptions loadOptions, List<PrivatePhoto> list, UserInfoEntity userInfo, ActivityFragmentActive activity) {
        super(R.layout.item_userinfo_privacy_photo, list);
        this.loadOptions = loadOptions;
        this.userInfo = userInfo;
        this.context = context;
        this.activity = activity;
        this.userInfoView = userInfoView;
    }


    protected void bindPhoto(BaseViewHolder holder, PrivatePhoto photo) {

        // The warning is reset first because recycled cells may still show it from an earlier
        // position.
        holder.getView(R.id.private_photo_warn).setVisibility(View.GONE);
        String url = photo.avatar;

        // Position 0 never shows the unlock bar or the warning, even when its avatar is empty.
        if (holder.getLayoutPosition() == 0) {
            holder.getView(R.id.ll_deblocking).setVisibility(View.GONE);
            holder.getView(R.id.private_photo_warn).setVisibility(View.GONE);
        } else {
            // At other positions an empty avatar shows the warning and returns before any listener
            // is set or any image is loaded.
            if (StringDealwith.isNullOrEmpty(photo.avatar)) {
                holder.getView(R.id.private_photo_warn).setVisibility(View.VISIBLE);
                return;
            } else {
                holder.getView(R.id.ll_deblocking).setVisibility(View.VISIBLE);
            }
        }

        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            holder.getView(R.id.v_photo_layer).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.v_photo_layer).setVisibility(View.GONE);
        }
        // The overlay publishes true to the preview channel only for position 0 or an unlocked
        // album. Otherwise its listener is cleared so a reused cell does not keep an old one.
        if (holder.getLayoutPosition() == 0 || userInfo.privacy_photos_has_locked == 1) {
            holder.getView(R.id.v_photo_layer).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    LiveEventBus.get().with(ReceiverAction.PRIVACY_PHOTO_PREVIEW).setValue(true);
                }
            });
        } else {
            holder.getView(R.id.v_photo_layer).setOnClickListener(null);
        }

        // 0: not requested, 1: unlocked, 2: request pending
        TextView tvDeblocking = holder.getView(R.id.tv_deblocking);
        // Any value other than 0 or 1 falls through to the pending look.
        if (userInfo.privacy_photos_has_locked == 0) {
            tvDeblocking.setBackgroundResource(R.drawable.shape_common_round_blue_solid_8);
            tvDeblocking.setText(context.getResources().getString(R.string.send_request));
            tvDeblocking.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (userInfo.privacy_photos_has_locked == 1) {
            // Once unlocked, the whole request bar is hidden rather than restyled.
            holder.getView(R.id.ll_deblocking).setVisibility(View.GONE);
        } else {
            tvDeblocking.setBackgroundResource(R.drawable.shape_common_round_white_solid_alpha30_8);
            tvDeblocking.setText(context.getResources().getString(R.string.waiting_for_permission));
            tvDeblocking.setTextColor(Color.parseColor("#B3ffffff"));
        }


        tvDeblocking.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Taps while a request is pending do nothing; in states 0 and 1 a tap sends an
                // "apply" request from the logged-in uid to this user.
                if (userInfo.privacy_photos_has_locked != 2) {
                    CommonHttpUtils.updatePrivacyStage(UserInfo.getInstance().getLoginResult().getUid(), userInfo.uid, "apply", (StringHttpResponseHandler) new BluedUIHttpResponse(activity) {
                        @Override
                        protected void onUIUpdate(BluedEntity entity) {
                            // The chat with the photo owner opens only from the UI success
                            // callback.
                            openChat((BluedEntityA) entity);
                        }

                        protected void openChat(BluedEntityA<Object> entity) {
                            ChatHelperV4.getInstance().startChat(context, Long.valueOf(userInfo.uid),
                                    userInfo.name,
                                    userInfo.avatar,
                                    userInfo.vbadge, "", "", 0);
                        }
                    }, (IRequestHost) activity);

                    // The state is set to pending as soon as the request is issued, without
                    // waiting for the response. notifyDataSetChanged then rebinds every cell so
                    // all buttons switch to the waiting text.
                    userInfo.privacy_photos_has_locked = 2;
                    PrivacyPhotoAdapter.this.notifyDataSetChanged();
                }
            }
        });

        PhotoView photoView = holder.getView(R.id.iv_privacy_photo);
        // The attacher is created once per view, and reused holders keep theirs.
        if (photoView.getPhotoViewAttacher() == null) {
            photoView.initAttacher();
        }
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap inside or outside the photo publishes false to the same channel the
                // overlay sets to true.
                LiveEventBus.get().with(ReceiverAction.PRIVACY_PHOTO_PREVIEW).setValue(false);
            }

            @Override
            public void onOutsidePhotoTap() {
                LiveEventBus.get().with(ReceiverAction.PRIVACY_PHOTO_PREVIEW).setValue(false);
            }
        });

        photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The scale is truncated before the comparison. For example, 2.9 becomes 2, which
                // is not above 2, so true is sent; only scales of 3.0 and above send false.
                if ((int) photoView.getScale() > 2) {
                    ScaleChangeObserver.getInstance().notifyScaleChanged(false);
                } else {
                    ScaleChangeObserver.getInstance().notifyScaleChanged(true);
                }
            }
        });
        photoView.loadImage(url, loadOptions, new BaseImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions option) {
                super.onLoadingStarted(imageUri, view, option);
                // The scale type is read when loading starts, so the latest value set by
                // updateScaleType is used.
                photoView.setScaleType(scaleType);
            }

            @Override
            public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable drawable, boolean isRequestFinish) {
                super.onLoadingComplete(imageUri, view, options, drawable, isRequestFinish);
                // A null drawable gets the placeholder background instead.
                if (drawable == null) {
                    view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_user_info_privacy_photo));
                }else {
                    if (holder.getLayoutPosition() == 0) {
                        view.setImageDrawable(drawable);
                        // Position 0 triggers showPage(1) whether loading succeeds here or fails
                        // in onLoadingFailed.
                        userInfoView.showPage(1);
                    } else {
                        if (userInfo.privacy_photos_has_locked != 1) {
                            // Locked photos are shown blurred
                            BitmapDrawable bd = (BitmapDrawable) drawable;
                            if (bd != null) {
                                // Any exception while scaling or blurring is caught, so the
                                // blurred bitmap is simply not set.
                                try {
                                    // The height keeps the aspect ratio at a width of 100. An
                                    // 800x1200 bitmap gives 1200/800*100 = 150, so it is scaled to
                                    // 100x150 and then blurred with radius 20.
                                    int height = (int) ((float) bd.getBitmap().getHeight() / bd.getBitmap().getWidth() * 100);
                                    Bitmap bmpNew = ImageDispose.scaleBitmap(bd.getBitmap(), 100, height);
                                    Bitmap bmp = AeroGlassUtils.blurBitmap(context, bmpNew, 20);
                                    view.setImageBitmap(bmp);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            view.setImageDrawable(drawable);
                        }
                    }
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions option, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, option, failReason);
                // A failed load shows the same placeholder as a null drawable.
                view.setImageResource(R.drawable.bg_user_info_privacy_photo);
                if (holder.getLayoutPosition() == 0) {
                    userInfoView.showPage(1);
                }
            }
        });
    }

    public void updateScaleType(boolean isFitCenter) {
        if (isFitCenter) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        } else {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        }
        // Only the first ten positions are rebound; cells beyond them keep the old scale type
        // until they are bound again.
        notifyItemRangeChanged(0,10);
    }

    public void releasePhoto(BaseViewHolder holder) {
        if (holder != null) {
            PhotoView photoView = holder.getView(R.id.iv_privacy_photo);
            if (photoView != null) {
                // The PhotoView is released before the holder goes back to the recycler pool.
                photoView.release();
            }
        }
        // super runs even when the holder is null.
        super.onViewRecycled(holder);
    }
}
