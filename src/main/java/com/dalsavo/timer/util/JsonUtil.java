/*
 * Hands out one lazily made Gson and parses JSON arrays into typed lists.
 */
package com.dalsavo.timer.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One shared Gson for the app.
 */
public class JsonUtil {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
        // The parameterized ArrayList<cls> type makes Gson build cls objects for the elements.
        return getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }
}
