/*
 * Binding data returned at login: blued_id, email and mobile strings, plus one BindingThird entry
 * each for the Facebook, Google and Twitter fields.
 */
package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class BluedLoginResultVerBinding{
    public String blued_id;		//灯塔ID
    public String email;			//邮箱地址
    public String mobile; 		    //手机号码

    public BindingThird third_facebook_new;//绑定数据
    public BindingThird third_google_new;
    public BindingThird third_twitter_new;

}
