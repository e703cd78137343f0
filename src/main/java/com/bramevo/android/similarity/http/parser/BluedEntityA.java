package com.bramevo.android.similarity.http.parser;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A reply whose extra carries nothing beyond the paging flag.
 */
@NotProguard
public class BluedEntityA<T> extends BluedEntity<T, BluedEntityBaseExtra> {
}
