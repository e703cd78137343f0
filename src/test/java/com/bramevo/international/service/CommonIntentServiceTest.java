/*
 * Drives the background service through its two jobs, the avatar upload and the version check,
 * against the stub server. Each job is requested through the app's own entry point.
 * runStartedService then takes the queued start intent from the shadow application, builds the
 * service, calls onHandleIntent directly and idles so the server's answers arrive. appOnScreen has
 * to come before the request: the last test shows that with no foreground task nothing is queued.
 * setUp gives every test a fresh server and a signed-in Ann.
 */
package com.bramevo.international.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bramevo.TestSupport;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AvatarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The background service: the avatar chosen at sign-up goes up to the server, and the version
 * check offers a newer release in a notification. The system refuses services started from the
 * background, so the app only asks while it is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private BackendServer.User ann;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ann = TestSupport.login("Ann");
    }

    /**
     * Makes the activity manager report one running task whose top activity is HomeActivity, which
     * is what counts as the app being on screen.
     */
    private void appOnScreen() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the service the app asked the system to start: its intent handled as the service's
     * worker thread would, then waits until the work it started has answered.
     */
    private void runStartedService() {
        // If nothing was started this is null and the next line throws a NullPointerException
        // instead of failing an assertion, so call appOnScreen first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CommonIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs on the test thread instead of the service's worker, so the work is
        // synchronous here.
        Robolectric.buildIntentService(CommonIntentService.class, started).create().get().onHandleIntent(started);
        TestSupport.idle();
    }

    private static String photo() throws Exception {
        // Each call writes a new temporary file, so the cropped and original paths passed to the
        // upload are distinct.
        File file = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60 by 60 bitmap compressed as JPEG at quality 90 gives a real, decodable
            // image file to upload.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void theAvatarChosenAtSignUpGoesUpCroppedAndOriginal() throws Exception {
        appOnScreen();
        AvatarUtils.startUploadAvatar(app, photo(), photo());
        runStartedService();

        // Two upload records: one for the cropped avatar and one for the original.
        assertEquals(2, server.getRecords("upload").size());
        String avatar = String.valueOf(ann.profile.get("avatar"));
        String original = String.valueOf(ann.profile.get("raw_avatar"));
        assertTrue(avatar, avatar.contains("/blued/qiniu/files/"));
        assertTrue(original, original.contains("/blued/qiniu/files/"));
        // Different stored addresses show the two files were uploaded separately rather than one
        // being reused.
        assertNotEquals(avatar, original);
        // The cached login result of the signed-in user must carry the new avatar as well, not
        // only the server profile.
        assertEquals(avatar, UserInfo.getInstance().getLoginResult().getAvatar());
    }

    @Test
    public void theVersionCheckOffersANewerReleaseInANotification() throws Exception {
        Map<String, Object> release = new LinkedHashMap<>();
        // 999.0 is picked to be above the installed release, so the service treats it as newer and
        // offers it.
        release.put("version", "999.0");
        release.put("description", "Faster maps");
        release.put("download_url", "https://www.app.example/download");
        server.record("release", release);

        appOnScreen();
        CommonIntentService.startUpdateVersion(app);
        runStartedService();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if no notification was posted, which also fails the test.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New version 999.0", shadowOf(notification).getContentTitle().toString());
        assertEquals("Faster maps", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void nothingStartsWhileTheAppIsInTheBackground() throws Exception {
        // Without appOnScreen the shadow activity manager reports no tasks, so both requests must
        // be dropped; null below means no service start was queued.
        AvatarUtils.startUploadAvatar(app, photo(), null);
        CommonIntentService.startUpdateVersion(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
