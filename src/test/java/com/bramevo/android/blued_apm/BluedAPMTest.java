package com.bramevo.android.blued_apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.msg.MsgConversationsFragment;
import com.bramevo.international.ui.setting.fragment.SettingAllFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * APM: the app times each showing of the messages page (EventRecordThread) and uploads the logs
 * in batches (BluedAPMReport, POST /blued/statistics), and times the pages the page table names.
 */
@RunWith(RobolectricTestRunner.class)
public class BluedAPMTest {

    @Test
    public void pageShowingsGoUpInBatchesOfThirtyOrAfterThirtySeconds() throws Exception {
        BackendServer server = TestSupport.startServer();
        TestSupport.login("Ann");
        ActivityController<TerminalActivity> messages = Robolectric.buildActivity(TerminalActivity.class,
                TerminalActivity.buildIntent(RuntimeEnvironment.getApplication(), MsgConversationsFragment.class, null).getIntent()).setup();
        // Opening it was the first showing; 28 more make 29.
        for (int i = 0; i < 28; i++) {
            messages.pause().resume();
        }
        TestSupport.idle();
        assertTrue(server.getRecords("apm").isEmpty());

        messages.pause().resume();
        // The batch is sent from APM's own thread.
        TestSupport.waitFor(() -> server.getRecords("apm").size() >= 30);
        List<Map<String, Object>> logs = server.getRecords("apm");
        assertEquals(30, logs.size());
        for (Map<String, Object> log : logs) {
            assertEquals("PAGE", log.get("type"));
            assertEquals("msg_page", log.get("name"));
            assertEquals("android_international", log.get("platform"));
            assertEquals("google", log.get("channel"));
        }

        // After a batch, a log more than 30 s later goes up with what has gathered since.
        messages.pause().resume();
        TestSupport.idleFor(31_000);
        messages.pause().resume();
        TestSupport.waitFor(() -> server.getRecords("apm").size() >= 32);
        assertEquals(32, server.getRecords("apm").size());
    }

    @Test
    public void aPageLeftIsTimedUnderItsNameFromThePageTable() throws Exception {
        BackendServer server = TestSupport.startServer();
        TestSupport.login("Ann");
        // Thirty showings of the settings page, each left (stopped), make a batch.
        for (int i = 0; i < 30; i++) {
            Robolectric.buildActivity(TerminalActivity.class, TerminalActivity.buildIntent(
                    RuntimeEnvironment.getApplication(), SettingAllFragment.class, null).getIntent()).setup().pause().stop();
        }
        TestSupport.waitFor(() -> server.getRecords("apm").size() >= 30);
        assertEquals("SettingAllFragment", server.getRecords("apm").get(0).get("name"));
    }
}
