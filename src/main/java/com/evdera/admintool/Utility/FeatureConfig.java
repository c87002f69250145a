/*
 * Static feature-flag table. setFeatures stores each JSON entry as a boolean, isEnabled returns
 * false for unknown keys, and clearMap empties the table.
 */
package com.evdera.admintool.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class FeatureConfig {
    private static final Map<String, Boolean> features = new HashMap<>();

    public static void setFeatures(JsonObject json) {
        // Entries are merged: keys missing from json keep their earlier value, so call clearMap
        // first for a full replacement.
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            features.put(entry.getKey(), entry.getValue().getAsBoolean());
        }
    }

    public static boolean isEnabled(String key) {
        return features.getOrDefault(key, false);
    }
    public static void clearMap(){
        features.clear();
    }
}
