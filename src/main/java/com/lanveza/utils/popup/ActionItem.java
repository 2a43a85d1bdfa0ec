/*
 * Holds an icon drawable for a popup menu entry and can load it from a resource id through the
 * stored context.
 */
package com.lanveza.utils.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon.
 *
 */
public class ActionItem {
    protected Drawable icon;
    protected Context mContext;

    public ActionItem(Context context) {
        this.mContext = context;
    }


    /**
     * A resource id of 0 leaves the icon unchanged, which is null if none was set.
     */
    public void setIcon(int iconResId) {
        if (iconResId != 0)
            setIcon(mContext.getResources().getDrawable(iconResId));
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public Drawable getIcon() {
        return this.icon;
    }


}
