package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

/**
 * Base of list items that the server may mix with adverts; nothing in the app reads an advert
 * field, so it has no members.
 */
@NotProguard
public class BluedADExtra implements Serializable {

    private static final long serialVersionUID = 1L;
}
