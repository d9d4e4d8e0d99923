package com.amap.api.location;

/**
 * Stand-in for the amap location SDK's provider names.
 */
public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";
}
