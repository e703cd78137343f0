/*
 * Wraps a count and a list of group records. The count is a separate field, not derived from
 * groups.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.ui.group.model.BluedGroupLists;

import java.util.List;

@NotProguard
public class BluedNearGroupResut {
    public int count;
    public List<BluedGroupLists> groups;
}
