package com.teltedor.gkscan.bdHelper;

import com.google.gson.Gson;

/**
 * JSON conversion of the Baidu requests and replies.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}
