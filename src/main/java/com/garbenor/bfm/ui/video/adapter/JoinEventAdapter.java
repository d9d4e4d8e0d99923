/*
 * Provides one pre-built row with an event name and a join button, used as a fixed section of a
 * list. The constructor inflates the row once, binds the annotated fields through FinalActivity
 * injection and attaches the caller's listener to both the button and the container. updateUi
 * later sets the texts from an Activities object. getView ignores the position and the recycled
 * view and returns that same row every time.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.model.Activities;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JoinEventAdapter  extends HideableAdapter {
	private View.OnClickListener mListener;
    private Context mContext;
    
	private View mConvertView;
	@ViewInject(id=R.id.tv_event)
	TextView mTextViewEvent;
	@ViewInject(id = R.id.btn_join)
	Button mButtonJoin;
	@ViewInject(id = R.id.ll_container)
	LinearLayout mLinearLayout;

	public JoinEventAdapter(Context context,
			View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
		mConvertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.adapter_join_event, null);
		// Injection has to run before the listeners are attached, since mButtonJoin and
		// mLinearLayout stay null until it fills them from mConvertView.
		FinalActivity.initInjectedView(this, mConvertView);
		mButtonJoin.setOnClickListener(mListener);
		mLinearLayout.setOnClickListener(mListener);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		return mConvertView;
	}
	
	/**
	 * An ended event shows the end label whatever is_self is. Otherwise the owner sees the change
	 * label, and others see the rank label once joined or the join label before that. For example,
	 * is_end false, is_self false and is_join true give the rank text.
	 */
	public void updateUi(Activities activities,boolean is_self){
		
		mTextViewEvent.setText(activities.name);
		if(activities.is_end){
		    mButtonJoin.setText(mContext.getString(R.string.video_label_event_end));
	    }else{
	        if(is_self){
		        mButtonJoin.setText(R.string.video_label_event_change);
	        }else{
		        if(activities.is_join){
		        	mButtonJoin.setText(R.string.rank);
		        }else{
			    mButtonJoin.setText(mContext.getString(R.string.video_label_event_join));
		        }
	        }
	 }
}
}
