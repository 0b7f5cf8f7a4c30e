// Stand-in for the APICloud engine's UZCoreUtil; the engine itself is not served by any registry.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZCoreUtil {

	public static int pixToDip(int pix) {
		return Math.round(pix / UZApplication.instance().getResources().getDisplayMetrics().density);
	}
}
