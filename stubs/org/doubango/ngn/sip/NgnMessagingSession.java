package org.doubango.ngn.sip;

import org.doubango.ngn.events.NgnMessagingEventArgs;

/** Stand-in for the doubango engine: a session sending SIP MESSAGEs to one party. */
public class NgnMessagingSession extends NgnSipSession {

    private NgnMessagingSession(NgnSipStack stack, String toUri) {
        super(stack);
        setRemotePartyUri(toUri);
    }

    public static NgnMessagingSession createOutgoingSession(NgnSipStack stack, String toUri) {
        return new NgnMessagingSession(stack, toUri);
    }

    public static void releaseSession(NgnMessagingSession session) {
        if (session != null) {
            session.decRef();
        }
    }

    public boolean sendTextMessage(String text, String messageId) {
        return sendTextMessage(text, "text/plain", messageId);
    }

    /**
     * Sends a MESSAGE (the CPIM form carries the message id in its body). Once the network accepts it, its date is
     * broadcast with no args and the extra "MessageDate", so the app can date the sent message.
     */
    public boolean sendTextMessage(String body, String contentType, String messageId) {
        final String toUri = getRemotePartyUri();
        return mStack.send(wire -> {
            if (wire.message(mStack, toUri, contentType, body)) {
                NgnSipStack.broadcast(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT, null,
                        "MessageDate", "MessageDate", NgnMessagingEventArgs.EXTRA_DATE, NgnSipStack.date());
            }
        });
    }
}
