package com.amap.api.maps.model;

/**
 * Stand-in for the amap maps SDK's camera position: the point the map centres on and its zoom.
 */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
