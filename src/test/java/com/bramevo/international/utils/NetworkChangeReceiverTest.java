/*
 * Checks that the running application has exactly one NetworkChangeReceiver among the receivers
 * registered for CONNECTIVITY_ACTION, with no activity started first.
 */
package com.bramevo.international.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From its start the app listens for the system's connectivity changes (NetworkChangeReceiver,
 * registered by a start task).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void theAppHearsConnectivityChangesFromItsStart() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counts matches instead of checking presence, so a missing or a doubled registration both
        // fail.
        int listening = 0;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            listening += receiver instanceof NetworkChangeReceiver ? 1 : 0;
        }
        assertEquals(1, listening);
    }
}
