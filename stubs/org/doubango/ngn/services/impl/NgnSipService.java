package org.doubango.ngn.services.impl;

import android.content.Context;

import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/** Stand-in for the doubango engine: registers the configured identity through the stack's {@link org.doubango.ngn.sip.SipWire}. */
public class NgnSipService implements INgnSipService {
    private final INgnConfigurationService mConfig;
    private final NgnSipStack mStack = new NgnSipStack();
    private volatile boolean mRegistered;

    public NgnSipService(INgnConfigurationService config) {
        mConfig = config;
    }

    @Override
    public boolean isRegistered() {
        return mRegistered;
    }

    @Override
    public NgnSipStack getSipStack() {
        return mStack;
    }

    /** Subscriptions are possible while registered. */
    @Override
    public boolean isSubscriptionEnabled() {
        return mRegistered;
    }

    /**
     * Sends REGISTER with the configured identity; the outcome comes as registration events. A refused registration
     * gives REGISTRATION_NOK, then UNREGISTRATION_OK (the registration dialog ends), both with the reason phrase.
     * Returns false when there is no network.
     */
    @Override
    public boolean register(Context context) {
        final String impi = mConfig.getString(NgnConfigurationEntry.IDENTITY_IMPI, "");
        final String impu = mConfig.getString(NgnConfigurationEntry.IDENTITY_IMPU, "");
        final String displayName = mConfig.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "");
        final String password = mConfig.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, "");
        return mStack.send(wire -> {
            event(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS, "Trying");
            final String phrase = wire.register(mStack, impi, impu, displayName, password);
            mRegistered = phrase == null;
            if (mRegistered) {
                event(NgnRegistrationEventTypes.REGISTRATION_OK, "OK");
            } else {
                event(NgnRegistrationEventTypes.REGISTRATION_NOK, phrase);
                event(NgnRegistrationEventTypes.UNREGISTRATION_OK, phrase);
            }
        });
    }

    @Override
    public boolean unRegister() {
        return mRegistered && mStack.send(wire -> {
            wire.unregister(mStack);
            mRegistered = false;
            event(NgnRegistrationEventTypes.UNREGISTRATION_OK, "OK");
        });
    }

    private static void event(NgnRegistrationEventTypes type, String phrase) {
        NgnSipStack.broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT, new NgnRegistrationEventArgs(type, phrase));
    }
}
