package org.dorrobex.rtsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the APICloud engine's part: one page in one activity, and a file of calls to it, one a
 * line: "method {json}" calls jsmethod_method; "rotate land|port", "tap", "close" and "finish"
 * are what the user or the engine does. Run it with
 * mvn -q test -Dtest=RtspModuleExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class RtspModuleExample {

	Activity activity;
	RtspModuleDelegate delegate;
	RtspModule module;

	@Before
	public void setUp() {
		// Any source plays, as an hour-long stream.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		delegate = new RtspModuleDelegate();
		delegate.onApplicationCreate(UZApplication.instance());
		activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout window = new RelativeLayout(activity);
		UZWebView page = new UZWebView(activity);
		window.addView(page, new RelativeLayout.LayoutParams(-1, -1));
		FrameLayout frame = new FrameLayout(activity);
		frame.setTag("frame");
		window.addView(frame, new RelativeLayout.LayoutParams(-1, -1));
		activity.setContentView(window);
		delegate.onActivityResume(activity);
		module = new RtspModule(page);
		idle();
	}

	@Test
	public void run() throws Exception {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			if (!line.isBlank()) {
				System.out.println("> " + line);
				JSONObject ret = call(line);
				System.out.println("  " + (ret == null ? "" : ret + " ") + "view: " + describe());
				if (turnAsRequested()) {
					System.out.println("  screen turned, view: " + describe());
				}
			}
		}
	}

	/** Runs one line; returns what the JS callback got, or null for what the user or engine does. */
	JSONObject call(String line) throws Exception {
		String[] words = line.trim().split(" ", 2);
		JSONObject[] ret = new JSONObject[1];
		switch (words[0]) {
			case "rotate":
				turn(words[1]);
				break;
			case "tap":
				if (view() != null) {
					view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				}
				break;
			case "close":
				module.onClean();
				break;
			case "finish":
				delegate.onActivityFinish(activity);
				break;
			default:
				UZModuleContext context = new UZModuleContext(new JSONObject(words.length > 1 ? words[1] : "{}"), r -> ret[0] = r);
				RtspModule.class.getMethod("jsmethod_" + words[0], UZModuleContext.class).invoke(module, context);
		}
		idle();
		return ret[0];
	}

	/** Turns the screen as the device does when the activity asks for another orientation. */
	boolean turnAsRequested() {
		boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int requested = activity.getRequestedOrientation();
		if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land) {
			turn(land ? "port" : "land");
			return true;
		}
		return false;
	}

	void turn(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		UZApplication.instance().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	RtspVlcView view() {
		return find(activity.getWindow().getDecorView());
	}

	static RtspVlcView find(View v) {
		if (v instanceof RtspVlcView) {
			return (RtspVlcView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RtspVlcView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The player view: its container, size and margins in pixels, and its player's state. */
	String describe() {
		RtspVlcView v = view();
		if (v == null) {
			return "none";
		}
		ViewGroup.LayoutParams p = v.getLayoutParams();
		String at = p instanceof AbsoluteLayout.LayoutParams
				? ((AbsoluteLayout.LayoutParams) p).x + "," + ((AbsoluteLayout.LayoutParams) p).y
				: ((ViewGroup.MarginLayoutParams) p).leftMargin + "," + ((ViewGroup.MarginLayoutParams) p).topMargin;
		return v.getParent().getClass().getSimpleName() + " " + p.width + "x" + p.height + " at " + at + " "
				+ (v.mMediaPlayer == null ? "RELEASED" : shadowOf(v.mMediaPlayer).getState());
	}
}
