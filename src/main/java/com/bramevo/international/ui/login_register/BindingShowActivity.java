/*
 * Activity with no layout of its own that only shows a link-mobile prompt as soon as it is
 * created. Every outcome of the prompt finishes the activity. The first click listener first opens
 * LinkMobileFragment through TerminalActivity. The second click listener and the cancel listener
 * only finish, so the activity never stays behind the prompt or after it.
 */
package com.bramevo.international.ui.login_register;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bramevo.android.core.ui.BaseFragmentActivity;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.view.tip.CommonAlertDialog;

public class BindingShowActivity extends BaseFragmentActivity {

    private String tag = BindingShowActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLinkMobileDialog();
    }

    private void showLinkMobileDialog() {
        CommonAlertDialog.showDialog(BindingShowActivity.this, null, "",
                getResources().getString(R.string.lr_v1_link_mobile_to_link),
                getResources().getString(R.string.lr_v1_link_mobile_link_after),
                getResources().getString(R.string.lr_v1_link_mobile_link_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment is started before finish so the new screen replaces this
                        // one instead of returning the user to the previous screen.
                        TerminalActivity.showFragment(BindingShowActivity.this, LinkMobileFragment.class, null);
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }, true);
    }

}
