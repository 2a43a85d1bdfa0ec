package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipStack;

/** Stand-in for the doubango engine: the SIP service (registration with the configured identity). */
public interface INgnSipService {
    boolean isRegistered();

    boolean register(Context context);

    boolean unRegister();

    NgnSipStack getSipStack();

    boolean isSubscriptionEnabled();
}
