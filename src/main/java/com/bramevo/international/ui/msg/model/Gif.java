/*
 * Turns two JSON reply shapes into lists of Gif objects. getGifsFromJson reads a "results" array
 * and takes url, dims, preview and size from the "tinygif" object of each entry's first media
 * item. getHotGifsFromJson reads a "data" array whose entries carry url, dims and preview
 * directly. Neither parser throws on bad JSON: each prints the stack trace and returns whatever it
 * has collected. Neither parser fills id, tag, classify, is_gif or showPreview.
 */
package com.bramevo.international.ui.msg.model;

import android.text.TextUtils;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gif model
 */
@NotProguard
public class Gif {
    public String id;
    public String tag;
    public String classify;
    public long size;

    public String url;
    public int[] dims;
    public String preview;
    public int is_gif;
    public boolean showPreview = false;

    /**
     * A malformed top-level string yields an empty list. A missing field inside one item skips
     * only that item. An entry of "results" that is not an object throws outside the inner try,
     * which ends the loop and returns the items parsed before it.
     */
    public static List<Gif> getGifsFromJson(String jsonresult) {
        LogUtils.logCommon("gif log search:", jsonresult);
        List<Gif> result = new ArrayList<Gif>();
        try {
            JSONObject json = new JSONObject(jsonresult);
            JSONArray results = json.optJSONArray("results");
            if (null != results && results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject itemjson = results.getJSONObject(i);
                    JSONArray media = itemjson.optJSONArray("media");
                    if (media != null && media.length() > 0) {
                        try {
                            JSONObject itemjson2 = media.getJSONObject(0);
                            JSONObject mediaDic = itemjson2.getJSONObject("tinygif");
                            Gif model = new Gif();
                            model.url = gifReplace(mediaDic.getString("url"));
                            JSONArray ds = mediaDic.getJSONArray("dims");
                            // getInt(1) throws when dims has fewer than two values, so such an
                            // item is dropped.
                            model.dims = new int[]{ds.getInt(0), ds.getInt(1)};
                            model.preview = mediaDic.getString("preview");
                            model.size = mediaDic.getLong("size");
                            result.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same error handling as getGifsFromJson, but the url is kept exactly as given and size stays
     * 0.
     */
    public static List<Gif> getHotGifsFromJson(String jsonresult) {
        LogUtils.logCommon("gif log hot:", jsonresult);
        List<Gif> result = new ArrayList<Gif>();
        try {
            JSONObject json = new JSONObject(jsonresult);
            JSONArray data = json.optJSONArray("data");
            if (null != data && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject itemjson = data.getJSONObject(i);
                    try {
                        Gif model = new Gif();
                        model.url = itemjson.getString("url");
                        LogUtils.logCommon("gif log hot url: ", model.url);
                        JSONArray ds = itemjson.getJSONArray("dims");
                        model.dims = new int[]{ds.getInt(0), ds.getInt(1)};
                        model.preview = itemjson.getString("preview");
                        result.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the url unchanged when it is non-empty; null or empty input gives "", so callers
     * never get null back.
     */
    public static String gifReplace(String url) {
        String afterStr = "";
        if (!TextUtils.isEmpty(url)) {
            afterStr = url;
            LogUtils.logCommon("gif log search url: ", afterStr);
        }
        return afterStr;
    }
}
