/*
 * Bottom sheet with two horizontal icon rows, a share row and a control row, whose items are
 * chosen from the flags of a SharedItemFilter. show passes the filter through the fragment
 * arguments, and onCreateView reads it back, builds both entity lists and binds them to adapters.
 * Tapping an item reports its row number and title to the OnItemClickListener and dismisses the
 * dialog; the cancel button only dismisses. configureWindow styles the dialog window each time it
 * starts.
 */
package com.bramevo.international.ui.user.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.user.adapter.ShareQuickAdapter;
import com.bramevo.international.ui.user.model.SharedEntity;
import com.bramevo.international.ui.user.model.SharedItemFilter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class PersonalShareControllerDialog extends DialogFragment {

    private View rootView;
    private Context activity;
    private RecyclerView shareRecycler;
    private RecyclerView controlRecycler;
    private ShareQuickAdapter shareAdapter;
    private ShareQuickAdapter controlAdapter;
    private List<SharedEntity> shareEntities;
    private List<SharedEntity> controlEntities;
    private LinearLayoutManager shareLayoutManager;
    private LinearLayoutManager controlLayoutManager;
    private SharedItemFilter itemFilter;
    private OnItemClickListener itemClickListener;


    /**
     * Does nothing when itemFilter is null. A dialog already registered under the same tag is
     * removed in the same transaction, so the new one replaces it.
     */
    public static void show(final Activity activity, final SharedItemFilter itemFilter, final OnItemClickListener itemClickListener) {
        if (itemFilter != null) {
            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            Fragment prev = activity.getFragmentManager().findFragmentByTag("PersonalShareControllerDialog");
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("item_filter_status", itemFilter);
            DialogFragment newFragment = new PersonalShareControllerDialog();
            newFragment.setArguments(bundle);
            ((PersonalShareControllerDialog) newFragment).setItemClickListener(itemClickListener);
            // newFragment.show runs first, as an argument: it adds the fragment and commits the
            // transaction. VdsAgent then receives the fragment, the transaction, the tag and the
            // returned id.
            VdsAgent.showDialogFragment(newFragment, fragmentTransaction, "PersonalShareControllerDialog",
                    newFragment.show(fragmentTransaction, "PersonalShareControllerDialog"));
        }
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so all setup comes
     * from the arguments Bundle.
     */
    public PersonalShareControllerDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        // The view and lists are built only the first time. buildEntities creates a list only when
        // it is null and then appends, so running it a second time would duplicate every item.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_dlg_personal_share, null);
            // Hides the dialog's title area. requestWindowFeature has to run before the window's
            // content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            Bundle arguments = getArguments();
            if (arguments != null) {
                // itemFilter must come back non-null here, because buildEntities reads its flags
                // without a null check.
                itemFilter = (SharedItemFilter) arguments.getSerializable("item_filter_status");
            }
            initViews();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied on every start, when the dialog and its window exist.
        configureWindow();
    }

    /**
     * List order is display order, and the adapters are built from these lists. The share row
     * always gets exactly one item: the forward item when isWebShared is set, otherwise the other
     * share item. Copy link is the only control item added in every case; the rest depend on the
     * flags.
     */
    private void buildEntities() {
        if (shareEntities == null) {
            shareEntities = new ArrayList<>();
        }
        if (controlEntities == null) {
            controlEntities = new ArrayList<>();
        }

        //第一行
        if (!itemFilter.isWebShared) {
            SharedEntity sharedEntity =  new SharedEntity();
            sharedEntity.setTitle(getResources().getString(R.string.ssdk_blued));
            sharedEntity.setResId(R.drawable.icon_shared_blued);
            shareEntities.add(sharedEntity);
        }

        if (itemFilter.isWebShared) {
            SharedEntity sharedEntity =  new SharedEntity();
            sharedEntity.setTitle(getResources().getString(R.string.forward_to));
            sharedEntity.setResId(R.drawable.icon_shared_forward);
            shareEntities.add(sharedEntity);
        }

        //第二行
        if (!itemFilter.isWebShared && !itemFilter.isSelf&&itemFilter.isShowLocked) {
            SharedEntity firstEntity =  new SharedEntity();
            if (itemFilter.isLocked) {
                firstEntity.setTitle(getResources().getString(R.string.relock_private_photos_to_him));
                firstEntity.setResId(R.drawable.icon_control_unlock);
            } else {
                firstEntity.setTitle(getResources().getString(R.string.msg_unlock_photo));
                firstEntity.setResId(R.drawable.icon_control_unlock);
            }
            controlEntities.add(firstEntity);
        }

        if (!itemFilter.isWebShared&&!itemFilter.isSelf) {
            SharedEntity sharedEntity = new SharedEntity();
            sharedEntity.setTitle(getResources().getString(R.string.add_comment));
            sharedEntity.setResId(R.drawable.icon_control_remark);
            controlEntities.add(sharedEntity);

        }

        // Example control rows: not web, not self, lock shown and focused gives lock, comment,
        // copy link, cancel focus, black list, report. Web shared gives copy link, browser,
        // refresh. isSelf without web gives copy link alone.
        SharedEntity sharedEntity = new SharedEntity();
        sharedEntity.setTitle(getResources().getString(R.string.web_share_copy_url));
        sharedEntity.setResId(R.drawable.icon_control_copylink);
        controlEntities.add(sharedEntity);
        if (!itemFilter.isWebShared&&itemFilter.isFocused&& !itemFilter.isSelf) {
            SharedEntity fourthEntity = new SharedEntity();
            fourthEntity.setTitle(getResources().getString(R.string.liveVideo_followingHost_label_cancelFocus));
            fourthEntity.setResId(R.drawable.icon_control_unfocus);
            controlEntities.add(fourthEntity);
        }
        if (!itemFilter.isWebShared&&!itemFilter.isSelf) {
            SharedEntity fifthEntity = new SharedEntity();
            // isBlacked only swaps the title between removing from and adding to the black list;
            // the icon stays the same.
            if (itemFilter.isBlacked) {
                fifthEntity.setTitle(getResources().getString(R.string.remove_from_black));
                fifthEntity.setResId(R.drawable.icon_control_block);
            } else {
                fifthEntity.setTitle(getResources().getString(R.string.add_to_black));
                fifthEntity.setResId(R.drawable.icon_control_block);
            }
            controlEntities.add(fifthEntity);
        }
        if (!itemFilter.isWebShared&&!itemFilter.isSelf) {
            SharedEntity sixthEntity = new SharedEntity();
            sixthEntity.setTitle(getResources().getString(R.string.report));
            sixthEntity.setResId(R.drawable.icon_control_report);
            controlEntities.add(sixthEntity);
        }
        if (itemFilter.isWebShared) {
            SharedEntity seventhEntity = new SharedEntity();
            seventhEntity.setTitle(getResources().getString(R.string.web_share_browser));
            seventhEntity.setResId(R.drawable.icon_shared_safari);
            controlEntities.add(seventhEntity);
        }
        if (itemFilter.isWebShared) {
            SharedEntity eighthEntity = new SharedEntity();
            eighthEntity.setTitle(getResources().getString(R.string.web_share_refresh));
            eighthEntity.setResId(R.drawable.icon_control_refresh);
            controlEntities.add(eighthEntity);
        }
    }

    /**
     * Must run after itemFilter is set and rootView is inflated, because it builds the lists and
     * looks up views in rootView.
     */
    private void initViews() {

        buildEntities();
        shareRecycler = (RecyclerView) rootView.findViewById(R.id.rv_share);
        controlRecycler = (RecyclerView) rootView.findViewById(R.id.rv_control);

        shareAdapter = new ShareQuickAdapter(shareEntities);
        controlAdapter = new ShareQuickAdapter(controlEntities);

        // Both rows scroll horizontally, each with its own layout manager.
        shareLayoutManager = new LinearLayoutManager(activity);
        shareLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareRecycler.setLayoutManager(shareLayoutManager);

        controlLayoutManager = new LinearLayoutManager(activity);
        controlLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        controlRecycler.setLayoutManager(controlLayoutManager);

        shareRecycler.setAdapter(shareAdapter);
        controlRecycler.setAdapter(controlAdapter);

        shareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (itemClickListener != null) {
                    // Reports row 0 with the tapped item's localized title, so a listener
                    // identifies the item by that string, not by its position. The dialog closes
                    // whether or not a listener is set.
                    itemClickListener.onItemClick2(0, shareEntities.get(position).title);
                }
                dismiss();
            }
        });
        controlAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (itemClickListener != null) {
                    // Works like the share row but reports row 1.
                    itemClickListener.onItemClick2(1, controlEntities.get(position).title);
                }
                dismiss();
            }
        });


        TextView cancelBtn = rootView.findViewById(R.id.tv_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }


    /**
     * A transparent background and zero decor padding let the layout span the full screen width.
     * The window sits at the bottom, wraps its height and uses Dialog_Anim for its window
     * animations.
     */
    private void configureWindow() {
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.Dialog_Anim;
        win.setAttributes(lp);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * type is 0 for the share row and 1 for the control row; content is the item's title.
     */
    public interface OnItemClickListener {
        void onItemClick2(int type, String content);
    }
}
