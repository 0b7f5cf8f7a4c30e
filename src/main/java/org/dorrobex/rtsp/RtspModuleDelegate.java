/*
 * Ties app and activity lifecycle callbacks to the player. On app creation it registers the shared
 * receiver for configuration-change broadcasts, and the first resume adds a zero-sized SurfaceView
 * to the activity. Activity finish unregisters the receiver and forgets the view.
 */
package org.dorrobex.rtsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class RtspModuleDelegate extends ApplicationDelegate {

	private SurfaceView surfaceView = null;
	/**
	 * Static and created by the constructor, so registration and unregistration use whichever
	 * instance was built last.
	 */
	public static RtspBroadcastReceiver receiver;

	public RtspModuleDelegate() {
		receiver = new RtspBroadcastReceiver();

	}

	@Override
	public void onApplicationCreate(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		UZApplication.instance().registerReceiver(RtspModuleDelegate.receiver,
				intentFilter);
	}

	@Override
	public void onActivityResume(Activity activity) {
		if (this.surfaceView == null) {
			this.surfaceView = new SurfaceView(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					0, 0);
			activity.addContentView(this.surfaceView, params);
		}
	}

	@Override
	public void onActivityPause(Activity activity) {

	}

	@Override
	public void onActivityFinish(Activity activity) {
		// The receiver is registered once per app, so a later finish finds it already gone.
		try {
			UZApplication.instance().unregisterReceiver(
					RtspModuleDelegate.receiver);
		} catch (IllegalArgumentException e) {
		}
		// Clearing the reference lets the next resumed activity get its own SurfaceView.
		this.surfaceView = null;
	}
}
