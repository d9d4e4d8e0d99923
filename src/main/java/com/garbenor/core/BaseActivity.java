/*
 * Each screen is built in onCreate: a new BaseAttribute is filled by the subclass and handed to
 * XScreenFactory, and the title views are cached from the screen it returns. Event codes the
 * activity listens to are kept in a set, and delayed runnables go through a main-looper handler,
 * so onDestroy can unregister every code and drop every pending runnable. Plugins are kept in
 * registration order, and back presses are offered to them before the default handling.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of every screen. Subclasses describe themselves in onInitAttribute; the ActivityScreen made
 * by XScreenFactory sets the layout and the title bar. Registered plugins get the lifecycle.
 */
public abstract class BaseActivity extends FragmentActivity implements EventManager.OnEventListener {

	/**
	 * Defaults: the title and the content view are on, and every other field is zero, false or
	 * null until onInitAttribute sets it.
	 */
	public static class BaseAttribute {
		public int mActivityLayoutId;
		public boolean mAddBackButton;
		public int mTitleTextStringId;
		public String mTitleText;
		public boolean mHasTitle = true;
		public boolean mSetContentView = true;
	}

	protected ActivityScreen mBaseScreen;
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected ToastManager mToastManager;
	protected TextView mTextViewTitle;
	protected View mRelativeLayoutTitle;
	protected View mViewTitleRight;

	/**
	 * A set, so each code is registered with the event manager at most once and onDestroy knows
	 * exactly which codes to unregister.
	 */
	private final Set<Integer> mManagedCodes = new HashSet<Integer>();
	private final List<Object> mPlugins = new ArrayList<Object>();
	private Handler mHandler;
	private Object mTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		BaseAttribute ba = new BaseAttribute();
		// Must run before wrap, because the screen is built from the values the subclass puts into
		// ba.
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.wrap(this, ba);
		mBaseScreen.onCreate();
		// Read after mBaseScreen.onCreate so the cached fields hold the screen's views;
		// getTextViewTitle returns this cache.
		mTextViewTitle = mBaseScreen.getTextViewTitle();
		mRelativeLayoutTitle = mBaseScreen.getViewTitle();
		if (getApplication() instanceof XApplication) {
			((XApplication) getApplication()).dispatchActivityCreate(this);
		}
	}

	/**
	 * Describes the screen: layout, title, back button. Called in onCreate before the layout is
	 * set.
	 */
	protected void onInitAttribute(BaseAttribute ba) {
	}

	public ActivityScreen getBaseScreen() {
		return mBaseScreen;
	}

	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	/**
	 * The title bar; its root is a RelativeLayout.
	 */
	public RelativeLayout getViewTitle() {
		return (RelativeLayout) mBaseScreen.getViewTitle();
	}

	public View getButtonBack() {
		return mBaseScreen.getButtonBack();
	}

	public View addTextButtonInTitleRight(int stringResId) {
		mViewTitleRight = mBaseScreen.addTextButtonInTitleRight(stringResId);
		return mViewTitleRight;
	}

	public View addImageButtonInTitleRight(int drawableResId) {
		mViewTitleRight = mBaseScreen.addImageButtonInTitleRight(drawableResId);
		return mViewTitleRight;
	}

	protected void onTitleRightButtonClicked(View v) {
	}

	/**
	 * Listens to the code until onDestroy.
	 */
	public void addAndManageEventListener(int code) {
		// add returns false for a code that is already managed, so a repeated call does nothing.
		if (mManagedCodes.add(code)) {
			mEventManager.addEventListener(code, this);
		}
	}

	public void removeEventListener(int code) {
		if (mManagedCodes.remove(code)) {
			mEventManager.removeEventListener(code, this);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
	}

	/**
	 * Adds a plugin; an ActivityPlugin gets this activity at once and the lifecycle later. Other
	 * objects (the IM chat plugins) are only found again through getPlugins.
	 */
	public void registerPlugin(Object plugin) {
		// There is no duplicate check: a plugin registered twice is stored twice and gets every
		// callback twice.
		mPlugins.add(plugin);
		if (plugin instanceof ActivityPlugin) {
			// Done at once, so a plugin registered after onCreate still gets the activity, but not
			// the callbacks that have already passed.
			setPluginActivity((ActivityPlugin<?>) plugin);
		}
	}

	@SuppressWarnings("unchecked")
	private void setPluginActivity(ActivityPlugin<?> plugin) {
		((ActivityPlugin<BaseActivity>) plugin).setActivity(this);
	}

	@SuppressWarnings("unchecked")
	public <T> Collection<T> getPlugins(Class<T> c) {
		// Returns a new list in registration order, empty when nothing matches; changing it leaves
		// mPlugins as it is.
		List<T> ret = new ArrayList<T>();
		for (Object p : mPlugins) {
			if (c.isInstance(p)) {
				ret.add((T) p);
			}
		}
		return ret;
	}

	private List<ActivityPlugin<?>> getActivityPlugins() {
		// A copy, so a plugin that registers another plugin during a callback does not disturb the
		// loop; the new plugin waits for the next callback.
		List<ActivityPlugin<?>> ret = new ArrayList<ActivityPlugin<?>>();
		for (Object p : mPlugins) {
			if (p instanceof ActivityPlugin) {
				ret.add((ActivityPlugin<?>) p);
			}
		}
		return ret;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * Runs on the main thread; what is still pending at onDestroy is dropped.
	 */
	public void postDelayed(Runnable r, long delayMillis) {
		if (mHandler == null) {
			// Bound to the main looper, so runnables run on the main thread whatever thread calls
			// postDelayed.
			mHandler = new Handler(Looper.getMainLooper());
		}
		mHandler.postDelayed(r, delayMillis);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			p.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			p.onResume();
		}
		if (getApplication() instanceof XApplication) {
			((XApplication) getApplication()).onActivityResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			p.onPause();
		}
		if (getApplication() instanceof XApplication) {
			((XApplication) getApplication()).onActivityPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			p.onDestroy();
		}
		// Unregisters each managed code from the shared event manager, which would otherwise keep
		// this activity as a listener after it is gone.
		for (Integer code : mManagedCodes) {
			mEventManager.removeEventListener(code, this);
		}
		mManagedCodes.clear();
		if (mHandler != null) {
			// A null token removes every pending callback and message of this handler.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mBaseScreen != null) {
			mBaseScreen.onDestory();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			p.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		for (ActivityPlugin<?> p : getActivityPlugins()) {
			// The first plugin that returns true takes the press: later plugins are not asked and
			// the default back handling is skipped.
			if (p.onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}
