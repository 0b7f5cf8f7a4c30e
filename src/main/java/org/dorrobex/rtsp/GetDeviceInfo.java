/*
 * Reads the default display's current pixel width or height through the window service. It fetches
 * fresh metrics on every call instead of caching them, so the values follow the screen when it
 * turns.
 */
package org.dorrobex.rtsp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The current screen size in pixels, which turns with the device.
 */
public class GetDeviceInfo {

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	private static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
		return metric;
	}
}
