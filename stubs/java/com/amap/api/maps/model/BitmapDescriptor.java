package com.amap.api.maps.model;

/**
 * Stand-in for the amap maps SDK's marker icon. Nothing is drawn here, so it holds nothing.
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
