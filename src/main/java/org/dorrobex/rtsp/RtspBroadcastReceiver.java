/*
 * Forwards each configuration-change broadcast to the handler held by RtspPlaySingleton, sending
 * 16 when the new orientation is portrait and 17 for any other orientation.
 */
package org.dorrobex.rtsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class RtspBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cxt, Intent intent) {
		String action = intent.getAction();
		// The handler is looked up on every broadcast, so it follows the most recently constructed
		// module.
		RtspModule.MyHandler mHandler = RtspPlaySingleton.getInstance().getHandler();
		if(action == Intent.ACTION_CONFIGURATION_CHANGED){
			switch(cxt.getResources().getConfiguration().orientation){
				case Configuration.ORIENTATION_PORTRAIT:
					mHandler.sendEmptyMessage(16);
					break;
				default:
					mHandler.sendEmptyMessage(17);
					break;
			}
		}
	}
	

}
