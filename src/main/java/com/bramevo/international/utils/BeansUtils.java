/*
 * Merges partial login JSON into the held login result. The JSON is parsed once into a
 * BluedLoginResult and once as a JSONObject. For each JSON key, the held result's declared field
 * with the same name, compared case-insensitively, receives the value read from the parsed object.
 */
package com.bramevo.international.utils;

import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.user.UserInfo;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

public class BeansUtils {

    /**
     * 更新补齐缺少的数据
     *
     * @param json
     */
    public static void mergeLoginResult(String json) {
        try {
            BluedLoginResult currResult = new Gson().fromJson(json, BluedLoginResult.class);
            BluedLoginResult loginResult = UserInfo.getInstance().getLoginResult();
            // A new wealth_level of 8 sets special_effect to 1 on the held result before the field
            // copy.
            if (currResult.getWealth_level() == 8) {
                UserInfo.getInstance().getLoginResult().setSpecial_effect(1);
            }

            Field[] fields = loginResult.getClass().getDeclaredFields();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = ReflectionUtils.getFieldValue(currResult, key);
                for (Field field : fields) {
                    String key1 = field.getName();
                    if (key1.toUpperCase().equals(key.toUpperCase())) {
                        // A null value leaves the held field unchanged. An exception partway
                        // through the loop leaves the fields already copied in place.
                        if (value != null) {
                            ReflectionUtils.setFieldValue(loginResult, key1, value);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
