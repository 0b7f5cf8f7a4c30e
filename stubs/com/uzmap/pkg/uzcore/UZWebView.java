// Stand-in for the APICloud engine's page web view; the engine itself is not served by any registry.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

	public UZWebView(Context context) {
		super(context);
	}
}
