/*
 * Reads the bundled city_name_mapping.json through JSONFileReader and turns each entry's "name"
 * and "n" values into a NameObject. The list, in file order, is the event's single return value,
 * and the event is marked successful.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.bfm.utils.JSONFileReader;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadCityRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String file = JSONFileReader.getJson(XApplication.getApplication(), "city_name_mapping.json");
		List<Map<String, String>> mListCityData = JSONFileReader.getData(file);
		List<NameObject> listCitys = new ArrayList<NameObject>();
		for (Map<String, String> map : mListCityData) {
			NameObject city = new NameObject(map.get("name"),map.get("n"));
			listCitys.add(city);
		}


		event.addReturnParam(listCitys);
		event.setSuccess(true);
	}

}
