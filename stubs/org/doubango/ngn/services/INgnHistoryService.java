package org.doubango.ngn.services;

import org.doubango.ngn.model.NgnHistoryEvent;

/** Stand-in for the doubango engine: the history service. */
public interface INgnHistoryService {
    void addEvent(NgnHistoryEvent event);
}
