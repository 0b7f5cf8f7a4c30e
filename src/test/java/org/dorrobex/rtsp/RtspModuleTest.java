package org.dorrobex.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the module's JS methods through RtspModuleExample, one call line at a time. Each test
 * checks the callback's status, the placement string from describe() and the shadow player's
 * state. Every test gets a fresh page from setUp. Because dipToPix(200) must round to 200, the
 * density here is 1, so PLAY's 10,20,200,120 reappear as "200x120 at 10,20".
 */
@RunWith(RobolectricTestRunner.class)
public class RtspModuleTest {

	/**
	 * The closing brace is left off so that tests can append extra fields such as fixedOn before
	 * closing the object.
	 */
	private static final String PLAY = "play {\"url\":\"rtsp://localhost/live\",\"x\":10,\"y\":20,\"w\":200,\"h\":120";
	private final RtspModuleExample ex = new RtspModuleExample();

	@Before
	public void setUp() {
		ex.setUp();
	}

	// RtspModule keeps its state in static fields, which outlive a page: leave them as a new page finds them.
	@After
	public void tearDown() throws Exception {
		// init with no flags comes first, because a lock left on would make later calls such as
		// unfull report false.
		ex.call("init {}");
		ex.turn("port");
		ex.call("close");
	}

	/**
	 * ex.call returns null for rotate, tap, close and finish, so only lines that call a JS method
	 * may be passed here.
	 */
	private void assertStatus(boolean status, String line) throws Exception {
		assertEquals(line, status, ex.call(line).getBoolean("status"));
	}

	@Test
	public void initLocksFullUnfullAndRelayoutAndTurnsDoubleClickOff() throws Exception {
		assertStatus(true, "init {\"doubleClick\":false,\"isLocked\":true}");
		ex.call(PLAY + "}");
		// With isLocked set, full is refused, and turning to landscape leaves the view at its own
		// 200x120 instead of stretching it.
		assertStatus(false, "full {}");
		ex.turn("land");
		assertEquals("RelativeLayout 200x120 at 10,20 STARTED", ex.describe());
		ex.call("init {\"doubleClick\":false}");
		ex.turn("land");
		ex.call("tap");
		ex.call("tap");
		// With doubleClick off, two quick taps request no orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ex.activity.getRequestedOrientation());
		ex.call("init {\"isLocked\":true}");
		assertStatus(false, "unfull {}");
		ex.call("tap");
		ex.call("tap");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ex.activity.getRequestedOrientation());
	}

	@Test
	public void playPlacesViewAndReplacesTheFirst() throws Exception {
		assertStatus(true, PLAY + "}");
		assertEquals("RelativeLayout 200x120 at 10,20 STARTED", ex.describe());
		RtspVlcView first = ex.view();
		MediaPlayer player = first.mMediaPlayer;
		assertStatus(true, "play {\"url\":\"rtmp://localhost/live\"}");
		// The second play detaches the first view and releases its player, which reaches END. With
		// no x, y, w or h given, the new view sits at 0,0.
		assertNull(first.getParent());
		assertEquals(State.END, shadowOf(player).getState());
		assertEquals("RelativeLayout 320x470 at 0,0 STARTED", ex.describe());
	}

	@Test
	public void playAndPlayUrlTakeNetworkUrlsAndExistingFiles() throws Exception {
		// playUrl fails here before any play, yet the same call succeeds after play has run.
		assertStatus(false, "playUrl {\"url\":\"http://localhost/a.mp4\"}");
		new File(ex.activity.getFilesDir(), "a.mp4").createNewFile();
		assertStatus(true, "play {\"url\":\"fs://a.mp4\"}");
		assertStatus(false, "play {\"url\":\"fs://b.mp4\"}");
		assertStatus(false, "play {\"url\":\"\"}");
		assertStatus(false, "playUrl {\"url\":\"cache://a.mp4\"}");
		assertStatus(true, "playUrl {\"url\":\"http://localhost/a.mp4\"}");
		assertEquals(DataSource.toDataSource("http://localhost/a.mp4"), shadowOf(ex.view().mMediaPlayer).getDataSource());
		assertEquals("RelativeLayout 320x470 at 0,0 STARTED", ex.describe());
	}

	@Test
	public void startPauseStopAndVolumeDrivePlayer() throws Exception {
		for (String method : new String[] { "start", "pause", "stop", "setVolume" }) {
			// Before any play, each of these methods reports false.
			assertStatus(false, method + " {}");
		}
		ex.call(PLAY + "}");
		MediaPlayer player = ex.view().mMediaPlayer;
		assertStatus(true, "pause {}");
		assertEquals(State.PAUSED, shadowOf(player).getState());
		assertStatus(true, "start {}");
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertStatus(true, "setVolume {}");
		// setVolume with no volume leaves 0.5 on the player, and 80 gives 0.8, matching the view's
		// division by 100.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		assertStatus(true, "setVolume {\"volume\":80}");
		assertEquals(0.8f, shadowOf(player).getRightVolume(), 0);
		assertStatus(true, "stop {}");
		assertEquals(State.STOPPED, shadowOf(player).getState());
		// stop leaves the player in the STOPPED state, not END, but the view is gone.
		assertEquals("none", ex.describe());
	}

	@Test
	public void fullAndUnfullTurnTheScreen() throws Exception {
		assertStatus(false, "full {}");
		ex.call(PLAY + "}");
		assertStatus(false, "unfull {}");
		assertStatus(true, "full {}");
		// full only requests the orientation, so isFullScreen stays false until the screen has
		// actually turned.
		assertStatus(false, "isFullScreen {}");
		ex.turnAsRequested();
		assertStatus(true, "isFullScreen {}");
		assertEquals("RelativeLayout 470x320 at 0,0 STARTED", ex.describe());
		// While full, a second full is refused; unfull then succeeds, and after the turn back the
		// view returns to 200x120 at 10,20.
		assertStatus(false, "full {}");
		assertStatus(true, "unfull {}");
		ex.turnAsRequested();
		assertStatus(false, "isFullScreen {}");
		assertEquals("RelativeLayout 200x120 at 10,20 STARTED", ex.describe());
	}

	@Test
	public void rotationRelaysWindowPagesInPlace() throws Exception {
		// With fixed false, the view lives in the page and is resized in place on each turn.
		ex.call("play {\"url\":\"rtsp://localhost/live\",\"x\":5,\"y\":5,\"w\":100,\"h\":60,\"fixed\":false}");
		ex.turn("land");
		assertEquals("UZWebView 470x320 at 0,0 STARTED", ex.describe());
		ex.turn("port");
		assertEquals("UZWebView 100x60 at 5,5 STARTED", ex.describe());
		// A frame-fixed view with pageType Window stays in its FrameLayout across turns.
		ex.call(PLAY + ",\"fixedOn\":\"frame\",\"pageType\":\"Window\"}");
		ex.turn("land");
		assertEquals("FrameLayout 470x320 at 0,0 STARTED", ex.describe());
		ex.turn("port");
		assertEquals("FrameLayout 200x120 at 10,20 STARTED", ex.describe());
	}

	@Test
	public void rotationMovesFramePagesAndPlaysAgain() throws Exception {
		// Without pageType Window, a frame-fixed view moves to the page's window in landscape and
		// back to the frame in portrait. Each move releases the old player and plays on a new one.
		ex.call(PLAY + ",\"fixedOn\":\"frame\"}");
		MediaPlayer before = ex.view().mMediaPlayer;
		ex.turn("land");
		assertEquals("RelativeLayout 470x320 at 0,0 STARTED", ex.describe());
		assertEquals(State.END, shadowOf(before).getState());
		before = ex.view().mMediaPlayer;
		ex.turn("port");
		assertEquals("FrameLayout 200x120 at 10,20 STARTED", ex.describe());
		assertEquals(State.END, shadowOf(before).getState());
	}

	@Test
	public void doubleTapUnderOneSecondTogglesOrientation() throws Exception {
		ex.call(PLAY + "}");
		// The one-second sleep separates the first tap from those that follow.
		ex.call("tap");
		Thread.sleep(1000);
		ex.call("tap");
		ex.call("tap");
		// The two taps after the pause still request no orientation. The fourth tap requests
		// landscape, and after the turn two quick taps request portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ex.activity.getRequestedOrientation());
		ex.call("tap");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ex.activity.getRequestedOrientation());
		ex.turnAsRequested();
		ex.call("tap");
		ex.call("tap");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ex.activity.getRequestedOrientation());
	}

	@Test
	public void closeReleasesPlayerAndRemovesView() throws Exception {
		ex.call(PLAY + "}");
		MediaPlayer player = ex.view().mMediaPlayer;
		ex.call("close");
		assertEquals(State.END, shadowOf(player).getState());
		assertEquals("none", ex.describe());
	}

	@Test
	public void delegateRegistersReceiverAndAddsSurfaceOnce() throws Exception {
		ViewGroup content = ex.activity.findViewById(android.R.id.content);
		ex.delegate.onActivityResume(ex.activity);
		// The content view holds the page's window plus one SurfaceView, and a repeated resume
		// adds no second one.
		assertEquals(2, content.getChildCount());
		assertEquals(SurfaceView.class, content.getChildAt(1).getClass());
		ex.call(PLAY + "}");
		// Calling finish twice must not fail, and after it a turn no longer relays out the view.
		ex.call("finish");
		ex.call("finish");
		ex.turn("land");
		assertEquals("RelativeLayout 200x120 at 10,20 STARTED", ex.describe());
		ex.delegate.onActivityResume(ex.activity);
		// A resume after finish adds another SurfaceView.
		assertEquals(3, content.getChildCount());
	}
}
