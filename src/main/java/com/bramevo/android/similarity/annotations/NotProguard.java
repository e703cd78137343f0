package com.bramevo.android.similarity.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that is reached by name (reflection, JSON, JavaScript) and so must keep
 * its name when the app is shrunk.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
