package org.doubango.ngn.services;

/** Stand-in for the doubango engine: the configuration service (entries named in NgnConfigurationEntry). */
public interface INgnConfigurationService {
    boolean putString(String entry, String value);

    boolean putInt(String entry, int value);

    boolean putBoolean(String entry, boolean value);

    String getString(String entry, String defaultValue);

    boolean getBoolean(String entry, boolean defaultValue);

    boolean commit();
}
