/*
 * Groups constants for the media module in nested holders; only PATH holds values, storage paths
 * built at class load by appending a folder name to the external storage directory.
 */
package com.bramevo.android.foundation.media;

import android.os.Environment;

public class Constant {

    public static class ALBUM_DEFAULT_CONFIG_DATA {
    }

    public static class PHOTO_SIZE {
    }

    public interface PATH {
        /** 视频保存路径 */
        String shortVideoPath = Environment.getExternalStorageDirectory() + "/ShortVideo/" ;
        /** 视频封面保存路径 */
        String shortVideoImagePath = Environment.getExternalStorageDirectory() + "/ShortVideo/img/" ;
        /**
         * Like the two paths above, it ends with a slash, so file names can be appended directly.
         */
        String autnVideoPath = Environment.getExternalStorageDirectory() + "/AutnVideo/" ;
    }

    public interface COVRE_DATA {
    }

    public static class INTENT_DATA_KEY {
    }

    public static class MEDIA_TYPE {
    }

    public static class SHOW_TYPE {
    }

    public static class RESULT_CODE {
    }
}
