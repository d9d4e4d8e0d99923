/*
 * Shows one return or exchange application. The "ID" extra is pushed as HTTP_GetReturnsDetails,
 * whose inner runner posts it to /box/returndetail and hands back the JSON when "ok" is true.
 * onEventRunEnd then fills the type, screenshots, reason, remark and handling result. Screenshots
 * load by URL, and tapping one opens a viewer over all of them through picList.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看退换货详情
 *
 */
public class GoodsReturnsDetailsActivity extends XBaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.goods_returns_details_tv_type)
	TextView				mTvReturnsType;
	@ViewInject(id = R.id.goods_return_details_ll_screenshot_container)
	LinearLayout			mLlPicContainer;
	@ViewInject(id = R.id.goods_returns_details_tv_cause)
	TextView				mTvReturnsCause;
	@ViewInject(id = R.id.goods_returns_details_tv_case)
	TextView				mTvReturnsCase;
	@ViewInject(id = R.id.goods_returns_details_tv_result)
	TextView				mTvReturnsResult;
	private ArrayList<String>	picList; 
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_box_goods_returns_details_title;
		ba.mActivityLayoutId = R.layout.activity_returns_details;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// Without an ID no request is sent and the views keep their layout contents.
		String mId = getIntent().getStringExtra("ID");
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetReturnsDetails, new GetReturnsDetailsRunner());
		if (!TextUtils.isEmpty(mId)) {
			pushEvent(BFMEventCode.HTTP_GetReturnsDetails, mId);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isSuccess()) {
			if (event.getEventCode() == BFMEventCode.HTTP_GetReturnsDetails) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				try {
					// A missing key throws JSONException, which is caught; fields set before that
					// key keep their new values.
					String type = jo.getString("type"); // 1 退货  2 换货
					mTvReturnsType.setText(getReturnsType(type));
					JSONArray joArr = jo.getJSONArray("pic_arr");
					setScreenshot(joArr);
					mTvReturnsCause.setText(getReturnsReason(jo.getString("reason")));
					mTvReturnsCase.setText(jo.getString("remark"));
					// The result view is replaced only when deal_info is non-empty; otherwise its
					// layout text stays.
					if (!TextUtils.isEmpty(jo.getString("deal_info"))) {
						mTvReturnsResult.setText(jo.getString("deal_info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* 换货  退货 */
	private String getReturnsType(String typeId) {
		// Empty or unrecognised type values give an empty string.
		if (!TextUtils.isEmpty(typeId)) {
			if (typeId.equals("1")) {
				return getString(R.string.mall_gift_box_goods_returns_th);
			} else if (typeId.equals("2")) {
				return getString(R.string.mall_gift_box_goods_returns_hh);
			}
		}
		return "";
	}
	/* 退换货原因 */
	private String getReturnsReason(String reasonID) {
		// An empty reasonID falls back to the first reason; "3" reads reasonArr[2], the reverse of
		// the 1-based numbering used when applying.
		int index = 1;
		if (!TextUtils.isEmpty(reasonID)) {
			index = Integer.parseInt(reasonID);
		}
		String[] reasonArr = getResources().getStringArray(R.array.returns_cause);
		return reasonArr[index - 1];
	}
	
	/* 查看退换货截图 */
	private void setScreenshot(JSONArray joArr) {
		// Rebuilt on each response; empty URLs are neither shown nor listed, so the viewer's list
		// matches the thumbnails.
		picList = new ArrayList<String>();
		for (int i = 0; i < joArr.length(); i++) {
			try {
				String picUrl = (String) joArr.get(i);
				if (!TextUtils.isEmpty(picUrl)) {
					mLlPicContainer.addView(onCreateImageView(picUrl));
					picList.add(picUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A text placeholder is shown when no thumbnail was added.
		if (mLlPicContainer.getChildCount() == 0) {
			mLlPicContainer.addView(onCreateNoImageView());
		}
	}
	
	private class GetReturnsDetailsRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			// Success and the JSON return value are set only when the response's "ok" is true.
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.put("id", id);
			JSONObject jo = doPost(event, "/box/returndetail", params);
			if (jo.getBoolean("ok")) {
				event.setSuccess(true);
				event.addReturnParam(jo);
			}
		}
	}
	
	private View onCreateImageView(String fileUrl) {
		View picView = SystemUtils.inflate(this,R.layout.picture_view);
		ImageView pic = (ImageView)picView.findViewById(R.id.pics_iv);
		// Loads the image from its URL, showing layer_loading until then; the URL tag is what
		// onClick passes to the viewer.
		XApplication.setBitmap(pic, fileUrl, R.drawable.layer_loading);
		pic.setTag(fileUrl);
		pic.setOnClickListener(this);
		return picView;
	}
	
	private View onCreateNoImageView() {
		TextView tv = new TextView(this);
		// Width is screen width minus the container's horizontal padding, e.g. 1080 − (30 + 30) =
		// 1020 px, so the centred text spans the visible area.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XApplication.getScreenWidth() - (mLlPicContainer.getPaddingLeft()
				+ mLlPicContainer.getPaddingRight()), ViewGroup.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(params);
		tv.setText(R.string.mall_gift_box_goods_returns_details_no_screenshot);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.light_gray));
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	public void onClick(View v) {
		// The tag and listener sit on the inner ImageView, so taps arrive with the pics_iv id.
		if (v.getId() == R.id.pics_iv) {
			LookPhotosActivity.launch(this, (String)v.getTag(),picList);
		}
	}

}
