package org.doubango.ngn.events;

/** Stand-in for the doubango engine: subscription event types. */
public enum NgnSubscriptionEventTypes {
    SUBSCRIPTION_OK, SUBSCRIPTION_NOK, SUBSCRIPTION_INPROGRESS, INCOMING_NOTIFY
}
