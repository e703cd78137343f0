package com.bramevo.international.ui.group.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * The answer to "may the login user create a group": the request succeeds when he may, and fails
 * with 403 and a code saying why when he may not.
 */
@NotProguard
public class BluedGroupCheck {

    /**
     * Why a check failed.
     */
    @NotProguard
    public static class GroupFailureReason {
    }
}
