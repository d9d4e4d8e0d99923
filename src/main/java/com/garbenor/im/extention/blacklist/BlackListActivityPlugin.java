/*
 * Drives a pull-to-refresh list of blacklisted user ids. Loading runs the IM_GetBlackList event.
 * While the screen lives, it listens for IM_BlackListChanged and refreshes on each one. The
 * listener is added in onPostCreate and removed in onDestroy, so it is registered only between the
 * two.
 */
package com.garbenor.im.extention.blacklist;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.PullToRefreshPlugin;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

/**
 * Fills a blacklist screen: the list is loaded on refresh and again whenever it changes.
 */
public class BlackListActivityPlugin extends SimplePullToRefreshPlugin implements EventManager.OnEventListener{

	public BlackListActivityPlugin(PullToRefreshPlugin<?> plugin,SetBaseAdapter<String> adapter){
		super(plugin, adapter);
		// The list is loaded by running IM_GetBlackList, whose runner returns a copy of the ids.
		setLoadEventCode(BlackListPlugin.IM_GetBlackList);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AndroidEventManager.getInstance().addEventListener(BlackListPlugin.IM_BlackListChanged, this);
	}

	@Override
	protected void onDestroy() {
		AndroidEventManager.getInstance().removeEventListener(BlackListPlugin.IM_BlackListChanged, this);
		super.onDestroy();
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only IM_BlackListChanged is listened for, so each add or remove reloads the list.
		refresh();
	}
}
