/*
 * Shows a user's photos in a three-column grid, paged through the pull-to-refresh plugin from
 * "/user/photo" with the viewed id sent as "buser". The frame strips and spacer around the grid
 * start hidden and appear once a non-empty page arrives. An "ad" array in the same response turns
 * on the inherited banner. Tapping a photo opens a viewer over every photo loaded so far.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDetailPhotoActivity extends UserDetailBaseActivity 
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	private PhotoAdapter mPhotoAdapter;
	
	private BlankGradientAdapter mTopBlankGradientAdapter;
	private BlankGradientAdapter mBottomBlankGradientAdapter;
	private BlankAdapter mBlankAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden until a non-empty page arrives, so a user with no photos gets no empty frame.
		mTopBlankGradientAdapter.setIsShow(false);
		mBottomBlankGradientAdapter.setIsShow(false);
		mBlankAdapter.setIsShow(false);
		// Maps HTTP_UserPhoto to a GET of /user/photo parsed into Photo items. The plugin fires
		// this code to fill mPhotoAdapter and asks this activity for the request parameters.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UserPhoto, new SimpleGetListRunner("/user/photo", UserDetail.Photo.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mPhotoAdapter)
						.setLoadEventCode(BFMEventCode.HTTP_UserPhoto)
						.setLoadEventParamProvider(this)
						);
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(mTopBlankGradientAdapter = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		sa.addSection(new GridAdapterWrapper(mPhotoAdapter = new PhotoAdapter(), 3)
						.setHorizontalSpace(SystemUtils.dipToPixel(this, 5))
						.setVerticalSpace(SystemUtils.dipToPixel(this, 5))
						.setOnGridItemClickListener(this));
		sa.addSection(mBottomBlankGradientAdapter = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		sa.addSection(mBlankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_UserPhoto && event.isSuccess()){
			List<UserDetail.Photo> list = event.findReturnParam(List.class);
			// Once shown, the frame is never hidden again on later pages, even empty ones.
			if(!list.isEmpty()){
				mTopBlankGradientAdapter.setIsShow(true);
				mBottomBlankGradientAdapter.setIsShow(true);
				mBlankAdapter.setIsShow(true);
			}
			// Reads the raw response object to find advertisements. Each page that has a non-empty
			// "ad" array replaces the banner image with its first entry.
			JSONObject jo = event.findReturnParam(JSONObject.class);
			if(jo.has("ad")){
				List<Advertisment> ads = JsonParseUtils.parseArrays(jo, "ad", Advertisment.class);
				if(!ads.isEmpty()){
					mBaseBlankAdapter.setIsShow(true);
					mAdvertisementAdapter.setIsShow(true);
					mAdvertisementAdapter.updateImage(ads.get(0));
				}
			}
		}
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// Only clicks from the photo grid are handled. The tapped photo's pic becomes the starting
		// image, and the list holds every loaded photo in adapter order.
		if(gaw.getWrappedAdapter() == mPhotoAdapter){
			UserDetail.Photo p = (UserDetail.Photo) mPhotoAdapter.getItem(position);
			ArrayList<String> pics = new ArrayList<String>();
			for(UserDetail.Photo photo : mPhotoAdapter.getAllItem()){
				pics.add(photo.pic);
			}
			LookPhotosActivity.launch(this, p.pic,pics);
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		return new HttpMapValueBuilder()
						.put("buser", mId)
						.build();
	}
	
}
