package com.garbenor.core.module;

import org.json.JSONObject;

import com.garbenor.core.Event;

/**
 * A manager (XApplication.addManager) told when the HTTP login succeeded
 * (XApplication.notifyHttpLogin).
 */
public interface HttpLoginListener {
	public void onHttpLogined(Event event, JSONObject joRet);
}
