/*
 * Reads the asset pagebiz_table.json as text and parses it with Gson into a map keyed by the JSON
 * object's property names.
 */
package com.bramevo.international.utils;

import com.google.gson.Gson;

import java.util.Map;

public class ReadFileHelper {

    public static Map<String, String> loadPagebizTable() {
        String pagebizJson = CommonMethod.readAssetFile("pagebiz_table.json");
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(pagebizJson, Map.class);

        return map;
    }

}
