/*
 * Describes one selectable tag; checked starts at 0, chooseable at true and exclude_id at null.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class UserTag {
    public String id;

    public String name;

    public int checked=0;
 
    public boolean chooseable = true;
    
    public String[] exclude_id;
}
