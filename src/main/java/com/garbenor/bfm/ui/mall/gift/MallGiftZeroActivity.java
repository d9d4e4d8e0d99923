/*
 * Shows a pull-to-refresh screen of goods, with a header section above a two-column grid. The "id"
 * extra decides whether it loads a fixed list or a module. onCreate picks the endpoint and event
 * code from that extra, and onEventRunEnd reads the header fields from each reply. For a module of
 * type "1", it compares the server, start and end seconds to set the buy status and start a
 * one-second countdown. Timer tasks run off the main thread and share mServerTime, mStartTime,
 * mEndTime and mTimer with the reply handler under the activity's lock. They post messages to
 * mHandler, which updates the countdown text or starts a refresh.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MallGiftZeroActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider{

    /**
     * Countdown container; it is only made visible for type "1" modules, and otherwise keeps its
     * layout visibility.
     */
    @ViewInject(id = R.id.fl_container)
    FrameLayout mFrameLayoutCountdown;
    @ViewInject(id = R.id.tv_countdown)
    TextView mTextViewCountdown;
    
    /**
     * Comes from the "id" extra; null or empty selects the fixed-list endpoint with no load
     * parameters.
     */
    private String mModuleId;
    private String mModuleTitle;
    /**
     * Set only by the HTTP_GetZeroDetail reply; when non-null, grid clicks pass this count to the
     * detail screen instead of mCanBuy.
     */
    private String mFansNum;
    
    /**
     * Whole seconds from the reply; timer tasks advance mServerTime, so all three are written
     * under the activity's lock.
     */
    private long mStartTime;
    private long mEndTime;
    private long mServerTime;
    
    /**
     * False before the start or after the end, and true inside the window or for non-countdown
     * modules; grid clicks pass it to the detail screen.
     */
    private boolean mCanBuy;
    private String mType;
    
    private MallGiftZeroTopAdapter mMallGiftZeroTopAdapter;
    /**
     * Created with the activity because onCreate hands it to the refresh plugin, and
     * onCreateAdapter wraps this same instance in the grid.
     */
    private MallGiftZeroListAdapter mMallGiftZeroListAdapter = new MallGiftZeroListAdapter(this);
    
    /**
     * Receives timer messages on the thread that built the activity: 1 starts a refresh, 2 shows
     * arg1 seconds remaining, and 3 ends the countdown.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 1:
				mPullToRefreshPlugin.startRefresh();
				break;
			case 2:
				int sec = msg.arg1;
				mTextViewCountdown.setText(BUtils.getTwentyFour(sec));
				break;
			case 3:
				// Without this cancel, the in-window task keeps posting 3 every second once
				// mServerTime reaches mEndTime.
				mTimer.cancel();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshPlugin.startRefresh();
					}
				}, 1500);
				break;
			default:
				break;
			}
    	};
    };
    
    /**
     * Replaced with a fresh instance on each module reply.
     */
    private Timer mTimer = new Timer();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Reads the extras before super.onCreate, so mModuleTitle is already set if the base class
    	// calls onInitAttribute during creation.
    	getBundle();
    	
        super.onCreate(savedInstanceState);
        
        FinalActivity.initInjectedView(this);
        
        // A null or empty id loads the fixed list without parameters; any other id loads that
        // module through buildLoadEventParam.
        if (TextUtils.isEmpty(mModuleId)) {
			mEventManager.registerEventRunner(BFMEventCode.HTTP_GetZeroDetail,new SimpleGetListRunner<MallGoodsDetail>("/mall/zero", MallGoodsDetail.class));
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMallGiftZeroListAdapter)
					.setLoadEventCode(BFMEventCode.HTTP_GetZeroDetail));
		}else {
			mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCustomModule,new SimpleGetListRunner<MallGoodsDetail>("/mall/module", MallGoodsDetail.class));
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMallGiftZeroListAdapter)
					.setLoadEventCode(BFMEventCode.HTTP_GetCustomModule)
					.setLoadEventParamProvider(this));
		}

    }
    
	private void getBundle() {
		mModuleId = getIntent().getStringExtra("id");
		mModuleTitle = getIntent().getStringExtra("title");
	}
	
    /**
     * The extras written here are the ones getBundle reads back; a null or empty id opens the
     * fixed list.
     */
    public static void startActivity(Activity activity,String id,String title) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("title", title);
		SystemUtils.launchActivity(activity, MallGiftZeroActivity.class, bundle);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_mall_gift_zero;
		ba.mTitleText = mModuleTitle;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {

		// Gives 10 dp of spacing between grid cells in both directions.
		int blank = SystemUtils.dipToPixel(this, 10);
		SectionAdapter sa = new SectionAdapter();
		// Kept in a field so that replies can update the header later.
		sa.addSection(mMallGiftZeroTopAdapter = new MallGiftZeroTopAdapter(this));
		sa.addSection(new GridAdapterWrapper(mMallGiftZeroListAdapter, 2)
				.setHorizontalSpace(blank)
				.setVerticalSpace(blank)
				.setOnGridItemClickListener(this)
				.setGridLayoutId(R.layout.adapter_gridwrapper_gray));
		return sa;
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		
		// The grid can hold items of other types, so the cast is guarded.
		if (gaw.getItem(position) instanceof MallGoodsDetail) {
			MallGoodsDetail mallGoodsDetail = (MallGoodsDetail) gaw.getItem(position);
			if (mFansNum != null) {
				MallGiftDetailActivity.startActivity(this, mallGoodsDetail.getId(),mFansNum);
			}else {
				MallGiftDetailActivity.startActivity(this, mallGoodsDetail.getId(),mCanBuy);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if (BFMEventCode.HTTP_GetZeroDetail == event.getEventCode()) {
			if (event.isSuccess()) {
				JSONObject jo = event.findReturnParam(JSONObject.class);
				if (jo != null) {
					try {
						String pic = jo.getString("pic");
						String info = jo.getString("info");
						// getString throws if any key is missing, which skips both mFansNum and
						// the header update.
						String my_num = jo.getString("my_num");
						
						mFansNum = my_num;
						
						mMallGiftZeroTopAdapter.updateUi(pic, info,my_num);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else if (BFMEventCode.HTTP_GetCustomModule == event.getEventCode()) {
			if (event.isSuccess()) {
				JSONObject jo = event.findReturnParam(JSONObject.class);
				if (jo != null) {
					try {
						String pic = jo.getString("pic");
						String info = jo.getString("info");
						// Times are whole seconds. The countdown moves mServerTime by 1 per 1000
						// ms tick.
						// A cancelled Timer cannot schedule again, so a fresh one is made.
						// Cancelling first stops tasks left over from the previous load from
						// ticking alongside the new ones.
						synchronized (this) {
							mTimer.cancel();
							mTimer = new Timer();
							// Read as int and widened to long.
							mStartTime = jo.getInt("start_time");
							mEndTime = jo.getInt("end_time");
							mServerTime = jo.getInt("servertime");
						}
						mType = jo.getString("type");
						if (mType.equals("1")) {
							mFrameLayoutCountdown.setVisibility(View.VISIBLE);
							mMallGiftZeroTopAdapter.setTopTextVisible(true);
							
							// The fresh timer was made above, together with the new times.
							
							if (mServerTime < mStartTime) {
								mTextViewCountdown.setText(getString(R.string.mall_gift_time_buy_before_start,BUtils.getFormatTimeY(String.valueOf(mStartTime))));
								startCountDown();
								mCanBuy = false;
								mMallGiftZeroListAdapter.updateBuyStatus(mCanBuy,false);
							}else if (mServerTime >= mEndTime) {
								mTextViewCountdown.setText(getString(R.string.mall_gift_time_buy_end));
								mTimer.cancel();
								mCanBuy = false;
								mMallGiftZeroListAdapter.updateBuyStatus(mCanBuy,true);
							}else {
								startCountDown();
								mCanBuy = true;
								mMallGiftZeroListAdapter.updateBuyStatus(mCanBuy,false);

							}
						}else {
							// Buying is allowed, but the list's buy status is not updated here, so
							// its labels keep their previous state.
							mMallGiftZeroTopAdapter.setTopTextVisible(false);
							mCanBuy = true;
						}
						
						// Passing null clears the fan-count line.
						mMallGiftZeroTopAdapter.updateUi(pic, info,null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mModuleId);
		return params;
	}

	/**
	 * When mServerTime is already at or past mEndTime, nothing is scheduled.
	 */
	private void startCountDown(){
		if (mServerTime < mStartTime) {
			startTimer(mServerTime, mStartTime,false);
		}else if (mServerTime >= mStartTime && mServerTime < mEndTime) {
			// Example: server 250, start 160, end 400 counts down from 150 seconds.
			startTimer(mStartTime, mEndTime,true);
		}
	}
	
	/**
	 * 开始倒计时
	 */
	private void startTimer(final long start,final long end,boolean is_show){
		 // Before start, each tick only advances the local clock without changing the text. Once
		 // it reaches start, it posts 1 once and then cancels this task.
		 final Timer timer = mTimer;
		 if (!is_show) {
			 mTimer.schedule(new TimerTask() {
		    	 @Override
		    	public void run() {
		    		 synchronized (MallGiftZeroActivity.this) {
		    		 if (timer != mTimer) {
		    			 return;
		    		 }
		    		 if (mServerTime < mStartTime) {
		    			 mServerTime++;
					 }else {
						 Message msg = Message.obtain();
						 msg.what = 1;
						 mHandler.sendMessage(msg);
						 cancel();
					 }
		    		 }
		    	}
		     }, 0, 1000);
		}else {
			 mTimer.schedule(new TimerTask() {              
				     @Override
			    	public void run() {
			    		synchronized (MallGiftZeroActivity.this) {
			    		if (timer != mTimer) {
			    			return;
			    		}
			    		if(mServerTime < mEndTime){
			    			// Example: end 400, server 398 posts 2 with 2, then 1, then 3 on every
			    			// tick until the handler cancels.
			    			long seconds = mEndTime-mServerTime;
			                Message msg = Message.obtain();
			                msg.what = 2;
			                msg.arg1 = (int)seconds;
			                mHandler.sendMessage(msg);
			                mServerTime ++;
			            }else{
			                Message msg = Message.obtain();
			                msg.what = 3;
			                mHandler.sendMessage(msg);
			            }
			    		}
			    	}
			    }, 0, 1000); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops scheduled tasks so they no longer post messages after destruction.
		mTimer.cancel();
	}
}
