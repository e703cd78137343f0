package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A group in the find tab's nearby-group result (BluedNearGroupResut), which nothing reads.
 */
@NotProguard
public class BluedGroupLists {
}
