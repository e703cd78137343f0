package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A group in the full list of new groups: the fields of a nearby group (its distance unused).
 */
@NotProguard
public class GroupRecommendBean extends GroupNearbyBean {
}
