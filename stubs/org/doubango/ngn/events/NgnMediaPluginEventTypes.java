package org.doubango.ngn.events;

/** Stand-in for the doubango engine: media plugin event types. */
public enum NgnMediaPluginEventTypes {
    STARTED_OK
}
