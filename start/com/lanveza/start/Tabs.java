package com.lanveza.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tabs that host activities (TabActivity) as the phone runs them. Robolectric's own shadows of TabHost, TabSpec,
 * TabActivity and ActivityGroup only keep lists and never start the tabs' activities: these replace them with no
 * methods of their own, so the framework's code runs, and the LocalActivityManager, whose framework code needs a
 * real system process, is played with Robolectric's activity controllers. Registered in robolectric.properties.
 */
public class Tabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Parent extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /** Runs the tabs' activities as children of the group: one at a time resumed (the current tab), like single mode. */
    @Implements(LocalActivityManager.class)
    public static class Children {
        /**
         * A child's state as move tracks it; CREATED also covers a child that was created but
         * never started.
         */
        private static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3;
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private final Map<String, Integer> states = new LinkedHashMap<>();
        private String currentId;
        private boolean resumed;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Leaving a tab stops its activity, so only the current child is ever started.
            if (currentId != null && !currentId.equals(id)) {
                move(currentId, STOPPED);
            }
            if (!children.containsKey(id)) {
                // mParent is the group that owns this manager; the child gets it as its parent.
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                shadowOf(c.get()).setParent(parent);
                // Only created here; start and resume follow once the group is resumed.
                children.put(id, c.create());
                states.put(id, CREATED);
            }
            currentId = id;
            // While the group is paused or not yet resumed, the child waits and dispatchResume
            // resumes it.
            if (resumed) {
                move(id, RESUMED);
            }
            return children.get(id).get().getWindow();
        }

        /** Takes the child from its state to RESUMED, PAUSED or STOPPED through the lifecycle's steps. */
        private void move(String id, int to) {
            ActivityController<? extends Activity> c = children.get(id);
            int from = states.get(id);
            if (to == RESUMED) {
                if (from == CREATED) {
                    // Lifecycle order: onStart, then onPostCreate, then onResume below.
                    c.start().postCreate(null);
                } else if (from == STOPPED) {
                    c.restart();
                }
                if (from != RESUMED) {
                    c.resume();
                }
            } else {
                if (from == RESUMED) {
                    c.pause();
                }
                // A child that was only created was never started, so it is not stopped.
                if (to == STOPPED && from != STOPPED && from != CREATED) {
                    c.stop();
                }
            }
            // A child that was only created stays CREATED when asked to pause or stop, so a later
            // resume still runs start and postCreate.
            states.put(id, from == CREATED && to != RESUMED ? CREATED : to);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : children.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return children.containsKey(id) ? children.get(id).get() : null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (currentId != null) {
                move(currentId, RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            resumed = false;
            if (currentId != null) {
                move(currentId, PAUSED);
            }
        }

        @Implementation
        protected void dispatchStop() {
            // Every child, not just the current one; children already stopped are left as they
            // are.
            for (String id : children.keySet()) {
                move(id, STOPPED);
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (String id : children.keySet()) {
                // Each child is paused and stopped as needed before it is destroyed.
                move(id, STOPPED);
                children.get(id).destroy();
            }
            // Cleared, so a later startActivity with an old id builds a new activity.
            children.clear();
            states.clear();
            currentId = null;
        }
    }
}
