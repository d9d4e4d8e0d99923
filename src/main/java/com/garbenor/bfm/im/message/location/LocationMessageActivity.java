/*
 * Shows one location from a chat message on a map. It reads the user id, name and coordinates from
 * the launching intent. The title is chosen first, and the map is centred and marked when the base
 * class sets it up.
 */
package com.garbenor.bfm.im.message.location;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.BaseMapActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;

public class LocationMessageActivity extends BaseMapActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		String id = getIntent().getStringExtra("id");
		if (IMKernel.isLocalUser(id)) {
			ba.mTitleText = getString(R.string.my_location);
		}else {
			String name = getIntent().getStringExtra("name");
			// With no name passed, the cached vCard name is tried. If both are empty, the title
			// falls back to the plain location string.
			if (TextUtils.isEmpty(name)) {
				name = VCardProvider.getInstance().getCacheName(id);
			}
			if (TextUtils.isEmpty(name)) {
				ba.mTitleText = getString(R.string.location);
			}else {
				ba.mTitleText = getString(R.string.location_msg_title, name);
			}
		}
		ba.mAddBackButton = true;
	}

	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		// If either coordinate is 0, which is also the default for a missing extra, the map is not
		// moved and gets no marker. Otherwise zoom level 18 is used.
		if (lat != 0 && lng != 0) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
			// The marker uses the map's default marker icon.
			mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
	    			.icon(BitmapDescriptorFactory.defaultMarker()));
		}
	}
}
