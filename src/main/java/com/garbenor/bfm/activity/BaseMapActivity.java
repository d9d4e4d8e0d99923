/*
 * Hosts an AMap MapView in the appshell_map layout and forwards the activity's lifecycle to it
 * (create with the saved state, resume, pause, save state, destroy), which the map view needs to
 * draw and keep its camera. onCreate fetches the AMap once the view exists, so mMap is usable by
 * subclasses from the end of super.onCreate. Location updates arrive in onLocationChanged and end
 * either there or in onDestroy through stopLocate.
 */
package com.garbenor.bfm.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

/**
 * Screen holding a map. With mIsLocate (set before onCreate) it asks for the device's location
 * and hands each fix to onSetMyLocation; without mIsContinueLocate only the first fix.
 */
public abstract class BaseMapActivity extends XBaseActivity implements AMapLocationListener {

	protected MapView mMapView;

	protected AMap mMap;

	protected boolean mIsLocate;

	protected boolean mIsContinueLocate;

	private LocationManagerProxy mLocationManager;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The layout must hold a MapView with id appshell_map, since onCreate casts the view found
		// under that id.
		ba.mActivityLayoutId = R.layout.appshell_map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = (MapView) findViewById(R.id.appshell_map);
		// The map view gets the saved state before its map is asked for below.
		mMapView.onCreate(savedInstanceState);
		// Protected and null-checked, so a subclass can call it again without replacing a map it
		// already holds.
		setUpMapIfNeeded();
		if (mIsLocate) {
			mLocationManager = LocationManagerProxy.getInstance(this);
			// Network-based fixes, with 2000 and 10 passed as the interval and distance arguments;
			// each fix comes back to onLocationChanged.
			mLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	protected void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = mMapView.getMap();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, so it neither ends one-shot locating nor moves the camera.
		if (location == null) {
			return;
		}
		if (!mIsContinueLocate) {
			stopLocate();
		}
		onSetMyLocation(location);
	}

	protected void onSetMyLocation(AMapLocation location) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 18));
	}

	/**
	 * Nulling the manager makes a second call a no-op, so onDestroy can call it after a one-shot
	 * stop or when locating was never asked for.
	 */
	private void stopLocate() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocate();
		mMapView.onDestroy();
	}
}
