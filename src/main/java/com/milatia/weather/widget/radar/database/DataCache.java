/*
 * Holds objects in memory in one process-wide instance, using three maps keyed by class, by int
 * and by String. Each map is created on its first push, so get or pop with a key type that was
 * never pushed reaches a null map. pop returns the value and removes it, while get leaves it in
 * place.
 */
package com.milatia.weather.widget.radar.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private Map<Class<?>, Object> dataByClass;
    private Map<Integer, Object> dataByInt;
    private Map<String, Object> dataByString;
    /**
     * volatile together with the check-lock-check in getInstance lets only one instance be created
     * across threads.
     */
    private static volatile DataCache sInstance;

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


    public Map<String, Object> getDataByString() {
        return dataByString;
    }

    /**
     * Keys by the object's runtime class, so one value is kept per class and a later push of the
     * same class replaces it.
     */
    public <T> void push(T data) {
        if (dataByClass == null) {
            dataByClass = new HashMap<>();
        }

        dataByClass.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class key) {
        T data = (T) dataByClass.get(key);
        dataByClass.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class key) {
        return (T) dataByClass.get(key);
    }

    public <T> void push(int key, T data) {
        if (dataByInt == null) {
            dataByInt = new HashMap<>();
        }

        dataByInt.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        T data = (T) dataByInt.get(key);
        dataByInt.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return (T) dataByInt.get(key);
    }

    public <T> void push(String key, T data) {
        if (dataByString == null) {
            dataByString = new HashMap<>();
        }
        dataByString.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        T data = (T) dataByString.get(key);
        dataByString.remove(key);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) dataByString.get(key);
    }
}
