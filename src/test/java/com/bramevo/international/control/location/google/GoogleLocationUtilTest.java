/*
 * Checks that a location request on a device without Play services reports failure through its
 * listener and changes neither the stored latitude nor the server profile. The test starts the
 * stub server, signs Ann in, grants fine location and records the stored latitude. It then gathers
 * the listener's callbacks in a list and runs pending work before checking.
 */
package com.bramevo.international.control.location.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bramevo.TestSupport;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * Locating goes through Google Play services' fused location. This device, like the host, has no
 * Play services: the request fails at once, and no place is stored or sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLocationUtilTest {

    @Test
    public void withoutPlayServicesLocatingFailsAndNothingIsSent() throws Exception {
        TestSupport.startServer();
        BackendServer.User ann = TestSupport.login("Ann");
        // Granting fine location means the failure cannot come from a refused permission, so the
        // missing-services path is the one exercised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Recorded before the request, so the later equality shows nothing was written, whatever
        // value was stored before.
        String storedLatitude = BluedPreferences.getLatitude();

        final List<String> heard = new ArrayList<>();
        GoogleLocationUtil.requestLocation(new GoogleLocationUtil.LocationGoogleListener() {
            @Override
            public void onLocationReceived() {
                heard.add("received");
            }

            @Override
            public void onLocationFailed() {
                heard.add("failed");
            }
        });
        // Lets queued callbacks run; without it the list could still be empty when checked.
        TestSupport.idle();

        // The text "[failed]" proves exactly one callback fired and that it was the failure one.
        assertEquals("[failed]", heard.toString());
        assertEquals(storedLatitude, BluedPreferences.getLatitude());
        assertNull(ann.profile.get("latitude"));
    }
}
