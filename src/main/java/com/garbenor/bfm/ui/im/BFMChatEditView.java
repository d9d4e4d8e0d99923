/*
 * Chat input bar that adds a keyboard and emoji toggle to the base chat edit view, and lays out
 * the "more" plugin panel in a grid. The mode is held in mIsTextInputMode. Each switch method
 * flips it and swaps the expression button's image. onClick routes the bar's buttons, and any
 * other view is treated as an expression tab.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.graphics.Color;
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

public class BFMChatEditView extends XChatEditView{
	
	
	/**
	 * True while the keyboard is the input, with the expression button showing the emoji icon.
	 * btnAdd and switchToTextInput both reset it to true.
	 */
	protected boolean mIsTextInputMode = true;

	public BFMChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init(){
		mIsHideExpressionBtnWhenSwitchVoice = true;
		
		// Registers a handler that manages the send button and the add button together.
		registerSendBtnShowHandler(new SimpleSendBtnShowHandler(findViewById(R.id.btnSend)
				, findViewById(R.id.btnAdd)));
	}
	
	@Override
	protected View onCreateEditView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.chatedit, null);
	}
	
	public void switchExpressionToTextInput(){
		mBtnExpression.setBackgroundResource(R.drawable.chat_btn_emo);
		showInputMethod();
		
		mIsTextInputMode = true;
	}

	public void switchTextInputToExpression(){
		mBtnExpression.setBackgroundResource(R.drawable.msg_bar_text);
		hidePullUpView(mViewExpressionSet,true);
		hidePullUpView(mViewMoreSet,true);
		hideInputMethod();

		// The text selection is saved before the emoji panel opens and restored after the edit
		// text regains focus. A value of -1 means nothing was saved.
		int selstart = -1;
		int selend = -1;
		if(mInputMethodVisible){
			selstart = mEditText.getSelectionStart();
			selend = mEditText.getSelectionEnd();
		}
		showPullUpview(mViewExpressionSet);
		mBtnSwitch.setImageResource(R.drawable.msg_bar_voice);
		mViewInput.setVisibility(View.VISIBLE);
		mBtnPressTalk.setVisibility(View.GONE);
		mEditText.setFocusableInTouchMode(true); 
		mEditText.requestFocus(); 
		if(selstart != -1){
			mEditText.setSelection(selstart, selend);
		}
		mIsTextInputMode = false;
	}

	public void onClick(View v){
		int nId = v.getId();
		if(v == mBtnExpression){
			if(mIsTextInputMode){
				switchTextInputToExpression();
			}else{
				switchExpressionToTextInput();
			}
		}else if(nId == R.id.btnSwitch){
			onClickSwitchBtn(v);
		}else if(nId == R.id.etTalk){
			showInputMethod();
		}else if(nId == R.id.btnSend ){
			String strMessage = mEditText.getText().toString();
			sendText(strMessage);
		}else if(nId == R.id.btnAdd){
			if(isPullUpViewVisible(mViewMoreSet)){
				hidePullUpView(mViewMoreSet,true);
			}else{
				showPullUpview(mViewMoreSet);
			}
			mBtnExpression.setBackgroundResource(R.drawable.chat_btn_emo);
			mIsTextInputMode = true;
		}else{
			// Any view not matched above is looked up as an expression tab.
			setExpressionCurrentTabInternal(mMapTabToExpressionTab.get(v));
		}
	}
	
	@Override
	public void switchToTextInput(boolean bShowInputMethod) {
		super.switchToTextInput(bShowInputMethod);
		mBtnExpression.setBackgroundResource(R.drawable.chat_btn_emo);
		mIsTextInputMode = true;
	}
	
	@Override
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> plugins) {
		return new BFMMorePagerAdapter(plugins,this);
	}



	private static class BFMMorePagerAdapter extends MorePagerAdapter{
		
		private int mSendPluginCount;
		
		public BFMMorePagerAdapter(List<SendPlugin> plugins,
				AdapterView.OnItemClickListener itemClickListener) {
			super(plugins, itemClickListener);
			
			// Columns are capped at four: six plugins give 4 columns, while two plugins give 2.
			int plugin_count = plugins.size();
			if(plugin_count <= 4){
				mSendPluginCount = plugin_count;
			}else{
				mSendPluginCount = 4;
			}
		}
		
		@Override
		public int getOnePageItemCount() {
			// Each page of the more panel holds 8 plugin items.
			return 8;
		}

		@Override
		public GridView onCreateGridView(Context context) {
			GridView gridView = new GridView(context);
			int columnNum = mSendPluginCount;
			int verticalSpace = SystemUtils.dipToPixel(context, 15);
			gridView.setColumnWidth(SystemUtils.dipToPixel(context, 51));
			gridView.setNumColumns(columnNum);
			gridView.setVerticalSpacing(verticalSpace);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			int hPadding = 0;
			// A full row of four columns gets 25dp of side padding. Fewer columns get 62dp, which
			// pulls the items toward the center.
			if(mSendPluginCount >= 4){
				hPadding = SystemUtils.dipToPixel(context, 25);
			}else{
				hPadding = SystemUtils.dipToPixel(context, 62);
			}
			gridView.setPadding(hPadding, verticalSpace, hPadding, 0);
			
			return gridView;
		}

	}
	
	public void hideVoiceButton(){
		mBtnSwitch.setVisibility(View.GONE);
	}
	
	public void showVoiceButton(){
		mBtnSwitch.setVisibility(View.VISIBLE);
	}
}
