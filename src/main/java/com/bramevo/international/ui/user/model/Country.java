/*
 * Holds one country entry entirely as strings, each initialised to an empty string.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class Country {
    public String nation="";
    public String nation_code ="";
    public String code="";
    public String abbr="";
    public String continent="";
    public String group_by="";
    public String has_child="";

    /**
     * Every field is overwritten from the arguments, so passing null leaves that field null rather
     * than the empty default.
     */
    public Country(String nation, String nation_code, String code, String abbr,
                   String continent, String group_by, String has_child) {
        super();
        this.code = code;
        this.nation = nation;
        this.nation_code = nation_code;
        this.code = code;
        this.abbr = abbr;
        this.continent = continent;
        this.has_child = has_child;
        this.group_by = group_by;
    }
}
