package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the doubango engine's background service base class: the engine starts the app's subclass
 * (NgnEngine.getNativeServiceClass()); it is started, never bound.
 */
public class NgnNativeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
