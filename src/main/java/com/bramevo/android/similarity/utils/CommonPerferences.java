package com.bramevo.android.similarity.utils;

import com.bramevo.android.similarity.http.model.RNMoudle;
import com.google.gson.reflect.TypeToken;

/**
 * Holds only the Gson type token for RNMoudle.
 */
public class CommonPerferences {

    /**
     * Subclassing captures RNMoudle as a runtime generic type for Gson.
     */
    static final class RNMoudleTypeToken extends TypeToken<RNMoudle>
    {

        RNMoudleTypeToken()
        {
        }
    }
}
