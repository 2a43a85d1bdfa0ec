package com.lanveza.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer that ignores the IllegalStateException of scheduling a task that is already scheduled
 * or cancelled: the call screen schedules the same task on each in-call event and on resume.
 */
public class TheAppTimer extends Timer {

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        try {
            // Only this three-argument overload catches the exception; other schedule forms still
            // throw it.
            super.schedule(task, delay, period);
        } catch (IllegalStateException e) {
            // The task keeps its first schedule; the repeated call is only logged.
            L.print(1, "TheAppTimer", "schedule " + e.getMessage());
        }
    }
}
