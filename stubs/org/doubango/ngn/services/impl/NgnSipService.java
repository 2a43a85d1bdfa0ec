package org.doubango.ngn.services.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.sip.SipWire;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/** Stand-in for the doubango engine: registers the configured identity through the stack's {@link org.doubango.ngn.sip.SipWire}. */
public class NgnSipService implements INgnSipService {
    private final INgnConfigurationService mConfig;
    private final NgnSipStack mStack = new NgnSipStack();
    private volatile boolean mRegistered;
    /** Counts the registrations, so that a refresh of an ended one stops. */
    private int mRegistration;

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
     * Returns false when there is no network. An accepted registration is refreshed every NETWORK_REGISTRATION_TIMEOUT
     * seconds; a refresh that is refused or that nothing answers ends it (UNREGISTRATION_OK with the phrase).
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
                refresh(++mRegistration, impi, impu, displayName, password);
            } else {
                event(NgnRegistrationEventTypes.REGISTRATION_NOK, phrase);
                event(NgnRegistrationEventTypes.UNREGISTRATION_OK, phrase);
            }
        });
    }

    private void refresh(int registration, String impi, String impu, String displayName, String password) {
        final long expires = Long.parseLong(mConfig.getString(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT, "3600"));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mRegistered && registration == mRegistration) {
                final SipWire wire = SipWire.current;
                final String phrase = wire == null ? "Transport error" : wire.register(mStack, impi, impu, displayName, password);
                if (phrase == null) {
                    refresh(registration, impi, impu, displayName, password);
                } else {
                    mRegistered = false;
                    event(NgnRegistrationEventTypes.UNREGISTRATION_OK, phrase);
                }
            }
        }, expires * 1000);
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
