package com.bramevo.android.similarity.http;

import android.content.Context;
import android.support.v4.util.Pair;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.BluedSimilarity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads backend error replies and shows them to the user.
 */
public class BluedHttpUtils {

    /**
     * The backend's code and message from an error body {"code":..., "message":...}. Without a
     * readable code the HTTP status stands in, with an empty message.
     */
    public static Pair<Integer, String> parseError(int statusCode, String content) {
        int code = statusCode;
        String message = "";
        try {
            JsonObject body = new JsonParser().parse(content).getAsJsonObject();
            if (body.has("code")) {
                code = body.get("code").getAsInt();
            }
            if (body.has("message") && !body.get("message").isJsonNull()) {
                message = body.get("message").getAsString();
            }
        } catch (Exception e) {
            // Not a JSON error body (no response, or an HTML page): keep the status.
        }
        return new Pair<>(code, message);
    }

    /**
     * Toasts the app's text for the failure: the string "e<code>" when the app has one for the
     * backend code, otherwise the text for the HTTP status (0 = no response).
     */
    public static void handleError(Throwable error, int statusCode, String content) {
        final String text = errorText(statusCode, content);
        AppInfo.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                AppMethods.showToast(text);
            }
        });
    }

    /** The text handleError shows. */
    public static String errorText(int statusCode, String content) {
        int code = parseError(statusCode, content).first;
        Context context = AppInfo.getAppContext();
        int textId = context.getResources().getIdentifier("e" + code, "string", context.getPackageName());
        return textId != 0 ? context.getString(textId) : BluedSimilarity.getStringResourceProvider().getErrorMessage(statusCode);
    }
}
