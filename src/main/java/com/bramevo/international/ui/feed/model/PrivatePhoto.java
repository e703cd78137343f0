/*
 * Serializable holder of two avatar strings and an int pid, which defaults to zero.
 */
package com.bramevo.international.ui.feed.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class PrivatePhoto implements Serializable {
    public String avatar;
    public String avatar_thumb;
    public int pid;
}
