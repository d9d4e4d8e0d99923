package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the amap location SDK's location manager. There is no amap service here: the fix
 * it delivers is the one a test set with setLocationForTest, else the one the system property
 * bfm.location gives ("lat,lng,city", e.g. "31.23,121.47,Shanghai"). With neither, no fix is
 * delivered. A request gets the current fix once; a fix a test sets later goes to every listener
 * still registered. Fixes come on the main thread.
 */
public class LocationManagerProxy {

	public static final String LOCATION_PROPERTY = "bfm.location";

	private static LocationManagerProxy sInstance;

	private static double[] sTestLatLng;
	private static String sTestCity;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
		AMapLocation location = currentLocation();
		if (location != null) {
			deliver(listener, location);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void destroy() {
		synchronized (mListeners) {
			mListeners.clear();
		}
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	/** For tests: the fix to deliver from now on; it also goes to the listeners registered now. */
	public static void setLocationForTest(double lat, double lng, String city) {
		LocationManagerProxy instance;
		synchronized (LocationManagerProxy.class) {
			sTestLatLng = new double[] { lat, lng };
			sTestCity = city;
			instance = sInstance;
		}
		if (instance != null) {
			List<AMapLocationListener> listeners;
			synchronized (instance.mListeners) {
				listeners = new ArrayList<AMapLocationListener>(instance.mListeners);
			}
			for (AMapLocationListener l : listeners) {
				instance.deliver(l, currentLocation());
			}
		}
	}

	/** For tests: forget the fix set with setLocationForTest. */
	public static synchronized void clearLocationForTest() {
		sTestLatLng = null;
		sTestCity = null;
	}

	private void deliver(final AMapLocationListener listener, final AMapLocation location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean registered;
				synchronized (mListeners) {
					registered = mListeners.contains(listener);
				}
				if (registered) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	private static synchronized AMapLocation currentLocation() {
		if (sTestLatLng != null) {
			return newLocation(sTestLatLng[0], sTestLatLng[1], sTestCity);
		}
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			return newLocation(lat, lng, parts.length > 2 ? parts[2].trim() : null);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static AMapLocation newLocation(double lat, double lng, String city) {
		AMapLocation location = new AMapLocation(LocationProviderProxy.AMapNetwork);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setCity(city);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
