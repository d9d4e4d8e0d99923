package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the amap location SDK's fix: an android Location with the city it lies in.
 */
public class AMapLocation extends Location {

	private String mCity;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}
}
