/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.bramevo.international.ui.live.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class CreateLiveMessageEvent {
}
