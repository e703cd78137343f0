/*
 * Serializable holder for the single name string of one bound third-party account.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class BindingThird implements Serializable{
    public String name;//第三方灯塔昵称

    public BindingThird() {
    }
}
