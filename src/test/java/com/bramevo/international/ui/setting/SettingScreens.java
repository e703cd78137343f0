package com.bramevo.international.ui.setting;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.international.customview.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * What the settings tests share: tapping, drawing a gesture, reading the rows of lists and the
 * settings the backend keeps.
 */
final class SettingScreens {

    private SettingScreens() {
    }

    /** Taps the view and lets the app answer. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Draws a gesture through the dots, numbered 0 to 8 row by row, as a finger does. */
    static void drawPattern(LockPatternView view, int... dots) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (view.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (view.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        TestSupport.idle();
    }

    /** Row index of the list (headers not counted) as the list shows it. */
    static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    /** The texts of each row the list's adapter makes, row by row. */
    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                texts.add(String.join(" ", TestSupport.visibleTexts(adapter.getView(i, null, list))));
            }
        }
        return texts;
    }

    /** A setting of user as the backend keeps it. */
    static int setting(BackendServer.User user, String name) throws Exception {
        return TestSupport.call(user, "GET", "/users/" + user.uid + "/setting", null).get(0).getAsJsonObject().get(name).getAsInt();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
