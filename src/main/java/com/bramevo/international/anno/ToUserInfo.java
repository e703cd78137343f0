package com.bramevo.international.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a list item model that can open a profile page: names its String fields holding the
 * user's uid, name and avatar. MultiUserInfoFragment reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToUserInfo {
    String uid();

    String name();

    String avatar();
}
