/*
 * Shows Android toasts and drops any message text already shown within a time window. A static map
 * holds when each text was last handled, and a static duration, set by the toast length of the
 * last shown call, sets the window. Both are shared, so the public method is synchronized.
 */
package com.lanveza.alertmessage;

import android.content.Context;
import android.widget.Toast;

import com.lanveza.utils.L;

import java.util.HashMap;
import java.util.Map;

public class ToastAlert 
{
	private static final String TAG = ToastAlert.class.getSimpleName();

	private static int duration = 3000;
	private static final Map<String, Long> lastShown = new HashMap<String, Long>();

	private static boolean isRecent(String message)
	{
		return lastShown.get(message) != null && lastShown.get(message) + duration >= System.currentTimeMillis();
	}

	public static synchronized void showToastMessage(int length, Context context, String msg)
	{
		if (msg != null) {
			L.print(1, TAG, "context null ? " + (context == null) + ", msg: " + msg);
		}
		else {
			L.print(0, TAG, "Message is null");
			return;
		}

		// The window uses the previous call's duration: after a short toast at 0 ms, the same text
		// at 2000 ms is dropped and at 3001 ms it shows.
		if (isRecent(msg)) {
			return;
		}

		if ( length == Toast.LENGTH_SHORT ) {
			duration = 3000;
		}
		else {
			duration = 4500;
		}

		if ( context != null ) {
			try {
				Toast.makeText(context, msg, length).show();
			} catch ( Exception e ) { 
				e.printStackTrace();
				L.print(0, TAG, "Failed to display toast, context null ? , msg: "+msg);
			}

		}

		lastShown.put(msg, System.currentTimeMillis());
	}
}
