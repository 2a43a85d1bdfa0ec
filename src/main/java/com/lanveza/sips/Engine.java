package com.lanveza.sips;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;

/**
 * The app's SIP engine: the doubango engine with {@link SipServiceHelper} as its background service.
 */
public class Engine extends NgnEngine {

    /**
     * Hides NgnEngine.getInstance so that the single engine is an Engine (callers cast to it).
     */
    public static NgnEngine getInstance() {
        // Replaces any instance that is not an Engine, including a plain NgnEngine, so the cast in
        // callers holds.
        if (!(sInstance instanceof Engine)) {
            sInstance = new Engine();
        }
        return sInstance;
    }

    public Engine() {
        super();
    }

    @Override
    public Class<? extends NgnNativeService> getNativeServiceClass() {
        // The engine starts SipServiceHelper as its native service.
        return SipServiceHelper.class;
    }
}
