/*
 * Holds a province with its code and an array of cities, each with its own name and code.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class Area {

   public String Province;

   public String code;

   public CityWithCode[] Citys;

    @NotProguard
    public class CityWithCode{
        public String cityName;
        public String code;
    }
}
