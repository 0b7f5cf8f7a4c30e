/*
 * Wraps the platform MediaPlayer in a SurfaceView. setVideoPath releases any earlier player,
 * builds a new one on the current surface and prepares it asynchronously. onPrepared starts
 * playback as soon as the source is ready. The surface callbacks attach and detach the display as
 * the surface comes and goes, and the ready flag gates start and stop until preparation has
 * finished.
 */
package org.dorrobex.rtsp;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The player view: a SurfaceView showing the platform's MediaPlayer, which plays http and rtsp
 * sources and local files. Each source gets a fresh player that starts once prepared.
 */
public class RtspVlcView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

	/**
	 * Left package-visible so the tests can read the live player and check its state through its
	 * shadow.
	 */
	MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	/**
	 * Set only by onPrepared and cleared by doCleanUp, so start and stop do nothing until the
	 * current source is prepared.
	 */
	private boolean mIsVideoReadyToBePlayed = false;

	public RtspVlcView(Context context) {
		super(context);
	}

	/**
	 * Must be called for mHolder to be filled in. Until surfaceCreated runs, setVideoPath hands
	 * the player a null display.
	 */
	public void onCreate() {
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		releaseMediaPlayer();
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		mp.start();
	}

	public void start() {
		// After stop the flag is false, so start cannot resume playback; a new setVideoPath is
		// needed.
		if (mMediaPlayer != null && mIsVideoReadyToBePlayed) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		// Stops without releasing, so the player stays in the stopped state until
		// releaseMediaPlayer.
		if (mMediaPlayer != null && mIsVideoReadyToBePlayed) {
			mMediaPlayer.stop();
			doCleanUp();
		}
	}

	public void volume(int volume) {
		if (mMediaPlayer != null) {
			// Scales 0–100 to 0–1 on both channels; for example, 80 gives 0.8 left and right.
			mMediaPlayer.setVolume(volume / 100f, volume / 100f);
		}
	}

	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling the field turns every later call into a no-op until setVideoPath makes a new
			// player.
			mMediaPlayer = null;
		}
	}

	public void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
