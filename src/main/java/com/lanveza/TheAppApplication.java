/*
 * Application class that sets up process-wide state. onCreate loads the country lists and
 * registers a NetworkChangeReceiver for Wi-Fi state, Wi-Fi network and connectivity changes. That
 * receiver lasts for the life of the application object. TheAppActivity reports each resume and
 * pause through the static methods, which track whether an app activity is in the foreground and
 * which one. onTerminate unregisters the network receiver.
 */
package com.lanveza;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.lanveza.comm.NetworkChangeReceiver;
import com.lanveza.data.CountryAdapter;
import com.lanveza.utils.L;

import org.doubango.ngn.NgnApplication;

public class TheAppApplication extends NgnApplication {
    private final static String TAG = TheAppApplication.class.getName();
    /**
     * Written by activityResumed and activityPaused.
     */
    public static boolean activityVisible = false;
    /**
     * Not cleared on pause, so it keeps the last resumed class name even while activityVisible is
     * false.
     */
    public static String currentActivityClassName;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    public void onCreate(){
        super.onCreate();

        CountryAdapter.populateCountryLists(getContext());
        networkChangeReceiver  = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Wi-Fi and connectivity changes
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered at runtime on the application, since newer Android versions do not
            // deliver CONNECTIVITY_ACTION to receivers declared in the manifest.
            registerReceiver(networkChangeReceiver, intentFilter);
    }

    public static void activityResumed(Class cls) {
        activityVisible = true;
        currentActivityClassName = cls.getSimpleName();

        L.print(2, TAG, "activityResumed - " + cls.getSimpleName());
    }

    /**
     * Clears the flag only; the name is kept until the next resume overwrites it.
     */
    public static void activityPaused(Class cls) {
        activityVisible = false;

        L.print(2, TAG, "activityPaused - " + cls.getSimpleName());
    }

    @Override
    public void onTerminate() {
        try {
            // If the receiver is already unregistered, that exception is swallowed so
            // super.onTerminate still runs.
            unregisterReceiver(networkChangeReceiver);
        } catch (IllegalStateException e) { /* NOOP */ }
        super.onTerminate();
    }
}
