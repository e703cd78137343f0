package com.bramevo.android.foundation.media;

public final class BuildConfig {
}
