package com.bramevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bramevo.international.app.BluedApplication;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.welcome.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.BackendServer;

/**
 * The start command's launcher (README), not a test: does the host's part only. Before the app is
 * created it starts the backend stand-in and points the app's server-address setting at it, so the
 * requests of the app's start tasks reach it; then it starts FirstActivity as Android's launcher
 * would and follows each activity the app starts. It prints the visible texts of the screen it
 * lands on and writes target/start-1.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", application = StartApp.Host.class)
public class StartApp {

    /** The app as the device runs it, with the server-address setting pointed at the stand-in first. */
    public static class Host extends BluedApplication {
        static BackendServer server;

        @Override
        public void onCreate() {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(BluedHttpUrl.KEY_SERVER_ADDRESS, server.getBaseUrl()).apply();
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The start tasks post some work for later (the device's first report after 2 s).
        TestSupport.idleFor(3000);
        screen = TestSupport.followStartedActivities(screen);
        View root = screen.getWindow().getDecorView();
        String page = screen instanceof FragmentActivity && !((FragmentActivity) screen).getSupportFragmentManager().getFragments().isEmpty()
                ? " / " + TestSupport.page(screen).getClass().getSimpleName() : "";
        System.out.println("=== screen: " + screen.getClass().getSimpleName() + page);
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
        Host.server.stop();
    }
}
