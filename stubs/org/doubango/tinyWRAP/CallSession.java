package org.doubango.tinyWRAP;

import org.doubango.ngn.sip.NgnSipStack;

/** Stand-in for doubango's native call session wrapper: only the call transfer (REFER). */
public class CallSession {
    private final NgnSipStack mStack;
    private final long mSessionId;

    public CallSession(NgnSipStack stack, long sessionId) {
        mStack = stack;
        mSessionId = sessionId;
    }

    /** Asks the other end to move the call to referToUri. */
    public boolean transfer(String referToUri) {
        return mStack.send(wire -> wire.transfer(mSessionId, referToUri));
    }
}
