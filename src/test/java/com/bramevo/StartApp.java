package com.bramevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bramevo.international.R;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.ui.welcome.NewUserLanguageSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's launcher (README), not a test: does the host's part only. It starts the
 * backend stand-in, points the app's server-address setting at it, starts FirstActivity as the
 * launcher would, follows each activity the app starts, and prints the screen it lands on (its
 * visible texts) with a PNG of it under target/. On the language choice it taps English and
 * confirm, as a new user would, and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity screen = TestSupport.followStartedActivities(Robolectric.buildActivity(FirstActivity.class).setup().get());
        print(screen, 1);
        Fragment languageChoice = page(screen);
        if (languageChoice instanceof NewUserLanguageSelectFragment) {
            languageChoice.getView().findViewById(R.id.tv_new_user_language_select_en).performClick();
            languageChoice.getView().findViewById(R.id.tv_new_user_language_select_confirm).performClick();
            screen = TestSupport.followStartedActivities(screen);
            print(screen, 2);
        }
        TestSupport.server.stop();
    }

    private static Fragment page(Activity activity) {
        if (activity instanceof FragmentActivity && !((FragmentActivity) activity).getSupportFragmentManager().getFragments().isEmpty()) {
            return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        }
        return null;
    }

    private static void print(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        Fragment page = page(activity);
        System.out.println("=== screen " + n + ": " + activity.getClass().getSimpleName()
                + (page != null ? " / " + page.getClass().getSimpleName() : ""));
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }
}
