package com.bramevo.android.core.imagecache;

/**
 * Handed to ImageLoadingListener.onLoadingFailed when an image did not load; the app's listeners
 * read nothing from it, so it carries no details.
 */
public class FailReason {
}
