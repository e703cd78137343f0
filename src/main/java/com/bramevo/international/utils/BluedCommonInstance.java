/*
 * Loads bundled area-code and country lists from JSON text files in the assets and looks up
 * entries in them. Each lookup rereads and reparses its file, since nothing is cached, and the
 * English files are used whatever the device locale. getCurrentAreaCode matches by the locale's
 * country, getAbbrByCode by code, and findCountry by a continent_nation_code key.
 */
package com.bramevo.international.utils;

import android.text.TextUtils;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.ui.user.model.Country;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

public class BluedCommonInstance {

    private static BluedCommonInstance instance;
    private String tag = BluedCommonInstance.class.getSimpleName();

    public static BluedCommonInstance getInstance() {
        if (instance == null) {
            instance = new BluedCommonInstance();
        }
        return instance;
    }

    /**
     * Reads areacode/areacode_en.txt line by line, joins the lines without separators, and parses
     * the text as a JSON array of AreaCode. An IOException returns null, while Gson parse errors
     * are not caught and propagate.
     */
    public List<AreaCode> getAreaCodes() {
        List<AreaCode> areaCodes = null;

        try {
            InputStream in;
            BlueAppLocal.getDefault().getCountry();
            in = AppInfo.getAppContext().getAssets().open("areacode/areacode_en.txt");

            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                // Closing the reader in finally also closes the asset stream beneath it, even when
                // reading fails.
                br.close();
            }


            Gson gson = new Gson();
            Type type = new TypeToken<List<AreaCode>>() {
            }.getType();
            areaCodes = gson.fromJson(buffer.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return areaCodes;
    }

    /**
     * Reads the same way as getAreaCodes, from CountryCode/countryCode_en.txt, because
     * language_end fixes the suffix at "en".
     */
    public List<Country> getCountries() {
        List<Country> countries = null;

        try {
            InputStream in;
            BlueAppLocal.getDefault().getCountry();

            BlueAppLocal.getDefault().getLanguage();
            String language_end = "en";

            in = AppInfo.getAppContext().getAssets().open("CountryCode/countryCode_" + language_end + ".txt");

            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                br.close();
            }


            Gson gson = new Gson();
            Type type = new TypeToken<List<Country>>() {
            }.getType();
            countries = gson.fromJson(buffer.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return countries;
    }

    /**
     * Compares the app locale's country with each abbr case-insensitively and returns the first
     * match. With no match it returns a new empty AreaCode, not null; a null list from
     * getAreaCodes throws.
     */
    public AreaCode getCurrentAreaCode() {
        AreaCode areaCode = new AreaCode();
        List<AreaCode> areaCodes = getInstance().getAreaCodes();

        String c = BlueAppLocal.getDefault().getCountry();
        for (int i = 0; i < areaCodes.size(); i++) {
            if (c.toUpperCase().equals(areaCodes.get(i).getAbbr().toUpperCase())) {
                areaCode = areaCodes.get(i);
                break;
            }
        }

        return areaCode;
    }

    /**
     * Uses an exact, case-sensitive match on code and returns an empty string when none matches.
     */
    public String getAbbrByCode(String code) {
        String abbr = "";
        List<AreaCode> areaCodes = getInstance().getAreaCodes();
        for (AreaCode areaCode : areaCodes) {
            if (areaCode.getCode().equals(code)) {
                abbr = areaCode.getAbbr();
                break;
            }
        }
        return abbr;
    }

    /**
     * 利用 continent + nation_code 定位区位码。
     */
    public Country findCountry(List<Country> ls, String code) {
        if (ls == null || TextUtils.isEmpty(code)) {
            return null;
        }
        Country result = null;
        // Only the first two underscore-separated parts form the key, so "a_b_c" looks up "a_b". A
        // code with no underscore, a null list or an empty code returns null.
        String[] pp = code.split("_");
        if (pp.length >= 2) {
            String ccode = pp[0] + "_" + pp[1];
            LinkedHashMap<String, Country> lht = buildCountryMap(ls);
            for (String key : lht.keySet()) {
                if (key.equals(ccode)) {
                    result = lht.get(key);
                    break;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    private LinkedHashMap<String, Country> buildCountryMap(List<Country> countries) {
        LinkedHashMap<String, Country> result = new LinkedHashMap<>();

        for (int i = 0; i < countries.size(); i++) {
            // Keys take the form continent_nation_code; a repeated key keeps the later country,
            // since put replaces the value.
            result.put(countries.get(i).continent + "_" + countries.get(i).nation_code, countries.get(i));
        }

        return result;
    }
}
