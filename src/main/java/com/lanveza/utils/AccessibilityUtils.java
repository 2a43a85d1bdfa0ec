package com.lanveza.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    /**
     * True when a screen reader such as TalkBack is on (touch exploration enabled).
     */
    public static boolean isAccessibility(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null manager counts as off, and an enabled service alone is not enough: touch
        // exploration must be on too.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Speaks the text through the view. Posted to the view's thread, since some callers run in a
     * background task.
     */
    public static void makeAnnouncement(final View view, final String text) {
        view.post(() -> view.announceForAccessibility(text));
    }
}
