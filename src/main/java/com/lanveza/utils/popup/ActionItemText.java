/*
 * Adds a title to ActionItem, given as text or as a string resource; both constructors set the
 * title first and then the icon, where an icon id of 0 means no icon.
 */
package com.lanveza.utils.popup;

import android.content.Context;

/**
 * Action item, displayed as menu with icon and text.
 * 
 * 
 */
public class ActionItemText extends ActionItem {
	private String title;


	public ActionItemText(Context context, int titleResId, int iconResId) {
		super(context);
		setTitle(titleResId);
		setIcon(iconResId);
	}


	public ActionItemText(Context context, String title, int iconResId) {
		super(context);
		setTitle(title);
		setIcon(iconResId);
	}

	public void setTitle(int titleResId) {
		setTitle(mContext.getString(titleResId));
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getTitle() {
		return this.title;
	}

}
