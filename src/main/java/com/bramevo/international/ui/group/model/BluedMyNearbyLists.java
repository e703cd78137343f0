package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;

/**
 * A user near the login user, as the nearby user list returns him (the same item as the find
 * tab's nearby users); distance is in km.
 */
@NotProguard
public class BluedMyNearbyLists extends DistanceNearbyUser {
}
