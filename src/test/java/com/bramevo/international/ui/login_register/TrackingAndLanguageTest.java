/*
 * Checks that sign-up screens report tracking events and that the chosen language reaches the
 * server. One test walks from the landing page to the first sign-up step and refreshes the
 * captcha. It then reads the server's "event" records as "type/event" strings, with "/elapse_time"
 * added when present. The other test picks a language, logs in and opens home, then checks the
 * user's profile and the reported flag.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.welcome.NewUserLanguageSelectFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The sign-up tracking events and the new user's language reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndLanguageTest {

    /**
     * Made per test by setUp; both tests read what reached it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Logs out any user left from an earlier test, so language and events start fresh.
        server = LoginFlow.start();
    }

    @Test
    public void screensSendTheirEventsWithTypeAndTime() throws Exception {
        LoginFlow.openLanding().findViewById(R.id.tv_sign_up).performClick();
        RegisterFast1Fragment first = TestSupport.page(LoginFlow.nextScreen());
        // Tapping the captcha image refreshes it, which sends reg_code_refresh.
        first.getView().findViewById(R.id.iv_ver_code).performClick();
        TestSupport.idle();

        List<String> events = new ArrayList<>();
        for (Map<String, Object> event : server.getRecords("event")) {
            // e.g. type "reg", event "reg_btn_fast" and no elapse_time give "reg/reg_btn_fast"; an
            // event with elapse_time would need it in the expected string.
            events.add(event.get("type") + "/" + event.get("event") + (event.containsKey("elapse_time") ? "/" + event.get("elapse_time") : ""));
        }
        // The joined list is the failure message, so a miss shows every event that did arrive.
        assertTrue(events.toString(), events.contains("reg/applaunch>landing"));
        assertTrue(events.toString(), events.contains("reg/reg_btn_fast"));
        assertTrue(events.toString(), events.contains("reg/reg_code_refresh"));
    }

    @Test
    public void theChosenLanguageIsSentOnceHomeOpens() throws Exception {
        BackendServer.User ann = server.addUser("email", "ann@example.com", "secret1", "Ann");
        NewUserLanguageSelectFragment choice = TestSupport.showFragment(NewUserLanguageSelectFragment.class, null);
        choice.getView().findViewById(R.id.tv_new_user_language_select_hi).performClick();
        choice.getView().findViewById(R.id.tv_new_user_language_select_confirm).performClick();
        // Takes the screen the confirm started off the queue, so the nextScreen below builds home.
        LoginFlow.nextIntent();

        LoginFlow.typeAndLogin(LoginFlow.openLogin(), "ann@example.com", "secret1");
        // Building home is what sends the saved language.
        LoginFlow.nextScreen();

        // The server stored the choice on the user's profile as "hi-in".
        assertEquals("hi-in", ann.profile.get("lang"));
        // The app marks the language as reported, so it is sent only once.
        assertTrue(BluedPreferences.isLanguageReported());
    }
}
