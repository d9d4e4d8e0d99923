package com.garbenor.bfm.utils;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;

import java.util.List;
import java.util.Map;

/**
 * Turns a full city name (param 0) into the short name of city_name_mapping.json ("name" to "n").
 * A name that already is a short name is returned as it is; an unknown name fails the event.
 */
public class GetSimpleCityNameRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String city = (String) event.getParamAtIndex(0);
		if (city == null) {
			return;
		}
		String json = JSONFileReader.getJson(XApplication.getApplication(), "city_name_mapping.json");
		List<Map<String, String>> cities = JSONFileReader.getData(json);
		for (Map<String, String> map : cities) {
			if (city.equals(map.get("name")) || city.equals(map.get("n"))) {
				event.addReturnParam(map.get("n"));
				event.setSuccess(true);
				return;
			}
		}
	}
}
