// Stand-in for the APICloud engine's module base: the page, its activity and the views laid over them;
// the engine itself is not served by any registry.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

public class UZModule {

	protected Activity mContext;
	private UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = (Activity) webView.getContext();
	}

	public void runOnUiThread(Runnable action) {
		mContext.runOnUiThread(action);
	}

	// fs:// is the app's files folder, cache:// its cache folder; other paths are already real.
	public String makeRealPath(String path) {
		if (path.startsWith("fs://")) {
			return new File(mContext.getFilesDir(), path.substring(5)).getPath();
		}
		if (path.startsWith("cache://")) {
			return new File(mContext.getCacheDir(), path.substring(8)).getPath();
		}
		return path;
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		insertViewToCurWindow(view, params, null, true);
	}

	// Sizes and margins arrive in dip. Not fixed: into the page, scrolling with it; fixed on a
	// frame: into the FrameLayout tagged with that name; otherwise into the window holding the page.
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
		int w = UZUtility.dipToPix(params.width);
		int h = UZUtility.dipToPix(params.height);
		int x = UZUtility.dipToPix(params.leftMargin);
		int y = UZUtility.dipToPix(params.topMargin);
		if (!fixed) {
			mWebView.addView(view, new AbsoluteLayout.LayoutParams(w, h, x, y));
		} else if (!TextUtils.isEmpty(fixedOn)) {
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
			p.setMargins(x, y, 0, 0);
			((ViewGroup) mContext.getWindow().getDecorView().findViewWithTag(fixedOn)).addView(view, p);
		} else {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			p.setMargins(x, y, 0, 0);
			((ViewGroup) mWebView.getParent()).addView(view, p);
		}
	}

	public void removeViewFromCurWindow(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	protected void onClean() {
	}
}
