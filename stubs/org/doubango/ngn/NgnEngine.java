/*
 * Keeps one lazily made engine with fixed service objects; start() launches the
 * getNativeServiceClass() service once the application context exists, and stop() unregisters SIP
 * when registered, stops the ring tone and that service, so start() can run again.
 */
package org.doubango.ngn;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnContactService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.INgnSoundService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnContactService;
import org.doubango.ngn.services.impl.NgnHistoryService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.services.impl.NgnSoundService;

/**
 * Stand-in for the doubango engine: holds the services and starts the native service named by
 * {@link #getNativeServiceClass()}. SIP traffic goes through {@link org.doubango.ngn.sip.SipWire}.
 */
public class NgnEngine {
    protected static NgnEngine sInstance;

    private final INgnConfigurationService mConfigurationService = new NgnConfigurationService();
    private final INgnSipService mSipService = new NgnSipService(mConfigurationService);
    private final INgnSoundService mSoundService = new NgnSoundService();
    private final INgnContactService mContactService = new NgnContactService();
    private final INgnHistoryService mHistoryService = new NgnHistoryService();
    private boolean mStarted;

    protected NgnEngine() {
    }

    public static NgnEngine getInstance() {
        if (sInstance == null) {
            sInstance = new NgnEngine();
        }
        return sInstance;
    }

    public synchronized boolean start() {
        final Context context = NgnApplication.getContext();
        if (!mStarted && context != null) {
            context.startService(new Intent(context, getNativeServiceClass()));
            mStarted = true;
        }
        return mStarted;
    }

    public synchronized boolean stop() {
        if (mStarted) {
            if (mSipService.isRegistered()) {
                mSipService.unRegister();
            }
            mSoundService.stopRingTone();
            final Context context = NgnApplication.getContext();
            context.stopService(new Intent(context, getNativeServiceClass()));
            mStarted = false;
        }
        return true;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public INgnConfigurationService getConfigurationService() {
        return mConfigurationService;
    }

    public INgnSipService getSipService() {
        return mSipService;
    }

    public INgnSoundService getSoundService() {
        return mSoundService;
    }

    public INgnContactService getContactService() {
        return mContactService;
    }

    public INgnHistoryService getHistoryService() {
        return mHistoryService;
    }

    public Class<? extends NgnNativeService> getNativeServiceClass() {
        return NgnNativeService.class;
    }
}
