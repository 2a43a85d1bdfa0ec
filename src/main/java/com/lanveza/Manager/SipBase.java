/*
 * Declares call-session operations an implementer provides: registration and re-registration,
 * placing calls that return a string, and accepting, receiving and resuming calls.
 */
package com.lanveza.Manager;

public interface SipBase {

    String Key_INCALL = "Incall";
    String MESSAGE_CALL = "";

    boolean register();

    boolean unRegister();

    void reRegister();

    String makeCall(String calleeName, boolean isAudioOnly, boolean isSMSCall, String fromAccount);

    boolean acceptCall();

    boolean receiveCall();

    void resume();

}
