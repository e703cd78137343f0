package com.bramevo.android.similarity.http.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A React Native bundle entry (the stored bundle list is read as these); no field of it is read
 * in this app.
 */
@NotProguard
public class RNMoudle {
}
