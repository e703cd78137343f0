package com.bramevo.android.similarity.http.parser;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * The "extra" object of a reply. Every list reply says in it whether more pages follow.
 */
@NotProguard
public class BluedEntityBaseExtra {
    /**
     * 1 when another page follows.
     */
    public int hasmore;
}
