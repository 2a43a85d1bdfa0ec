package com.lanveza.start;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Context.sendBroadcast as a phone does it: the system copies the intent when it is sent, so a sender that then
 * changes the same Intent and sends it again (SipServiceHelper's registration events) does not change what the
 * receivers of the first broadcast get. Robolectric's own hands the sender's object to the receivers later, on the
 * main looper. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Broadcasts extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        // The copy is taken now, so changes the sender makes to its Intent after this call never
        // reach receivers of this broadcast.
        super.sendBroadcast(new Intent(intent));
    }
}
