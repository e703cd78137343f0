package com.bramevo.international.ui.fcm.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * The data payload of an image-and-text push; extra is itself JSON (FcmImgTextExtraModel).
 */
@NotProguard
public class FcmDataImgTextModel {
    public String extra;
}
