package com.bramevo.international.ui.group;

import com.bramevo.international.R;

/**
 * Edits a group's introduction (the "profile" argument), at most 256 characters. Saving returns
 * it as the "profile" extra with RESULT_OK.
 */
public class ModifyGroupProfileFragment extends ModifyGroupNameFragment {

    public ModifyGroupProfileFragment() {
        super("profile", R.string.group_profile, 0, 256);
    }
}
