package com.milatia.weather.widget.radar.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory holder with three separate maps keyed by class, int and string; none of
 * the maps is synchronized.
 */
public class DataCache {
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;
    private static volatile DataCache sInstance;

    /**
     * Double-checked locking; the volatile field makes the published instance visible to other
     * threads.
     */
    public static DataCache getInstance() {
        DataCache dataCache = sInstance;
        if (dataCache == null) {
            synchronized (DataCache.class) {
                dataCache = sInstance;
                if (dataCache == null) {
                    dataCache = new DataCache();
                    sInstance = dataCache;
                }
            }
        }
        return dataCache;
    }


    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }

        // Keyed by the runtime class, so a later push of the same class replaces the earlier
        // value.
        dataMap.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class key) {
        // Throws NullPointerException if nothing was ever pushed by class, since the map is
        // created lazily on push.
        T data = (T) dataMap.get(key);
        dataMap.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class key) {
        return (T) dataMap.get(key);
    }

    public <T> void push(int key, T data) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }

        dataListMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        // Throws NullPointerException if no int key was ever pushed; a missing key returns null.
        T data = (T) dataListMap.get(key);
        dataListMap.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return (T) dataListMap.get(key);
    }

    public <T> void push(String key, T data) {
        if (dataListMap2 == null) {
            dataListMap2 = new HashMap<>();
        }
        dataListMap2.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        // Throws NullPointerException if no string key was ever pushed; a missing key returns
        // null.
        T data = (T) dataListMap2.get(key);
        dataListMap2.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) dataListMap2.get(key);
    }
}
