package org.doubango.ngn.events;

/** Stand-in for the doubango engine: MSRP event types. */
public enum NgnMsrpEventTypes {
    DATA
}
