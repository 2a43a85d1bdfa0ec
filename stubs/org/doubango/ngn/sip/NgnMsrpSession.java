package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnPredicate;

/** Stand-in for the doubango engine: an MSRP (chat) session. */
public class NgnMsrpSession extends NgnInviteSession {

    private NgnMsrpSession(NgnSipStack stack, NgnMediaType mediaType, String toUri) {
        super(stack, mediaType);
        setRemotePartyUri(toUri);
    }

    public static NgnMsrpSession createOutgoingSession(NgnSipStack stack, NgnMediaType mediaType, String toUri) {
        return new NgnMsrpSession(stack, mediaType, toUri);
    }

    public static NgnMsrpSession getSession(long id) {
        return find(NgnMsrpSession.class, s -> s.getId() == id);
    }

    public static NgnMsrpSession getSession(NgnPredicate<NgnMsrpSession> predicate) {
        return find(NgnMsrpSession.class, predicate);
    }

    /** The terminal offers no MSRP relay, so chat data cannot be sent. */
    public boolean SendMessage(String message) {
        return false;
    }
}
