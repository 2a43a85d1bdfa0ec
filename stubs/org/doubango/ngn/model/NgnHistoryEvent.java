package org.doubango.ngn.model;

/** Stand-in for the doubango engine: an entry of the engine's history. */
public abstract class NgnHistoryEvent {
    public enum StatusType {
        Outgoing, Incoming, Failed
    }

    private final String mRemoteParty;
    private StatusType mStatus;

    protected NgnHistoryEvent(String remoteParty, StatusType status) {
        mRemoteParty = remoteParty;
        mStatus = status;
    }

    public void setStatus(StatusType status) {
        mStatus = status;
    }
}
