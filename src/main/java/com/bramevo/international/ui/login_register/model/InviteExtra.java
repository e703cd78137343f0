/*
 * Adds the inviter to the base extra, so the register reply's extra carries an Invite.
 */
package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.http.parser.BluedEntityBaseExtra;

/**
 * The extra of the register reply.
 */
@NotProguard
public class InviteExtra extends BluedEntityBaseExtra {
    public Invite invite;
}
