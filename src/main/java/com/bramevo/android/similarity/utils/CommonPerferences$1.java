package com.bramevo.android.similarity.utils;

import com.bramevo.android.similarity.http.model.RNMoudle;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassing captures RNMoudle as a runtime generic type for Gson.
 */
final class RNMoudleTypeToken extends TypeToken<RNMoudle>
{

    RNMoudleTypeToken()
    {
    }
}
