package com.garbenor.bfm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;

/**
 * One location request at a time over the amap location SDK. Every listener waiting when a fix
 * comes gets it; a listener whose timeout passes first gets (null, false). Updates stop when no
 * listener waits.
 */
public class XLocationManager {

	public static interface OnGetLocationListener {
		public void onGetLocationFinished(AMapLocation location, boolean bSuccess);
	}

	private static AMapLocation sLastKnownLocation;

	private static final List<Request> sRequests = new ArrayList<Request>();

	private static boolean sRequesting;

	private static Handler sHandler;

	private static final AMapLocationListener sLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			onLocation(location);
		}
	};

	private static class Request implements Runnable {
		OnGetLocationListener mListener;
		boolean mNotifyCity;

		@Override
		public void run() {
			// timed out
			if (sRequests.remove(this)) {
				stopIfIdle();
				if (mListener != null) {
					mListener.onGetLocationFinished(null, false);
				}
			}
		}
	}

	/**
	 * Asks for the current location. With bNotifyCity a fix that names a city also pushes
	 * BFMEventCode.LOCAL_LocationSuccess with the city.
	 */
	public static void requestGetLocation(OnGetLocationListener l, long timeoutMs, boolean bNotifyCity) {
		Request r = new Request();
		r.mListener = l;
		r.mNotifyCity = bNotifyCity;
		sRequests.add(r);
		getHandler().postDelayed(r, timeoutMs);
		if (!sRequesting) {
			sRequesting = true;
			LocationManagerProxy.getInstance(XApplication.getApplication()).requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 10, sLocationListener);
		}
	}

	public static AMapLocation getLastKnownLocation() {
		return sLastKnownLocation;
	}

	/**
	 * The text a location message shows: the city, or the coordinates when no city is known.
	 */
	public static String getLocationDesc(AMapLocation location) {
		if (location == null) {
			return "";
		}
		if (!TextUtils.isEmpty(location.getCity())) {
			return location.getCity();
		}
		return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
	}

	private static void onLocation(AMapLocation location) {
		if (location == null) {
			return;
		}
		sLastKnownLocation = location;
		List<Request> requests = new ArrayList<Request>(sRequests);
		sRequests.clear();
		stopIfIdle();
		boolean bNotifyCity = false;
		for (Request r : requests) {
			getHandler().removeCallbacks(r);
			bNotifyCity |= r.mNotifyCity;
			if (r.mListener != null) {
				r.mListener.onGetLocationFinished(location, true);
			}
		}
		if (bNotifyCity && !TextUtils.isEmpty(location.getCity())) {
			AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_LocationSuccess,
					location.getCity());
		}
	}

	private static void stopIfIdle() {
		if (sRequests.isEmpty() && sRequesting) {
			sRequesting = false;
			LocationManagerProxy.getInstance(XApplication.getApplication()).removeUpdates(sLocationListener);
		}
	}

	private static Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}
}
