package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for the amap maps SDK's icon factory: the icons are not drawn here.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
