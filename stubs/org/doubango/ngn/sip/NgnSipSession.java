/*
 * One static counter numbers sessions of every type, and find scans the live ones in creation
 * order.
 */
package org.doubango.ngn.sip;

import org.doubango.ngn.utils.NgnPredicate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the doubango engine: a SIP session, known by id until its last reference is dropped. */
public abstract class NgnSipSession {
    public enum ConnectionState {
        NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED
    }

    private static final Map<Long, NgnSipSession> sSessions = new LinkedHashMap<>();
    private static long sLastId;

    protected final NgnSipStack mStack;
    protected final Map<String, String> mHeaders = new HashMap<>();
    private final long mId;
    private int mRefCount = 1;
    private volatile String mRemotePartyUri;
    private volatile ConnectionState mConnectionState = ConnectionState.NONE;

    protected NgnSipSession(NgnSipStack stack) {
        mStack = stack;
        synchronized (sSessions) {
            mId = ++sLastId;
            sSessions.put(mId, this);
        }
    }

    /** The first live session of this type that passes the test, or null. */
    protected static <T extends NgnSipSession> T find(Class<T> type, NgnPredicate<T> predicate) {
        synchronized (sSessions) {
            for (NgnSipSession session : sSessions.values()) {
                if (type.isInstance(session) && predicate.apply(type.cast(session))) {
                    return type.cast(session);
                }
            }
        }
        return null;
    }

    public long getId() {
        return mId;
    }

    public int incRef() {
        synchronized (sSessions) {
            return ++mRefCount;
        }
    }

    /** Drops a reference; the session is forgotten with the last one. */
    public int decRef() {
        synchronized (sSessions) {
            if (--mRefCount == 0) {
                sSessions.remove(mId);
            }
            return mRefCount;
        }
    }

    public String getRemotePartyUri() {
        return mRemotePartyUri;
    }

    public void setRemotePartyUri(String uri) {
        mRemotePartyUri = uri;
    }

    public ConnectionState getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(ConnectionState state) {
        mConnectionState = state;
    }

    /**
     * This always gives true here, unlike doubango, which returns the native session's result; the
     * header is only stored in mHeaders.
     */
    public boolean addHeader(String name, String value) {
        mHeaders.put(name, value);
        return true;
    }

    public boolean removeHeader(String name) {
        mHeaders.remove(name);
        return true;
    }
}
