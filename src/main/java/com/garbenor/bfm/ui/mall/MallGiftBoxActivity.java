/*
 * Shows the user's gift box summary: four counts fetched from /box/index, plus tiles that open the
 * wish, received, sent, returns and seller screens. onCreate registers GiftBoxIndexRunner under
 * HTTP_GetGiftBoxIndex, a pull-down pushes that event, and onEventRunEnd writes the returned
 * counts into the text views. Those views and tiles live in the single MallGiftBoxAdapter section,
 * whose inflated view is used to bind the activity's @ViewInject fields.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.giftbox.GoodsReturnsListActivity;
import com.garbenor.bfm.ui.mall.giftbox.MyGiftListActivity;
import com.garbenor.bfm.ui.mall.giftbox.SellerTreatyActivity;
import com.garbenor.bfm.ui.mall.square.TurnIntoSellerActivity;
import com.garbenor.bfm.ui.wish.WishGoodsListActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MallGiftBoxActivity extends MallBaseActivity{
	/**
	 * The click attribute names the public onClick method below. The class does not implement
	 * View.OnClickListener, so that method's name and signature must stay as they are for these
	 * tiles to respond.
	 */
	@ViewInject(id=R.id.gift_box_rl_wish_gift_list,click = "onClick")
	private RelativeLayout rlWishGiftList;
	@ViewInject(id=R.id.gift_box_rl_gift_i_receive,click = "onClick")
	private RelativeLayout rlGetGift;
	@ViewInject(id=R.id.gift_box_rl_gift_i_send,click = "onClick")
	private RelativeLayout rlSendGift;
	@ViewInject(id=R.id.gift_box_tv_wish_gift_num)
	private TextView wishGiftNum;
	@ViewInject(id=R.id.gift_box_tv_gift_i_receive_num)
	private TextView getGiftNum;
	@ViewInject(id=R.id.gift_box_tv_gift_i_send_num)
	private TextView sendGiftNum;
	@ViewInject(id=R.id.gift_box_tv_returns_gift_num)
	private TextView returnsGiftNum;
	@ViewInject(id=R.id.gift_box_rl_returns_gift_list,click = "onClick")
	private RelativeLayout rlGiftReturns;
	@ViewInject(id=R.id.gift_box_rl_apply_seller,click = "onClick")
	private RelativeLayout rlApplySeller;
	@ViewInject(id=R.id.gift_box_rl_seller_clause,click = "onClick")
	private RelativeLayout rlSellerClause;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftBoxIndex, new GiftBoxIndexRunner());

	}

	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new MallGiftBoxAdapter(this));
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEvent(BFMEventCode.HTTP_GetGiftBoxIndex);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==BFMEventCode.HTTP_GetGiftBoxIndex){
			// Refresh ends before the success check, so the indicator also stops when the request
			// fails.
			mPullToRefreshPlugin.completeRefresh();
			if(event.isSuccess()){
				JSONObject jo  = (JSONObject) event.getReturnParamAtIndex(0);
				// Each count is read with getString, which throws when a key is absent, and the
				// catch then skips the remaining setText calls. A reply missing receive_num
				// therefore still updates the wish count but leaves the received, sent and
				// returned counts unchanged.
				try {
					wishGiftNum.setText(jo.getString("wish_num"));
					getGiftNum.setText(jo.getString("receive_num"));
					sendGiftNum.setText(jo.getString("send_num"));
					returnsGiftNum.setText(jo.getString("return_num"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Non-static, so it belongs to the activity; its one view is inflated once and returned for
	 * every position.
	 */
	public class MallGiftBoxAdapter extends HideableAdapter {

		private View mConvertView;

		public MallGiftBoxAdapter(Context content) {
			mConvertView = SystemUtils.inflate(content, R.layout.adapter_mall_gift_box);
			// Binds the activity's @ViewInject fields and click handlers from this inflated view,
			// so they stay null until this section is constructed in onAddSection.
			FinalActivity.initInjectedView(content,mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_box_rl_wish_gift_list:
			SystemUtils.launchActivity(this, WishGoodsListActivity.class);
			break;
		// Received and sent gifts open the same list screen, told apart only by the GIFT_TYPE
		// extra: "2" from the received tile and "1" from the sent tile.
		case R.id.gift_box_rl_gift_i_receive:
			Bundle b1 = new Bundle();
			b1.putString("GIFT_TYPE", "2");
			SystemUtils.launchActivity(this, MyGiftListActivity.class,b1);
			break;
		case R.id.gift_box_rl_gift_i_send:
			Bundle b2 = new Bundle();
			b2.putString("GIFT_TYPE", "1");
			SystemUtils.launchActivity(this, MyGiftListActivity.class,b2);
			break;
		case R.id.gift_box_rl_returns_gift_list:
			SystemUtils.launchActivity(this, GoodsReturnsListActivity.class);
			break;
		case R.id.gift_box_rl_apply_seller:
			SystemUtils.launchActivity(this, TurnIntoSellerActivity.class);
			break;
		case R.id.gift_box_rl_seller_clause:
			SystemUtils.launchActivity(this, SellerTreatyActivity.class);
			break;
		default:
			break;
		}
	}
	
	private class GiftBoxIndexRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Posts with no parameters. The event is marked successful and carries the whole reply
			// object only when the reply's ok flag is true, which onEventRunEnd checks before
			// casting the first return param to JSONObject.
			JSONObject jo = doPost(event, "/box/index", null);
			if(jo.getBoolean("ok")){
				event.setSuccess(true);
				event.addReturnParam(jo);
			}
		}
		
	}
	
}
