/*
 * Carries one flag, set in the constructor and changeable later through setPhotoOnly, so the event
 * object is mutable.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class MessageEvent {

    private boolean isPhotoOnly;

    public MessageEvent(boolean mPhotoOnly){
        this.isPhotoOnly = mPhotoOnly;
    }

    public void setPhotoOnly(boolean isPhotoOnly){
        this.isPhotoOnly = isPhotoOnly;
    }

    public boolean isPhotoOnly(){
        return isPhotoOnly;
    }
}
