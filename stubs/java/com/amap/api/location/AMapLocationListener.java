package com.amap.api.location;

/**
 * Stand-in for the amap location SDK's listener: gets each fix LocationManagerProxy delivers.
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
