/*
 * Wish list screen: a pull-to-refresh list fed by /wish/index, plus a separate /wish/my request
 * for the local user that decides what the title-right button does and whether it is shown. The
 * /wish/my request is pushed while the plugin is set up and again on every resume. onEventRunEnd
 * records whether the user already has a wish, keeping the first one, and whether they may make
 * another. Subclasses change behaviour through the protected hooks initView, setRefreshPlugin,
 * setActivityName, setAttribute and launchHome, which onCreate and onInitAttribute call in a fixed
 * order.
 */
package com.garbenor.bfm.ui.wish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.wish.adapter.WishListAdapter;
import com.garbenor.bfm.ui.wish.model.Wish;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishActivity extends PullToRefreshActivity 
								implements View.OnClickListener, SimplePullToRefreshPlugin.LoadEventParamProvider {

    /**
     * First wish from the latest /wish/my reply. It is set only when that list is non-empty and is
     * used to open the wish's detail page.
     */
    private Wish mSingleWish;
	protected WishListAdapter mWishListAdapter = new WishListAdapter(this);
	
	/**
	 * Stays at -1 until a /wish/my reply is parsed, then becomes 1 when the list had items and 0
	 * when it was empty.
	 */
	private int mHasWish = -1;// 默认值 ：-1
	/**
	 * Copied from the reply's can_wish flag, and false until the first reply is parsed.
	 */
	protected boolean mCanWish = false;
	
	/**
	 * Set by setActivityName and compared against NAME_WISH and NAME_VIP_WISH to decide VIP button
	 * visibility.
	 */
	protected String mActvityName = null;// 名字
	
	protected String NAME_WISH = "WishActivity";
	protected String NAME_VIP_WISH = "VipWishListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// setActivityName runs last, after setRefreshPlugin has already pushed its first /wish/my
		// request.
		initView();
		setRefreshPlugin();
		setActivityName();
		
	}
	
	protected void setRefreshPlugin(){
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetWishList,
				new SimpleGetListRunner("/wish/index", WishDetail.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMyWishList,
				new SimpleGetListRunner("/wish/my", WishDetail.class));
		
		// The list itself loads /wish/index, and unlike the subclass, no parameter provider is
		// attached here.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mWishListAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_GetWishList));
		
		// Separate from the list load: this fetches the local user's own wishes only so that
		// onEventRunEnd can set mHasWish and mCanWish.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", IMKernel.getLocalUser());
		pushEvent(BFMEventCode.HTTP_GetMyWishList, params);
	}
	
	protected void setActivityName(){
		mActvityName = NAME_WISH;
	}
	
	protected void initView(){
		setNoResultTextId(R.string.wish_no_result);
		addImageButtonInTitleRight(R.drawable.xinyuan_addtype_s);
		mPullToRefreshPlugin.getEndlessAdapter().setNoMoreResId(R.string.wish_nomore);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		setAttribute(ba);
	}
	
	protected void setAttribute(BaseActivity.BaseAttribute ba){
		ba.mTitleTextStringId = R.string.wish_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mWishListAdapter);
		return sa;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// VIP path: while no reply has arrived yet (-1), the click only sends the request again.
		// With no wish (0), the goods list opens to add one. With a wish (1), the user's own wish
		// list screen opens.
		if(BUtils.isVip()){
			if(mHasWish == -1){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", IMKernel.getLocalUser());
				pushEvent(BFMEventCode.HTTP_GetMyWishList, params);
			}else if(mHasWish == 0){
				WishGoodsListActivity.startActivity(this, IMKernel.getLocalUser(), true);
			}else{
				SystemUtils.launchActivity(this, VipWishListActivity.class);
			}
		}else{
			// Non-VIP path when wishing is not allowed: refetch if the state is unknown, or open
			// the single existing wish. With mHasWish at 0, the click does nothing. When wishing
			// is allowed, the goods list opens.
			if(!mCanWish){
				if(mHasWish == -1){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", IMKernel.getLocalUser());
					pushEvent(BFMEventCode.HTTP_GetMyWishList, params);
				}else if(mHasWish == 1){
                    // mSingleWish is set in the same step that sets mHasWish to 1, so it is
                    // present here.
                    SystemUtils.launchIDActivity(this, WishDetailActivity.class , mSingleWish.getId());
				}
			}else{
				WishGoodsListActivity.startActivity(this, IMKernel.getLocalUser(), true);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(BFMEventCode.HTTP_GetWishList == event.getEventCode()){
			event.isSuccess();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only HTTP_GetMyWishList results are handled here. A failed result leaves mHasWish,
		// mSingleWish and mCanWish unchanged.
		if(BFMEventCode.HTTP_GetMyWishList == event.getEventCode()){
			boolean success = event.isSuccess();
			if(success){
				try {
					// getJSONArray throws when "list" is missing, and the catch below handles it,
					// so the flags keep their previous values.
					JSONObject jo = event.findReturnParam(JSONObject.class);
					JSONArray ja = jo.getJSONArray("list");
					if(ja != null && ja.length() > 0){
						mHasWish = 1;
                        // Only the first parsed wish is kept, which is enough for the single-wish
                        // detail link.
                        List<Wish> wishs =  JsonParseUtils.parseArrays(ja, Wish.class);
                        mSingleWish = wishs.get(0);
					}else{
						mHasWish = 0;
					}
					// If can_wish is missing, this throws after mHasWish has already been updated,
					// leaving mCanWish at its old value.
					mCanWish = jo.getBoolean("can_wish");
					// the title button is only shown when the list belongs to the local user
					boolean flag = true;
					// Example: a request sent with user_id equal to the local user turns flag
					// false, so the rules below apply. A request for any other user keeps flag
					// true, and the button is hidden.
					for(Object param:event.getParams()){
						if(param instanceof HashMap){
							HashMap<String, String> params = (HashMap<String, String>) param;
							if(params.get("user_id").equals(IMKernel.getLocalUser())){
								flag = false;
							}
						}
					}
					// Returning here skips the visibility rules below.
					if(flag){
						mBaseScreen.getViewTitleRight().setVisibility(View.INVISIBLE);
						return;
					}
					// When wishing is allowed, the button shows. Otherwise a VIP sees it only on
					// the NAME_WISH screen and not on NAME_VIP_WISH, and a non-VIP always sees it.
					if(mCanWish){
						mBaseScreen.getViewTitleRight().setVisibility(View.VISIBLE);
					}else{
						if(BUtils.isVip()){
							if(mActvityName.equals(NAME_WISH)){
								mBaseScreen.getViewTitleRight().setVisibility(View.VISIBLE);
							}else if(mActvityName.equals(NAME_VIP_WISH)){
								mBaseScreen.getViewTitleRight().setVisibility(View.INVISIBLE);
							}
						}else{
							mBaseScreen.getViewTitleRight().setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		// Only Wish items open a detail page; any other item type is ignored.
		if(item instanceof Wish){
			SystemUtils.launchIDActivity(this, WishDetailActivity.class, ((Wish)item).getId());
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Supplies no parameters here; VipWishListActivity overrides this to send user_id.
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Here launchHome opens the home screen and returns true, so the default back handling is
		// skipped. A subclass returning false gets ordinary back navigation.
		if(!launchHome()){
			super.onBackPressed();
		}
	}
	
	protected boolean launchHome(){
		SystemUtils.launchHome(this);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Sends the request again on every resume, so the button state follows changes made while
		// the screen was not in front.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", IMKernel.getLocalUser());
		pushEvent(BFMEventCode.HTTP_GetMyWishList, params);
	}

    /**
     * Shows the given labels as a list. A tap opens the video or photo modify screen by comparing
     * the chosen text with the two string resources, and any other label opens nothing.
     */
    protected void createDialog(final List<String> list){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.choose_list_item, list);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(list.get(which).equals(getString(R.string.wish_modify_type_video))){
                    SystemUtils.launchActivity(WishActivity.this ,WishModifyVideoActivity.class);
                }
                else if(list.get(which).equals(getString(R.string.wish_modify_type_picture))){
                    SystemUtils.launchActivity(WishActivity.this ,WishModifyPhotoActivity.class);
                }

            }
        });
        Dialog dialog = builder.create();
        // Tapping outside dismisses the dialog without a choice.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
