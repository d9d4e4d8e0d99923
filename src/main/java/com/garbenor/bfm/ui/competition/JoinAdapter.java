/*
 * Single-row adapter holding the join form. The layout is inflated once, views are injected into
 * the annotated fields, and getView always returns that same view. The name and manifesto inputs,
 * tip text and submit button are read or changed by the activity. Four share buttons act as a
 * toggle group with at most one selection, and checkShare shares to the selected target when
 * called.
 */
package com.garbenor.bfm.ui.competition;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.utils.ShareUtils;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.edit.EditTextNumPrompt;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JoinAdapter extends HideableAdapter implements View.OnClickListener{

	/**
	 * These injected fields are package-private, so JoinActivity reads the inputs and toggles the
	 * submit button through them.
	 */
	@ViewInject(id=R.id.et_join_name)EditText mEditTextName;
	@ViewInject(id=R.id.et_join_declaration)EditText mEditTextDeclaration;
	@ViewInject(id=R.id.tv_num)TextView mTextViewNum;
	@ViewInject(id=R.id.tv_submit)TextView mTextViewSubmit;
	@ViewInject(id=R.id.tv_share_weibo)TextView mTextViewShareWeibo;
	@ViewInject(id=R.id.tv_share_qqzone)TextView mTextViewShareQzone;
	@ViewInject(id=R.id.tv_share_wechat)TextView mTextViewShareWechat;
	@ViewInject(id=R.id.tv_share_moments)TextView mTextViewShareWechatCircle;
	@ViewInject(id=R.id.tvTips)TextView mTextViewTips;
	private View mConvertView;
	private XBaseActivity mContext;
	/**
	 * 0 means no share target is selected; otherwise it holds the view id of the one selected
	 * button.
	 */
	private int mSelectedId;
	/**
	 * A single 30-character limit is shared by the counter prompt and the input filter on the
	 * manifesto.
	 */
	private final int mMaxLength = 30;
	
	public JoinAdapter(XBaseActivity context){
		mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_join);
		// Injection must run before the listener calls below, or the annotated fields would still
		// be null.
		FinalActivity.initInjectedView(this, mConvertView);
		
		mTextViewShareWeibo.setOnClickListener(this);
		mTextViewShareQzone.setOnClickListener(this);
		mTextViewShareWechat.setOnClickListener(this);
		mTextViewShareWechatCircle.setOnClickListener(this);
		
		// Lets a tap outside these fields hide the soft keyboard.
		mContext.registerEditTextForClickOutSideHideIMM(mEditTextName);
		mContext.registerEditTextForClickOutSideHideIMM(mEditTextDeclaration);
		
		mEditTextName.setHintTextColor(mContext.getResources().getColor(R.color.white_dim));
		mEditTextDeclaration.setHintTextColor(mContext.getResources().getColor(R.color.white_dim));
		
		new EditTextNumPrompt(mEditTextDeclaration, mTextViewNum, mMaxLength);
		// LengthFilter cuts any typed or pasted text beyond 30 characters.
		mEditTextDeclaration.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		ShareUtils.init();
	}

	/**
	 * Returns this so calls can be chained after construction.
	 */
	public JoinAdapter setTip(int resId) {
		mTextViewTips.setText(resId);
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.tv_share_weibo:
			keepReverse(R.id.tv_share_weibo);
			break;
		case R.id.tv_share_qqzone:
			keepReverse(R.id.tv_share_qqzone);
			break;
		case R.id.tv_share_wechat:
			keepReverse(R.id.tv_share_wechat);
			break;
		case R.id.tv_share_moments:
			keepReverse(R.id.tv_share_moments);
			break;
		}
		
	}

	
	/**
	 * Tapping the selected button clears the selection to 0, while tapping another moves it. For
	 * example, with the first button selected, tapping it gives 0, and tapping the second selects
	 * the second.
	 */
	private void keepReverse(int view_id){
		if(mSelectedId == view_id){
			mSelectedId = 0;
		}else{
			mSelectedId = view_id;
		}
		setSelectedView();
	}
	
	/**
	 * The selected id gets its plain icon and the other three get their "_un" icons; 0 or any
	 * other id shows all four unselected.
	 */
	protected void setSelectedView(){
		if(mSelectedId == R.id.tv_share_weibo){
			BUtils.setDrawableTop(mTextViewShareWeibo, R.drawable.share_weibo);
			BUtils.setDrawableTop(mTextViewShareQzone, R.drawable.share_qzone_un);
			BUtils.setDrawableTop(mTextViewShareWechat, R.drawable.share_wechat_un);
			BUtils.setDrawableTop(mTextViewShareWechatCircle, R.drawable.share_moments_un);
		}else if(mSelectedId == R.id.tv_share_qqzone){
			BUtils.setDrawableTop(mTextViewShareWeibo, R.drawable.share_weibo_un);
			BUtils.setDrawableTop(mTextViewShareQzone, R.drawable.share_qzone);
			BUtils.setDrawableTop(mTextViewShareWechat, R.drawable.share_wechat_un);
			BUtils.setDrawableTop(mTextViewShareWechatCircle, R.drawable.share_moments_un);
		}else if(mSelectedId == R.id.tv_share_wechat){
			BUtils.setDrawableTop(mTextViewShareWeibo, R.drawable.share_weibo_un);
			BUtils.setDrawableTop(mTextViewShareQzone, R.drawable.share_qzone_un);
			BUtils.setDrawableTop(mTextViewShareWechat, R.drawable.share_wechat);
			BUtils.setDrawableTop(mTextViewShareWechatCircle, R.drawable.share_moments_un);
		}else if(mSelectedId == R.id.tv_share_moments){
			BUtils.setDrawableTop(mTextViewShareWeibo, R.drawable.share_weibo_un);
			BUtils.setDrawableTop(mTextViewShareQzone, R.drawable.share_qzone_un);
			BUtils.setDrawableTop(mTextViewShareWechat, R.drawable.share_wechat_un);
			BUtils.setDrawableTop(mTextViewShareWechatCircle, R.drawable.share_moments);
		}else{
			BUtils.setDrawableTop(mTextViewShareWeibo, R.drawable.share_weibo_un);
			BUtils.setDrawableTop(mTextViewShareQzone, R.drawable.share_qzone_un);
			BUtils.setDrawableTop(mTextViewShareWechat, R.drawable.share_wechat_un);
			BUtils.setDrawableTop(mTextViewShareWechatCircle, R.drawable.share_moments_un);
		}
	}
	
	/**
	 * The app name is the title, both content fields get the same text formatted with the activity
	 * name, the launcher icon is the image, and the jump URL is built from the activity id.
	 */
	protected ShareInfo createShareInfo(String activityId,String activityName){
		ShareInfo shareInfo = new ShareInfo();
    	shareInfo.setTitle(mContext.getString(R.string.app_name));
    	shareInfo.setContent(mContext.getString(R.string.share_text_join_match, activityName));
    	shareInfo.setContentSina(mContext.getString(R.string.share_text_join_match, activityName));
    	shareInfo.setUmImage(new UMImage(mContext,R.drawable.ic_launcher));
    	shareInfo.setJumpUrl(BUtils.getMatchShareJumpUrl(activityId));
    	return shareInfo;
	}
	
	/**
	 * Does nothing when mSelectedId is 0; at most one share is started per call.
	 */
	public void checkShare(String activityId,String activityName){
		if(mSelectedId == R.id.tv_share_weibo){//分享微博	
			ShareUtils.doShare(mContext, SHARE_MEDIA.SINA, createShareInfo(activityId,activityName));
		}else if(mSelectedId == R.id.tv_share_moments){//分享朋友圈
			ShareUtils.doShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, createShareInfo(activityId,activityName));
		}else if(mSelectedId == R.id.tv_share_wechat){//分享微信好友
			ShareUtils.doShare(mContext, SHARE_MEDIA.WEIXIN, createShareInfo(activityId,activityName));
		}else if(mSelectedId == R.id.tv_share_qqzone){//分享qq空间
			ShareUtils.doShare(mContext, SHARE_MEDIA.QZONE, createShareInfo(activityId,activityName));
		}
	}
}
