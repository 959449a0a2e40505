package com.htc.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device customization reader (not to be had here). a(name, mode, flag) opens the
 * named customization and a(key, default) reads a value of it. This machine has no customization,
 * so every key gives the default until a test's own call to put stores values.
 */
public class a {
    private static final Map<String, String[]> stored = new HashMap<>();

    private String name;

    public a a(String name, int mode, boolean flag) {
        this.name = name;
        return this;
    }

    public String[] a(String key, String[] defaultValue) {
        String[] values = stored.get(name + "/" + key);
        return values != null ? values : defaultValue;
    }

    /**
     * For tests only: stores the values a customized device holds under name and key.
     */
    public static void put(String name, String key, String[] values) {
        stored.put(name + "/" + key, values);
    }
}
