/*
 * Converts an Android Bundle into a JSONObject by copying it into a map first.
 */
package com.landetor.plugin.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject toJSON(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        // Every key is copied with its value as stored; an empty bundle gives an empty object.
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return toJSON(map);
    }

    public static JSONObject toJSON(Map<String, ?> map) {
        return new JSONObject(map);
    }
}
