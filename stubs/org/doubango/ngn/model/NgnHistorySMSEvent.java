package org.doubango.ngn.model;

/** Stand-in for the doubango engine: a text message in the engine's history. */
public class NgnHistorySMSEvent extends NgnHistoryEvent {
    private String mContent;

    public NgnHistorySMSEvent(String remoteParty, StatusType status) {
        super(remoteParty, status);
    }

    public void setContent(String content) {
        mContent = content;
    }
}
