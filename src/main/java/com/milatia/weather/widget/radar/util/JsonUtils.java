/*
 * Parses a JSON string into an instance of a given class with Gson, returning null for null or
 * malformed input.
 */
package com.milatia.weather.widget.radar.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {

        if (json == null)
            return null;

        T result = null;
        try {
            // Gson builds its adapter from this TypeToken, whose raw type is classOfT. A
            // JsonSyntaxException is printed and leaves result null; other exceptions propagate to
            // the caller.
            result = new Gson().fromJson(json, new JsonUtils.TypeToken(classOfT));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Parameterized type whose raw type and single type argument are both the given class
    public static class TypeToken<T> implements ParameterizedType {

        private Class<T> raw;

        public TypeToken(Class<T> raw) {
            this.raw = raw;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{raw};
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks the type as top-level rather than a member of another type.
            return null;
        }
    }
}
