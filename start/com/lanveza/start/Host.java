package com.lanveza.start;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import terminal.TerminalHttp;
import terminal.TerminalSip;

/**
 * What the host gives the app here: the terminal stand-in (its web service and its SIP side), started beside the
 * app by the start command and the tests, and the steps that play the terminal's other party.
 */
public class Host {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    public static void startTerminal() throws java.io.IOException {
        TerminalHttp.start();
        TerminalSip.install();
    }

    /** Runs a service that the app started, as the system would (Robolectric only records the start). */
    @SuppressWarnings("unchecked")
    public static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            if (!SERVICES.containsKey(name)) {
                SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            SERVICES.get(name).withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A steps-file line that is not a user action: the terminal's side (e.g. "ring 5551234"). */
    public static void terminalStep(String verb, String arg) {
        throw new IllegalArgumentException("unknown step: " + verb + " " + arg);
    }
}
