package org.doubango.ngn.events;

/** Stand-in for the doubango engine: messaging event types. */
public enum NgnMessagingEventTypes {
    INCOMING
}
