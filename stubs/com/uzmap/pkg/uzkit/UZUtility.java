// Stand-in for the APICloud engine's UZUtility; the engine itself is not served by any registry.
package com.uzmap.pkg.uzkit;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZUtility {

	public static int dipToPix(int dip) {
		return Math.round(dip * UZApplication.instance().getResources().getDisplayMetrics().density);
	}
}
