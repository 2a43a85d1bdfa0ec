package com.lanveza.utils.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the popups shown next to an anchor view: holds the PopupWindow, and closes it on a
 * touch outside.
 */
public class CustomPopupWindow {

    protected final View anchor;
    protected final PopupWindow window;
    protected final DisplayMetrics mDisplayMetrics;

    public CustomPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        // Read once here; a later change of display does not update these metrics.
        this.mDisplayMetrics = anchor.getResources().getDisplayMetrics();
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    /**
     * Called before showing: a transparent background (so outside touches reach the window),
     * wrap-content size, focusable and closed by a touch outside.
     */
    protected void preShow() {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focusable lets the popup take Back and key input; with outside touches on, a tap
        // elsewhere closes it instead of reaching the views below.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void dismiss() {
        // dismiss on a window that is not showing does nothing.
        window.dismiss();
    }
}
