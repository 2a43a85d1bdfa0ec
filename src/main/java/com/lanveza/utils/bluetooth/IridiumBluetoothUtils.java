/*
 * Routes call audio to a Bluetooth headset over an SCO link and tracks whether that link is up.
 * getInstance lazily creates one shared object and fetches the audio manager and the default
 * adapter. canBluetooth decides whether a usable audio device is present, and setBluetoothOn
 * starts SCO and switches routing. Between register and unregister, mediaStateReceiver rewrites
 * the shared flags isBluetoothConnected and isBluetoothScoStart from SCO state broadcasts and
 * passes the result to one listener. register uses the stored context, so getInstance must run
 * first.
 */
package com.lanveza.utils.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lanveza.utils.L;
import com.lanveza.utils.Utils;

import org.doubango.ngn.NgnApplication;

public class IridiumBluetoothUtils {


    /**
     * Shared instance, assigned on the first getInstance call.
     */
    public static IridiumBluetoothUtils instance;
    private static final String TAG = IridiumBluetoothUtils.class.getSimpleName();

    private static final String THIS_FILE = "AppBT";

    private AudioManager audioManager;

    private BluetoothAdapter bluetoothAdapter;


    private BluetoothStateChangeListener btChangesListener;

    private Context context;
    /**
     * Set by setBluetoothOn or by the receiver once SCO is up, and cleared on turn-off or on a
     * disconnected broadcast; isBluetoothOn returns it.
     */
    private boolean isBluetoothConnected = false;
    /**
     * Stays true from startBluetoothSocket until stopBluetoothSocket or a disconnected broadcast,
     * which prevents a second startBluetoothSco call.
     */
    private boolean isBluetoothScoStart;

    public IridiumBluetoothUtils() {
        isBluetoothConnected = false;
    }

    /**
     * Only the first caller's context is stored; later calls ignore their argument and return the
     * same object.
     */
    public static IridiumBluetoothUtils getInstance(Context context) {
        if (instance == null) {
            instance = new IridiumBluetoothUtils();
            instance.setContext(context);
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        this.audioManager = NgnApplication.getAudioManager();
        // The adapter is looked up once; if that throws a RuntimeException it stays null and
        // canBluetooth returns false.
        if (this.bluetoothAdapter == null) {
            try {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException rE) {
                Log.w(THIS_FILE, "Cant get default bluetooth adapter ", rE);
            }
        }
    }

    /**
     * Returns true only when a bonded device is audio-capable and SCO is available off call; on
     * the hasICS branch, A2DP or HEADSET must also be connected.
     */
    public boolean canBluetooth() {
        if (bluetoothAdapter == null) {
            return false;
        }

        boolean hasDevice = false;
        if (bluetoothAdapter.isEnabled()) {
            // From API 31, listing bonded devices needs BLUETOOTH_CONNECT; without that permission
            // hasDevice stays false.
            if (Build.VERSION.SDK_INT < 31 || (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    BluetoothClass bluetoothClass = device.getBluetoothClass();

                    if (bluetoothClass != null) {
                        int deviceClass = bluetoothClass.getDeviceClass();
                        // A device qualifies if it offers the RENDER service or its class is
                        // headset, car audio or handsfree; the first match ends the loop.
                        if (bluetoothClass.hasService(BluetoothClass.Service.RENDER)
                                || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                                || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                                || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
                            hasDevice = true;
                            break;
                        }
                    }
                }
            }
        }

        boolean canBt = false;
        if (Utils.hasICS()) {
            // Check for A2DP or headset profile
            canBt = hasDevice &&
                    this.audioManager.isBluetoothScoAvailableOffCall() &&
                    ((bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) ||
                            (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED));

        } else {
            // Check for device
            canBt = hasDevice && this.audioManager.isBluetoothScoAvailableOffCall();
        }

        L.print(1, TAG, THIS_FILE + " Can I do BT ? " + canBt);
        return canBt;
    }

    /**
     * Turning on starts SCO, waits, then routes audio and marks the link connected without waiting
     * for the broadcast. Turning off clears the flag and the routing but leaves the SCO channel
     * running, which stopBluetoothSocket stops. If the requested state already matches the flag,
     * only the audio manager's SCO routing is resynced.
     */
    public void setBluetoothOn(boolean on) {
        L.print(1, TAG, THIS_FILE + " Ask for " + on + " vs " + this.audioManager.isBluetoothScoOn());
        L.print(1, TAG, THIS_FILE + " Audio Mode is  " + this.audioManager.getMode() + " before setBluetoothOn " + on);
        // targetBt is only read by the receiver's log line.
        targetBt = on;
        if (on != this.isBluetoothConnected) {
            if (on) {
                L.print(1, TAG, THIS_FILE + " BT SCO on >>>");
                startBluetoothSocket();
                // Blocks the calling thread for 500 ms after requesting SCO.
                SystemClock.sleep(500);
                // startBluetoothSocket leaves this flag true whether it started SCO now or
                // earlier, so this branch normally runs.
                if (isBluetoothScoStart) {
                    this.audioManager.setBluetoothScoOn(true);
                    isBluetoothConnected = true;
                }
            } else {
                L.print(1, TAG, THIS_FILE + " BT SCO off >>>");
                isBluetoothConnected = false;
                this.audioManager.setBluetoothScoOn(false);
            }
        } else {
            if (on != this.audioManager.isBluetoothScoOn()) {
                this.audioManager.setBluetoothScoOn(on);
            }
        }
    }

    /**
     * Clears routing, stops SCO and resets the start flag; isBluetoothConnected keeps its value
     * until a disconnected broadcast arrives.
     */
    public void stopBluetoothSocket() {
        if (this.audioManager != null) {
            L.print(1, TAG, THIS_FILE + " Audio Mode before stopBluetoothSocket " + this.audioManager.getMode());
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
            isBluetoothScoStart = false;

            L.print(1, TAG, THIS_FILE + " " + " stopBluetoothSocket " + this.audioManager.isBluetoothScoOn());
        }
    }

    private void startBluetoothSocket() {
        if (this.audioManager != null && !isBluetoothScoStart) {
            // Starts the BT SCO channel; its state arrives via ACTION_SCO_AUDIO_STATE_UPDATED.
            this.audioManager.startBluetoothSco();
            isBluetoothScoStart = true;
            L.print(1, TAG, THIS_FILE + " BlueToothstartBluetoothSocket started");
        }

        L.print(1, TAG, THIS_FILE + " Audio Mode " + this.audioManager.getMode());
    }

    public boolean isBluetoothOn() {
        return isBluetoothConnected;
    }

    /**
     * CONNECTED sets both flags and DISCONNECTED clears both. Other states change no flag but
     * still notify the listener with the current value.
     */
    private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.print(1, TAG, THIS_FILE + " >>> BT SCO state changed !!! ");
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // A broadcast without the extra reads as SCO_AUDIO_STATE_ERROR, which changes no
                // flag.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                L.print(1, TAG, THIS_FILE + " BT SCO state changed : " + state + " target is " + targetBt);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    isBluetoothConnected = true;
                    isBluetoothScoStart = true;
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    isBluetoothConnected = false;
                    isBluetoothScoStart = false;
                }
                if (btChangesListener != null) {
                    btChangesListener.onBluetoothStateChanged(isBluetoothConnected);
                }
            }
        }
    };

    private boolean targetBt = false;

    /**
     * Needs the context stored by setContext; pair each call with unregister.
     */
    public void register() {
        L.print(1, TAG, THIS_FILE + " Register BT media receiver");
        context.registerReceiver(mediaStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

    }

    /**
     * Unregistering a receiver that is not registered throws, so an unmatched or repeated call
     * only logs a warning.
     */
    public void unregister() {
        try {
            L.print(1, TAG, THIS_FILE + " Unregister BT media receiver");
            context.unregisterReceiver(mediaStateReceiver);
        } catch (Exception e) {
            Log.w(THIS_FILE, "Failed to unregister media state receiver", e);
        }
    }


    /**
     * Only one listener is held; setting another replaces it, and null stops notifications.
     */
    public void setBluetoothChangeListener(BluetoothStateChangeListener btChangesListener) {
        this.btChangesListener = btChangesListener;
    }

    public interface BluetoothStateChangeListener {
        void onBluetoothStateChanged(boolean isBluetoothConnected);
    }


}
