// Stand-in for Shuzilm's (数盟) device-id SDK Main.
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The device id is the MD5 (hex) of the device's ANDROID_ID, so it is stable per device. */
public class Main {

    /** Starts the SDK with the app key; the stand-in needs no start. */
    public static void init(Context context, String appKey) {
    }

    public static String getQueryID(Context context, String channel, String message) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
