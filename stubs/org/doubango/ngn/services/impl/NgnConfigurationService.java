package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnConfigurationService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the doubango engine: configuration kept in memory (the app writes it before each registration). */
public class NgnConfigurationService implements INgnConfigurationService {
    private final Map<String, String> mValues = Collections.synchronizedMap(new HashMap<String, String>());

    @Override
    public boolean putString(String entry, String value) {
        mValues.put(entry, value);
        return true;
    }

    @Override
    public boolean putInt(String entry, int value) {
        return putString(entry, String.valueOf(value));
    }

    @Override
    public boolean putBoolean(String entry, boolean value) {
        return putString(entry, String.valueOf(value));
    }

    @Override
    public String getString(String entry, String defaultValue) {
        final String value = mValues.get(entry);
        return value == null ? defaultValue : value;
    }

    @Override
    public boolean getBoolean(String entry, boolean defaultValue) {
        final String value = mValues.get(entry);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** Values are in effect as soon as they are put; nothing is stored. */
    @Override
    public boolean commit() {
        return true;
    }
}
