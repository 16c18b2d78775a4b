// Stand-in for the Wearable DataMap of Google Play services: keeps string values by key.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Play services' DataMap also holds numbers, assets and nested maps; this one holds only strings.
 */
public class DataMap {
    private final Map<String, String> mValues = new HashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return mValues.get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public void putAll(DataMap dataMap) {
        mValues.putAll(dataMap.mValues);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
