package org.doubango.ngn.events;

/** Stand-in for the doubango engine: registration event types. */
public enum NgnRegistrationEventTypes {
    REGISTRATION_OK, REGISTRATION_NOK, REGISTRATION_INPROGRESS, UNREGISTRATION_OK, UNREGISTRATION_NOK, UNREGISTRATION_INPROGRESS
}
