package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;

/** Stand-in for the doubango engine: a session set up by INVITE, with its call state. */
public abstract class NgnInviteSession extends NgnSipSession {
    public enum InviteState {
        NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
    }

    private final NgnMediaType mMediaType;
    protected volatile InviteState mState = InviteState.NONE;

    protected NgnInviteSession(NgnSipStack stack, NgnMediaType mediaType) {
        super(stack);
        mMediaType = mediaType;
    }

    public InviteState getState() {
        return mState;
    }

    public NgnMediaType getMediaType() {
        return mMediaType;
    }
}
