package com.amap.api.maps.model;

/**
 * Stand-in for the amap maps SDK's marker options: where the marker goes (icons are not drawn
 * here, so the icon is not kept).
 */
public class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
