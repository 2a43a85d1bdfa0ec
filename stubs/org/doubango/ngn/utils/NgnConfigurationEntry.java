/*
 * These are only part of the engine's entry names, each spelled as its own field name.
 */
package org.doubango.ngn.utils;

/** Stand-in for the doubango engine: names of the engine's configuration entries. */
public class NgnConfigurationEntry {
    public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
    public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
    public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
    public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
    public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
    public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
    public static final String NETWORK_REALM = "NETWORK_REALM";
    public static final String NETWORK_REGISTRATION_TIMEOUT = "NETWORK_REGISTRATION_TIMEOUT";
    public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
    public static final String GENERAL_ENUM_DOMAIN = "GENERAL_ENUM_DOMAIN";
    public static final String GENERAL_SEND_DEVICE_INFO = "GENERAL_SEND_DEVICE_INFO";
}
