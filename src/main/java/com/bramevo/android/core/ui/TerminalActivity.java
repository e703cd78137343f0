package com.bramevo.android.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.bramevo.international.R;

/**
 * Hosts one fragment: the fragment class named in the intent, with the intent's Bundle as its
 * arguments. Most screens are shown this way.
 */
public class TerminalActivity extends BaseFragmentActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "terminal_fragment_class";
    private static final String EXTRA_FRAGMENT_ARGS = "terminal_fragment_args";

    /**
     * The intent that opens a fragment in a given host activity.
     */
    public static class WrapIntent {
        private final Context context;
        private final Intent intent;

        public WrapIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
                          Class<? extends Activity> activityClass) {
            this.context = context;
            intent = new Intent(context, activityClass);
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
            // An activity started from outside an activity needs a task of its own.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        public Intent getIntent() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * The result comes back to the fragment's onActivityResult.
         */
        public void startForResult(int requestCode, Fragment fragment) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static WrapIntent buildIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return new WrapIntent(context, fragmentClass, args, TerminalActivity.class);
    }

    public static void showFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        buildIntent(context, fragmentClass, args).start();
    }

    public static void showFragmentForResult(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        buildIntent(from.getActivity(), fragmentClass, args).startForResult(requestCode, from);
    }

    public static void showFragmentForResult(Activity from, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        from.startActivityForResult(buildIntent(from, fragmentClass, args).getIntent(), requestCode);
    }

    /**
     * Callers pass their arguments here before showing a fragment; this host needs nothing
     * added, so the Bundle is left as it is.
     */
    public static void initArguments(Bundle args) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.terminal_content);
        setContentView(container);
        // After re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.terminal_content, fragment).commit();
        }
    }
}
