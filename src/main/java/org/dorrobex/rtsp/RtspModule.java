/*
 * Exposes one video player view to page JavaScript through the jsmethod_ calls: play checks the
 * URL, builds an RtspVlcView and inserts it at x, y, w, h, and start, pause, stop, setVolume and
 * playUrl act on that view. All player and layout state lives in static fields, so every instance
 * of the module shares one view and one geometry. Going full screen takes two steps: full, unfull
 * and a double tap only request an orientation, and MyHandler, registered with RtspPlaySingleton,
 * resizes the view and sets isFullScreen when a message reaches it. onClean releases and detaches
 * the view when the page closes.
 */
package org.dorrobex.rtsp;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility","HandlerLeak" })
public class RtspModule extends UZModule implements OnTouchListener{

	public static final String TAG = "RtspModule";
	// Static, so a second play anywhere replaces the single shared view instead of adding another.
	private static RtspVlcView mVideoView;
	private static int mX;
	private static int mY;
	private static int mW;
	private static int mH;
	// Layout kind that MyHandler rebuilds on leaving full screen: 0 for a fixed view with fixedOn,
	// 1 for a fixed view without fixedOn, 2 whenever fixed is false.
	private static int mCancelLayout;
	private static String videoPath;
	private static String mFixedOn;
	private static boolean mFixed;
	private static String mPageType;
	// Written only by MyHandler, after the layout change, never by full or unfull.
	private static boolean isFullScreen = false;
	// Tap counter and timestamps for onTouch's double-tap test; MyHandler clears them too.
	private static int count = 0;
	private static long firClick = 0;  
	private static long secClick = 0;  
	private static boolean doubleClick = true; //双击全屏开关
	private static boolean isLocked = false; //屏幕旋转开关
	private MyHandler handler = null;

	public RtspModule(UZWebView webView) {
		super(webView);
		handler = new MyHandler();
		// Passing the handler to the singleton is how layout messages reach MyHandler.
		RtspPlaySingleton.getInstance().setHandler(handler);
		/*执行setFormat，让view背景透明,保证moduleView背景透明属性正确生效*/
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
			}
		});
	}
	
	

	@UzJavascriptMethod
	public void jsmethod_init(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		// doubleClick defaults to true and isLocked to false; isLocked blocks full, unfull, double
		// tap and every handler relayout.
		doubleClick = moduleContext.optBoolean("doubleClick", true);
		isLocked = moduleContext.optBoolean("isLocked", false);
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@UzJavascriptMethod
	public void jsmethod_play(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		videoPath = moduleContext.optString("url");
		// URLs with these three scheme prefixes go to the player unchanged; any other string is
		// resolved through makeRealPath and must name an existing file, or status false is
		// returned and the current view is left alone.
		if(videoPath.startsWith("http://") || videoPath.startsWith("rtmp://") || videoPath.startsWith("rtsp://")){

		}else{
			videoPath = makeRealPath(videoPath);
			if(!fileIsExists(videoPath)){
				try {
					ret.put("status", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(ret, false);
				return;
			}
		}
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mX = moduleContext.optInt("x");
		mY = moduleContext.optInt("y");
		// Missing w or h default to the display size from the metrics just read, converted by
		// pixToDip.
		mW = moduleContext.optInt("w", UZCoreUtil.pixToDip(metric.widthPixels));
		mH = moduleContext.optInt("h", UZCoreUtil.pixToDip(metric.heightPixels));
		mFixedOn = moduleContext.optString("fixedOn");
		mFixed = moduleContext.optBoolean("fixed", true);
		mPageType = moduleContext.optString("pageType");
		if(TextUtils.isEmpty(mPageType)){
			mPageType = "Frame";
		}
		// Example: no fixedOn with fixed true gives pageType Window and mCancelLayout 1; fixedOn
		// set with fixed false keeps the given pageType (Frame if empty) and mCancelLayout 2.
		if(TextUtils.isEmpty(mFixedOn)){
			mPageType = "Window";
			if(mFixed){
				mCancelLayout = 1;
			}else{
				mCancelLayout = 2;
			}
		}else{
			if(mFixed){
				mCancelLayout = 0;
			}else{
				mCancelLayout = 2;
			}
		}
		
		// Release and remove the old view first so only one player view is ever attached.
		if (mVideoView != null) {
			mVideoView.releaseMediaPlayer();
			removeViewFromCurWindow(mVideoView);
			mVideoView = null;
			
		}
		// The view gets its path and this module as touch listener before insertion, so double
		// taps reach onTouch from the first frame.
		mVideoView = new RtspVlcView(mContext);
		mVideoView.onCreate();
		mVideoView.setVideoPath(videoPath);
		mVideoView.setOnTouchListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
		params.leftMargin = mX;
		params.topMargin = mY;
		
		insertViewToCurWindow(mVideoView,params,mFixedOn,mFixed);
		try {
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	// Swaps only the source of the existing view; it reports status false when play was never
	// called or onClean has cleared the view.
	public void jsmethod_playUrl(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		if(mVideoView == null){
			try {
				ret.put("status", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}else{
			videoPath = moduleContext.optString("url");
			if(videoPath.startsWith("http://") || videoPath.startsWith("rtmp://") || videoPath.startsWith("rtsp://")){

			}else{
				videoPath = makeRealPath(videoPath);
				if(!fileIsExists(videoPath)){
					try {
						ret.put("status", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.success(ret, false);
					return;
				}
			}
			mVideoView.setVideoPath(videoPath);
			try {
				ret.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_start(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if(mVideoView == null){
				ret.put("status", false);
			}else{
				mVideoView.start();
				ret.put("status", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_pause(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if(mVideoView == null){
				ret.put("status", false);
			}else{
				mVideoView.pause();
				ret.put("status", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_stop(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if(mVideoView == null){
				ret.put("status", false);
			}else{
				mVideoView.stop();
				// The reference is kept after removal, so start and playUrl still find a view;
				// only play and onClean replace or clear it.
				removeViewFromCurWindow(mVideoView);
				ret.put("status", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_setVolume(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if(mVideoView == null){
				ret.put("status", false);
			}else{
				// A missing volume becomes 50; the value is passed on without range checks.
				int volume = moduleContext.optInt("volume", 50);
				mVideoView.volume(volume);
				ret.put("status", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			// Reflects the last layout MyHandler applied, not the orientation most recently
			// requested.
			ret.put("status", isFullScreen);
		} catch (Exception e) {
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_full(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if (mVideoView != null && !isLocked) {
				 if (!isFullScreen) {
					 
					 // Status true only means landscape was requested; isFullScreen changes later,
					 // when MyHandler handles the resulting message.
					 mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					 ret.put("status", true);
				}else{
					ret.put("status", false);
				}
			}else{
				ret.put("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	@UzJavascriptMethod
	public void jsmethod_unfull(final UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			if(mVideoView != null && !isLocked){
				 if (isFullScreen) {
					 // As in full, the layout is restored by MyHandler, not here.
					 mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
					 ret.put("status", true);
				}else{
					ret.put("status", false);
				}
			}else{
				ret.put("status", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);
	}
	
	/*当页面关闭时 释放播放器等资源*/
	@Override
	protected void onClean(){
		super.onClean();
		// Releases the player before detaching, then clears the field so the next play builds a
		// fresh view.
		if(mVideoView!=null){
			mVideoView.releaseMediaPlayer();
			mVideoView.doCleanUp();
			removeViewFromCurWindow(mVideoView);
			mVideoView = null;
		}
	}
	/**
	 * 判断文件是否存在
	 */
	public boolean fileIsExists(String strFile){
		try
		{
			File f=new File(strFile);
			if(!f.exists())
			{
				return false;
			}

		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	// A message with what 16 restores the saved geometry and clears isFullScreen; any other what
	// fills the screen and sets isFullScreen. Both branches reset the tap state, so one tap before
	// a rotation never pairs with one after it.
	final class MyHandler extends Handler{ 
		@Override 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			if(isLocked){ //屏幕已上锁，不做处理
				return;
			}
			if(TextUtils.isEmpty(mPageType) || mVideoView == null){
				return;
			}
			// For Window pages the LayoutParams class follows mCancelLayout, e.g. 2 builds
			// AbsoluteLayout params at the stored x, y.
			if(msg.what == 16){//onConfiguratiOnChanged 退出全屏
				if("Window".equals(mPageType)){
					switch (mCancelLayout) {
					case 1: //底层窗口
						try {
							// Stored geometry is in dip and is converted with dipToPix each time
							// it is applied.
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(UZUtility.dipToPix(mW),UZUtility.dipToPix(mH));
							p.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2: //普通窗口
						try {
							AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(UZUtility.dipToPix(mW),UZUtility.dipToPix(mH),UZUtility.dipToPix(mX),UZUtility.dipToPix(mY));
							mVideoView.getLayoutParams().width = UZUtility.dipToPix(mW);
							mVideoView.getLayoutParams().height = UZUtility.dipToPix(mH);
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
						}
						break;
					case 0: //frame
						try {
							FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(UZUtility.dipToPix(mW),UZUtility.dipToPix(mH));
							p.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}else{
					// Non-Window pages are detached and reinserted with the original params,
					// fixedOn and fixed, after setting the path again.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
					params.leftMargin = mX;
					params.topMargin = mY;
					removeViewFromCurWindow(mVideoView);
					mVideoView.setVideoPath(videoPath);
					insertViewToCurWindow(mVideoView,params,mFixedOn,mFixed);
				}
				isFullScreen = false;
				count = 0;  
				firClick = 0;  
				secClick = 0;  
				
			}else{//onConfiguratiOnChanged 全屏
				if("Window".equals(mPageType)){
					int w = GetDeviceInfo.getScreenWidth(mContext);
					int h = GetDeviceInfo.getScreenHeight(mContext);
					// FrameLayout params are tested first because they are also
					// MarginLayoutParams; the second test then catches RelativeLayout and other
					// margin params.
					if(mVideoView.getLayoutParams() instanceof FrameLayout.LayoutParams){
						try {
							FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w,h);
							p.setMargins(0, 0, 0, 0);
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
						}
						
					}else if(mVideoView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						try {
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w,h);
							p.setMargins(0,0, 0, 0);
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// Reached for params without margins, such as AbsoluteLayout ones, which
						// take position in the constructor.
						try {
							AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(w,h,0,0);
							mVideoView.getLayoutParams().width = w;
							mVideoView.getLayoutParams().height = h;
							mVideoView.setLayoutParams(p);
						} catch (Exception e) {
						}
					}
				}else{
					// Non-Window pages are reinserted at full screen size through the two-argument
					// insert, without fixedOn or fixed.
					int w = GetDeviceInfo.getScreenWidth(mContext);
					int h = GetDeviceInfo.getScreenHeight(mContext);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
					params.leftMargin = 0;
					params.topMargin = 0;
					removeViewFromCurWindow(mVideoView);
					mVideoView.setVideoPath(videoPath);
					insertViewToCurWindow(mVideoView,params);
				}
				isFullScreen = true;
				count = 0;  
				firClick = 0;  
				secClick = 0;  
			}
		} 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Two ACTION_DOWN events under 1000 ms apart toggle orientation. Example: taps at 0 and
		// 800 ms rotate; at 0 and 1200 ms they do not, and the counter still resets, so the next
		// tap starts a new pair. While isLocked is set, taps are ignored, as full and unfull are.
		if(doubleClick && !isLocked && event.getAction() == MotionEvent.ACTION_DOWN){
			count++;  
			if(count == 1){  
				firClick = System.currentTimeMillis();  
			} else if (count == 2) {  
				secClick = System.currentTimeMillis();  
				if (secClick - firClick < 1000) { 
					if(isFullScreen){
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
					}else{
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
					}
				}  
				count = 0;  
				firClick = 0;  
				secClick = 0;   
			}
		}
		// Always returns true, so the view consumes every touch event, not only counted taps.
		return true;
	}
}
