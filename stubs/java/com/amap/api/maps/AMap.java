package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Stand-in for the amap maps SDK's map (get it from MapView.getMap()): it keeps the markers and
 * the camera position it was given; nothing is drawn.
 */
public class AMap {

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition;

	AMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
