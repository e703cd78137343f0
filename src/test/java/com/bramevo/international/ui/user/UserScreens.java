package com.bramevo.international.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * What the user-screen tests share: opening a profile as the lists do, following the screens the
 * app opens (and the results they hand back), and tapping what the user sees.
 */
public final class UserScreens {

    private UserScreens() {
    }

    /** A user's page, opened as a list row opens it; returns its screen. */
    public static Activity openProfile(String uid, String name) throws Exception {
        pause();
        UserInfoFragment.startWithProfile(RuntimeEnvironment.getApplication(), uid, name, "");
        return next(null);
    }

    /** The screen the app opened last (after the taps so far), built and idle. */
    public static Activity next(Activity current) throws Exception {
        return TestSupport.followStartedActivities(current);
    }

    /** The page a TerminalActivity shows. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F page(Activity activity) {
        return (F) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Lets the app's double-tap guard (half a second between opens) pass before the next open. The
     * clock starts again with each test while the guard keeps its last time, so that is cleared.
     */
    public static void pause() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        try {
            java.lang.reflect.Field last = com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment.class.getDeclaredField("lastOpenTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the visible text (or the clickable view holding it) under root; fails when there is none. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + TestSupport.visibleTexts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A list row without its own listener is tapped through its list.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                TestSupport.idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        TestSupport.idle();
    }

    /** Taps text in the dialog shown last. */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static final Map<Activity, ShadowActivity.IntentForResult> OPENED_FOR_RESULT = new HashMap<>();

    /** Builds the screen that from started for a result (after a tap); returnResult answers from with it. */
    public static Activity openForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        TestSupport.idle();
        OPENED_FOR_RESULT.put(screen, started);
        return screen;
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    public static void returnResult(Activity from, Activity finished) {
        // By request code: screens of the same activity class look alike to receiveResult.
        shadowOf(from).callOnActivityResult(OPENED_FOR_RESULT.get(finished).requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestSupport.idle();
    }

    /** Answers the photo picker from started (without building it) with a picked file, as the picker does. */
    public static void pickPhoto(Activity from, String path) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent data = new Intent();
        data.putExtra("photo_path", path);
        data.putExtra("original_photo_path", path);
        shadowOf(from).callOnActivityResult(started.requestCode, Activity.RESULT_OK, data);
        TestSupport.idle();
    }
}
