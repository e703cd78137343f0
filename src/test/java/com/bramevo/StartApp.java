package com.bramevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.welcome.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

/**
 * The start command's launcher (README), not a test: does the host's part only. It starts the
 * backend stand-in with one account (sam@example.org, password secret1) that follows Nina, who has
 * posted; points the app's server-address setting at it; starts FirstActivity as the launcher
 * would and follows each activity the app starts. On each screen it lands on it prints the
 * visible texts and writes target/start-N.png, then acts as a new user: picks English, logs in
 * with that account (a wrong password first), and opens the four home tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private int shown;

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startServer();
        BackendServer.User sam = server.addUser("email", "sam@example.org", "secret1", "Sam");
        BackendServer.User nina = server.addUser("email", "nina@example.org", "secret1", "Nina");
        for (BackendServer.User user : new BackendServer.User[]{sam, nina}) {
            user.profile.put("latitude", "40.0");
            user.profile.put("longitude", "116.0");
        }
        TestSupport.call(sam, "POST", "/users/" + sam.uid + "/followed/" + nina.uid, null);
        TestSupport.call(nina, "POST", "/ticktocks/me", "{\"text\":\"Hello from Nina\"}");

        Activity screen = next(Robolectric.buildActivity(FirstActivity.class).setup().get());
        screen.findViewById(R.id.tv_new_user_language_select_en).performClick();
        screen.findViewById(R.id.tv_new_user_language_select_confirm).performClick();
        screen = next(screen);

        screen.findViewById(R.id.tv_log_in).performClick();
        screen = next(screen);
        View emailTab = screen.findViewById(R.id.login_v2_email_layout);
        ((TextView) emailTab.findViewById(R.id.et_email)).setText("sam@example.org");
        ((TextView) emailTab.findViewById(R.id.et_password)).setText("wrong-password");
        screen.findViewById(R.id.tv_to_login).performClick();
        TestSupport.idle();
        System.out.println("  (message: " + ShadowToast.getTextOfLatestToast() + ")");
        ((TextView) emailTab.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.tv_to_login).performClick();
        screen = TestSupport.followStartedActivities(screen);
        // The find tab waits for a location before it falls back to the stored one.
        TestSupport.idleFor(13000);
        print(screen);
        for (int tab : new int[]{R.id.home_tab_feed, R.id.home_tab_msg, R.id.home_tab_mine}) {
            screen.findViewById(tab).performClick();
            TestSupport.idleFor(1000);
            print(screen);
        }
        server.stop();
    }

    private Activity next(Activity current) throws Exception {
        Activity screen = TestSupport.followStartedActivities(current);
        print(screen);
        return screen;
    }

    private void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String page = "";
        if (activity instanceof HomeActivity) {
            for (String tab : new String[]{HomeActivity.TAB_FIND, HomeActivity.TAB_FEED, HomeActivity.TAB_MSG, HomeActivity.TAB_MINE}) {
                Fragment fragment = ((HomeActivity) activity).getSupportFragmentManager().findFragmentByTag(tab);
                if (fragment != null && !fragment.isHidden()) {
                    page = " / tab " + tab;
                }
            }
        } else if (activity instanceof FragmentActivity && !((FragmentActivity) activity).getSupportFragmentManager().getFragments().isEmpty()) {
            page = " / " + ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName();
        }
        shown++;
        System.out.println("=== screen " + shown + ": " + activity.getClass().getSimpleName() + page);
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + shown + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }
}
