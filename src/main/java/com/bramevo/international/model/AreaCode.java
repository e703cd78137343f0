package com.bramevo.international.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

/**
 * A country's dialling code, as listed in the asset areacode/areacode_en.txt: name ("United
 * States"), code ("+1") and abbreviation ("US"). Sorted by name.
 */
@NotProguard
public class AreaCode implements Serializable, Comparable<AreaCode> {
    private String name;
    private String code;
    private String abbr;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAbbr() {
        return abbr;
    }

    @Override
    public int compareTo(AreaCode other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
