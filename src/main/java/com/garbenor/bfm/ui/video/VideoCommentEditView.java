/*
 * Comment input bar built on XChatEditView that hands send and expression-button taps to a
 * callback, which is the hosting activity here. mIsTextInputMode tracks whether the expression
 * button currently shows the emoji icon, and each press flips between the keyboard and the
 * expression panel. The "more" panel uses a pager whose grid has at most four columns.
 */
package com.garbenor.bfm.ui.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbenor.bfm.R;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class VideoCommentEditView extends XChatEditView{
	
	/**
	 * onClick calls this without a null check, so setCallback must run before the send or
	 * expression button is pressed.
	 */
	private VideoCommentEditViewCallback mCallback; 
	
	public interface VideoCommentEditViewCallback{
		public void emojiButtonTouched();
		public void sendButtonTouched(String strComment);
	}
	
	public void setCallback(VideoCommentEditViewCallback callback){
		mCallback = callback; 
	}

	/**
	 * This constructor skips init, so mIsHideExpressionBtnWhenSwitchVoice keeps its inherited
	 * value.
	 */
	public VideoCommentEditView(Context context) {
		super(context);
	}
	
	public VideoCommentEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void init() {
		mIsHideExpressionBtnWhenSwitchVoice = true;
	}
	
	@Override
	protected View onCreateEditView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.adapter_video_comment_edit, null);
	}
	
	/**
	 * True when the next expression-button press should open the expression panel;
	 * switchToTextInput and switchExpressionToTextInput set it, and switchTextInputToExpression
	 * clears it.
	 */
	protected boolean mIsTextInputMode = true;

	public void switchExpressionToTextInput(){
		mBtnExpression.setBackgroundResource(R.drawable.chat_btn_emo);
		
		showInputMethod();
		
		mIsTextInputMode = true;
	}
	
	public void switchTextInputToExpression(){
		mBtnExpression.setBackgroundResource(R.drawable.msg_bar_text);
		
		hidePullUpView(mViewExpressionSet, true);
		hidePullUpView(mViewMoreSet, true);
		hideInputMethod();
		
        // The cursor or selection is captured only while the keyboard is visible and restored
        // after requestFocus; -1 means there is nothing to restore.
        int nSelectionStart = -1;
        int nSelectionEnd = -1;
        if(mInputMethodVisible){
        	nSelectionStart = mEditText.getSelectionStart();
        	nSelectionEnd = mEditText.getSelectionEnd();
        }
        showPullUpview(mViewExpressionSet);
		
		mBtnSwitch.setImageResource(R.drawable.msg_bar_voice);
		mViewInput.setVisibility(View.VISIBLE);
		mBtnPressTalk.setVisibility(View.GONE);
		
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		if(nSelectionStart != -1){
			mEditText.setSelection(nSelectionStart, nSelectionEnd);
		}
		
		mIsTextInputMode = false;
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
        // The expression button is matched by identity. Any view that matches none of the listed
        // ids is treated as an expression tab and looked up in mMapTabToExpressionTab.
        if (v == mBtnExpression) {
        	mCallback.emojiButtonTouched();
        	if(mIsTextInputMode){
        		switchTextInputToExpression();
        	}else{
        		switchExpressionToTextInput();
        	}
        }else if(v_id == R.id.btnSwitch){
        	onClickSwitchBtn(v);
        }else if(v_id == R.id.etTalk){
        	showInputMethod();
        }else if(v_id == R.id.btnSend){
        	// Raw text is passed untrimmed; the callback decides whether it is empty.
        	String strMessage = mEditText.getText().toString();
        	mCallback.sendButtonTouched(strMessage);
        }else{
        	setExpressionCurrentTabInternal(mMapTabToExpressionTab.get(v));
        }
	}
	
	@Override
	public void switchToTextInput(boolean bShowInputMethod) {
		super.switchToTextInput(bShowInputMethod);
		mBtnExpression.setBackgroundResource(R.drawable.chat_btn_emo);
		mIsTextInputMode = true;
	}
	
	private static class BFMMorePagerAdapter extends XChatEditView.MorePagerAdapter{

		private int mSendPluginCount;
		
		public BFMMorePagerAdapter(List<SendPlugin> listPlugin,
				AdapterView.OnItemClickListener onItemClickListener) {
			super(listPlugin, onItemClickListener);
			
			// The column count is the plugin count capped at four; for example, 6 plugins give 4
			// columns and 2 plugins give 2.
			int plugin_count = listPlugin.size();
			if(plugin_count <= 4){
				mSendPluginCount = plugin_count;
			}else{
				mSendPluginCount = 4;
			}
		}

		@Override
		public int getOnePageItemCount() {
			// Eight items per page, which is two rows when there are four columns.
			return 8;
		}
		
		@Override
		public GridView onCreateGridView(Context context) {
			GridView gridView = new GridView(context);
			int iColumnNum = mSendPluginCount;
			int iVerticalSpace = SystemUtils.dipToPixel(context, 15);
			gridView.setColumnWidth(SystemUtils.dipToPixel(context, 51));
			gridView.setNumColumns(iColumnNum);
			gridView.setVerticalSpacing(iVerticalSpace);
			gridView.setCacheColorHint(0);
			gridView.setSelector(new ColorDrawable(0));
			gridView.setStretchMode(GridView.STRETCH_SPACING);
			int iPadding;
			// Four columns get a 25 dip side padding; fewer columns get 62 dip, so the narrower
			// grid sits nearer the middle.
			if(mSendPluginCount >= 4){
				iPadding =  SystemUtils.dipToPixel(context, 25);
			}else{
				iPadding = SystemUtils.dipToPixel(context, 62);
			}
			gridView.setPadding(iPadding, iVerticalSpace, iPadding, 0);
			return gridView;
		}
		
	}
	
	@Override
	protected XChatEditView.MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> listPlugin){
		return new BFMMorePagerAdapter(listPlugin, this);
	}
	
}
