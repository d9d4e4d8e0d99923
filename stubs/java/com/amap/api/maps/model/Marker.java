package com.amap.api.maps.model;

/**
 * Stand-in for the amap maps SDK's marker: keeps its position (nothing is drawn).
 */
public class Marker {

	private LatLng mPosition;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}
}
