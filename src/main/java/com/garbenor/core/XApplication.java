package com.garbenor.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garbenor.bfm.R;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.im.IMLoginInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The application base: managers, image loading, main-thread handler, server time and the
 * activity hooks. Most members are static over the one instance.
 */
public class XApplication extends Application {

	private static XApplication sApplication;
	private static Handler sMainThreadHandler;
	private static long sServerTimeOffset;
	private static final Logger sLogger = Logger.getLogger("com.garbenor.core");
	private static final Map<Integer, DisplayImageOptions> sDisplayOptions = new HashMap<Integer, DisplayImageOptions>();

	private final List<Object> mManagers = new ArrayList<Object>();
	private String mHttpKey;

	private boolean mForeground;
	private final Runnable mBackgroundRunnable = new Runnable() {
		@Override
		public void run() {
			mForeground = false;
		}
	};

	public static XApplication getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
		SharedPreferenceDefine.setContext(this);
		XDB.init(this);
		XBitmapProvider.init(this);
		initImageLoader();
	}

	protected void initImageLoader() {
		ImageLoader il = ImageLoader.getInstance();
		if (!il.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			il.init(config);
		}
	}

	public static Handler getMainThreadHandler() {
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		return sMainThreadHandler;
	}

	public static Logger getLogger() {
		return sLogger;
	}

	public static int getScreenWidth() {
		return sApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sApplication.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The current time in ms, corrected by the server's clock when it is known.
	 */
	public static long getFixSystemTime() {
		return System.currentTimeMillis() + sServerTimeOffset;
	}

	/**
	 * Records the server's current time (ms), for example from a login answer.
	 */
	public static void setFixSystemTime(long serverTimeMillis) {
		sServerTimeOffset = serverTimeMillis - System.currentTimeMillis();
	}

	public static boolean checkExternalStorageAvailable() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		ToastManager.getInstance(sApplication).show(R.string.xbase_sdcard_unavailable);
		return false;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static void pauseImageLoader() {
		getImageLoader().pause();
	}

	public static void resumeImageLoader() {
		getImageLoader().resume();
	}

	/**
	 * Loads a URL or local path into the view; defaultResId shows while loading, on failure and
	 * for an empty url.
	 */
	public static void setBitmap(ImageView iv, String url, int defaultResId) {
		getImageLoader().displayImage(toUri(url), iv, getDisplayOptions(defaultResId));
	}

	public static void setBitmap(ImageView iv, String url, int width, int height, int defaultResId) {
		getImageLoader().displayImage(toUri(url), new ImageViewAware(iv),
				getDisplayOptions(defaultResId), new ImageSize(width, height), null, null);
	}

	private static String toUri(String url) {
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}

	private static DisplayImageOptions getDisplayOptions(int defaultResId) {
		synchronized (sDisplayOptions) {
			DisplayImageOptions o = sDisplayOptions.get(defaultResId);
			if (o == null) {
				o = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultResId)
						.showImageForEmptyUri(defaultResId)
						.showImageOnFail(defaultResId)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
				sDisplayOptions.put(defaultResId, o);
			}
			return o;
		}
	}

	/**
	 * Registers a manager; it is then called through each core.module interface it implements.
	 */
	public void addManager(Object manager) {
		synchronized (mManagers) {
			mManagers.add(manager);
		}
	}

	/**
	 * The registered managers that are instances of the class, in registration order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getManagers(Class<T> c) {
		List<T> ret = new ArrayList<T>();
		if (sApplication != null) {
			synchronized (sApplication.mManagers) {
				for (Object o : sApplication.mManagers) {
					if (c.isInstance(o)) {
						ret.add((T) o);
					}
				}
			}
		}
		return ret;
	}

	void dispatchActivityCreate(BaseActivity activity) {
		for (ActivityCreateListener l : getManagers(ActivityCreateListener.class)) {
			l.onActivityCreate(activity);
		}
	}

	public void setHttpKey(String key) {
		mHttpKey = key;
	}

	public String getHttpKey() {
		return mHttpKey;
	}

	public void notifyHttpLogin(Event event, JSONObject jo) {
		for (HttpLoginListener l : getManagers(HttpLoginListener.class)) {
			l.onHttpLogined(event, jo);
		}
	}

	/**
	 * To be called when a user session starts (the IM user module initialisation).
	 */
	public void notifyUserInitial(String user, String pwd) {
		for (UserInitialListener l : getManagers(UserInitialListener.class)) {
			l.onUserInitial(user, pwd);
		}
	}

	/**
	 * The IM account for the user; the app gives its server. IMLoginInfo applies the
	 * bfm.im.host / bfm.im.port settings itself.
	 */
	public IMLoginInfo createIMLoginInfo(String user, String pwd) {
		return new IMLoginInfo(user, pwd, "localhost", "127.0.0.1", 5222);
	}

	public static void logout() {
		if (sApplication != null) {
			sApplication.onLogout();
		}
	}

	/**
	 * Ends the session: the place for the IM logout (IMKernel.logout()).
	 */
	protected void onLogout() {
	}

	protected void onActivityResume(BaseActivity activity) {
		getMainThreadHandler().removeCallbacks(mBackgroundRunnable);
		if (!mForeground) {
			mForeground = true;
			AndroidEventManager.getInstance().pushEvent(EventCode.AppForceground);
		}
	}

	protected void onActivityPause(BaseActivity activity) {
		// a short grace, so switching activities is not leaving the app
		getMainThreadHandler().postDelayed(mBackgroundRunnable, 1000);
	}
}
