package org.doubango.ngn.events;

/** Stand-in for the doubango engine: call (INVITE) event types. */
public enum NgnInviteEventTypes {
    INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMWAIT, TERMINATED, MEDIA_UPDATED
}
