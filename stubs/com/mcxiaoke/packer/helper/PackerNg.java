// Stand-in for PackerNg's helper (reads the channel written into the APK's zip comment).
package com.mcxiaoke.packer.helper;

import android.content.Context;

public class PackerNg {

    /**
     * The channel PackerNg writes into the APK's comment. This build is not packed by PackerNg,
     * so there is none: null, and the caller falls back to the manifest's channel.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
