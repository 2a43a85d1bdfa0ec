package org.doubango.ngn.sip;

import android.content.Context;
import android.media.AudioManager;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.tinyWRAP.CallSession;

/**
 * Stand-in for the doubango engine: an audio call. Signalling goes through the {@link SipWire}; the stand-in has no
 * media path (RTP, camera), the audio routing goes to the AudioManager.
 */
public class NgnAVSession extends NgnInviteSession {
    private volatile boolean mHeld;

    private NgnAVSession(NgnSipStack stack, NgnMediaType mediaType) {
        super(stack, mediaType);
    }

    public static NgnAVSession createOutgoingSession(NgnSipStack stack, NgnMediaType mediaType) {
        return new NgnAVSession(stack, mediaType);
    }

    static NgnAVSession createIncomingSession(NgnSipStack stack, String fromUri) {
        final NgnAVSession session = new NgnAVSession(stack, NgnMediaType.Audio);
        session.setRemotePartyUri(fromUri);
        session.mState = InviteState.INCOMING;
        session.setConnectionState(ConnectionState.CONNECTING);
        session.onEvent(NgnInviteEventTypes.INCOMING, "Incoming Call");
        return session;
    }

    public static NgnAVSession getSession(long id) {
        return find(NgnAVSession.class, s -> s.getId() == id);
    }

    /** The first call, other than id, that is connected or connecting and not on hold. */
    public static NgnAVSession getFirstActiveCallAndNot(long id) {
        return find(NgnAVSession.class, s -> s.getId() != id && !s.mHeld
                && (s.getConnectionState() == ConnectionState.CONNECTING || s.getConnectionState() == ConnectionState.CONNECTED));
    }

    public static void releaseSession(NgnAVSession session) {
        if (session != null) {
            session.decRef();
        }
    }

    /** Moves the call state along with the event, then broadcasts it (on the main thread). */
    void onEvent(NgnInviteEventTypes type, String phrase) {
        mStack.post(() -> {
            if (mState == InviteState.TERMINATED) {
                return;
            }
            switch (type) {
                case RINGING:
                    mState = InviteState.REMOTE_RINGING;
                    break;
                case CONNECTED:
                    mState = InviteState.INCALL;
                    setConnectionState(ConnectionState.CONNECTED);
                    break;
                case TERMINATED:
                    mState = InviteState.TERMINATED;
                    setConnectionState(ConnectionState.TERMINATED);
                    break;
                default:
                    break;
            }
            NgnSipStack.broadcast(NgnInviteEventArgs.ACTION_INVITE_EVENT, new NgnInviteEventArgs(getId(), type, getMediaType(), phrase),
                    NgnInviteEventArgs.EXTRA_DATE, NgnSipStack.date());
        });
    }

    /** Sends the INVITE; without a network it is never answered and the call ends with a timeout. */
    public boolean makeCall(String remoteUri) {
        setRemotePartyUri(remoteUri);
        mState = InviteState.INPROGRESS;
        setConnectionState(ConnectionState.CONNECTING);
        onEvent(NgnInviteEventTypes.INPROGRESS, "Call In Progress");
        if (!mStack.send(wire -> wire.invite(mStack, getId(), remoteUri))) {
            onEvent(NgnInviteEventTypes.TERMINATED, "Request Timeout");
        }
        return true;
    }

    public boolean acceptCall() {
        if (!mStack.send(wire -> wire.accept(getId()))) {
            return false;
        }
        onEvent(NgnInviteEventTypes.CONNECTED, "OK");
        return true;
    }

    public boolean hangUpCall() {
        mStack.send(wire -> wire.hangUp(getId()));
        onEvent(NgnInviteEventTypes.TERMINATED, "Call Terminated");
        return true;
    }

    /** Puts the call on hold on this side. */
    public boolean holdCall() {
        // Only a flag is set and nothing goes to the network, unlike the doubango engine, which
        // signals the hold to the remote party.
        mHeld = true;
        return true;
    }

    /** Sends a DTMF digit: 0-9, 10 for '*', 11 for '#'. */
    public boolean sendDTMF(int digit) {
        return mStack.send(wire -> wire.dtmf(getId(), digit));
    }

    /** No RTP stream in this stand-in, so no packet to push. */
    public void pushBlankPacket() {
    }

    /** An audio call has no camera, so no rotation to compensate. */
    public int compensCamRotation(boolean preview) {
        return 0;
    }

    /** An audio call has no video to rotate. */
    public void setRotation(int rotation) {
    }

    /** Only video sessions need the screen's context (for their views). */
    public void setContext(Context context) {
    }

    public boolean onVolumeChanged(boolean up) {
        NgnApplication.getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    public void setSpeakerphoneOn(boolean on) {
        NgnApplication.getAudioManager().setSpeakerphoneOn(on);
    }

    public boolean isSpeakerOn() {
        return NgnApplication.getAudioManager().isSpeakerphoneOn();
    }

    public boolean isMicrophoneMute() {
        return NgnApplication.getAudioManager().isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean mute) {
        NgnApplication.getAudioManager().setMicrophoneMute(mute);
    }

    /** The call's native session (for the transfer). */
    public CallSession getSession() {
        return new CallSession(mStack, getId());
    }
}
