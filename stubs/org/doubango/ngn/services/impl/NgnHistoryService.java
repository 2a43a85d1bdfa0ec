package org.doubango.ngn.services.impl;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnHistoryService;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the doubango engine: the history, kept in memory. */
public class NgnHistoryService implements INgnHistoryService {
    private final List<NgnHistoryEvent> mEvents = new ArrayList<>();

    @Override
    public synchronized void addEvent(NgnHistoryEvent event) {
        mEvents.add(event);
    }
}
