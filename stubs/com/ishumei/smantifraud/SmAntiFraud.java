// Stand-in for Shumei's SmAntiFraud SDK (device fingerprint for anti-fraud; nothing is collected or sent here).
package com.ishumei.smantifraud;

import android.content.Context;

/** Makes the device id at start from ANDROID_ID; the fingerprint service itself is not available. */
public class SmAntiFraud {

    private static String deviceId;

    /** Derives this device's id from ANDROID_ID and the organization. */
    public static void create(Context context, SmOption option) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        deviceId = java.util.UUID.nameUUIDFromBytes((option.organization + ":" + androidId).getBytes()).toString();
    }

    /** The id made by create(), or null before it ran. */
    public static String getDeviceId() {
        return deviceId;
    }

    /** Start options: the customer organization (which the id is made from), the app's channel and its app id. */
    public static class SmOption {
        private String organization;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setChannel(String channel) {
        }

        public void setAppId(String appId) {
        }
    }
}
