/*
 * Lets the user choose their current position to send. Each location fix is stored and shown on
 * the map. The send button in the title returns the latest fix to the caller and closes, using the
 * extras LocationSendPlugin reads.
 */
package com.garbenor.bfm.im.message.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garbenor.bfm.R;
import com.garbenor.bfm.XLocationManager;
import com.garbenor.bfm.activity.BaseMapActivity;
import com.garbenor.core.BaseActivity;

public class SendMyLocationActivity extends  BaseMapActivity{

	private AMapLocation mLocation;
	private Marker mMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base map setup sees that it should locate and keep
		// locating.
		mIsLocate = true;
		mIsContinueLocate = true;
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.send);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.my_location;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Until the first fix arrives, pressing send does nothing and the screen stays open.
		if (mLocation != null) {
			Intent data = new Intent();
			data.putExtra("lng", mLocation.getLongitude());
			data.putExtra("lat", mLocation.getLatitude());
			data.putExtra("location", XLocationManager.getLocationDesc(mLocation));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onSetMyLocation(AMapLocation l) {
		super.onSetMyLocation(l);
		mLocation = l;
		// The marker is created on the first fix and only moved after that, so the map shows one
		// marker at the newest position.
		if (mMarker == null) {
			mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(l.getLatitude(), l.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_map_dot)));
		}else {
			mMarker.setPosition(new LatLng(l.getLatitude(), l.getLongitude()));
		}
	}

	
}
