package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * The reply when a chosen fast id is taken: free ids to suggest instead.
 */
@NotProguard
public class BluedRegisterDuplicateIdBean {
    public List<String> remind_fast_id;
}
