/*
 * Shows a prize result with an image and a message, an OK button and a Share button, over a
 * container that can host a FlakeView. OK dismisses and reports BUTTON_POSITIVE to an optional
 * listener. Share opens a share sheet built from createShareInfo; its friend-circle option posts a
 * share carrying the stored prize name and image URL. setText and setImage must be called before
 * sharing, since they supply those two values.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.FlakeView;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class LotteryDialog extends Dialog{
	
	protected TextView mTextViewMessage;
	protected TextView mBtnOK,mBtnShare;
	protected ImageView mImageView;
	protected Context mContext;
	protected DialogInterface.OnClickListener mOnClickListener;
	protected ViewGroup mViewContainer;
	private String mLotteryName;
	private String mImageUrl;

	public LotteryDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_imgtext);
		mContext = context;
		init();
	}
	
	protected void init(){
		mTextViewMessage = (TextView) findViewById(R.id.tvMessage);
		mBtnOK = (TextView) findViewById(R.id.btnOK);
		mBtnShare = (TextView) findViewById(R.id.btnShare);
		mImageView = (ImageView) findViewById(R.id.ivImage);
		mViewContainer = (ViewGroup) findViewById(R.id.container);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(mOnClickListener!=null){
					mOnClickListener.onClick(LotteryDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The context is cast to Activity, so this dialog must be created with an Activity
				// context.
				new ShareActionSheet((Activity)mContext, createShareInfo(), 1).setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
					
					@Override
					public void onFriendcircleShare() {
						FCShareInfo shareInfo = new FCShareInfo();
						shareInfo.type = "7";
						shareInfo.id = "10086";
						shareInfo.imgUrl = mImageUrl;
						// Combines the local user's name with mLotteryName, which is null unless
						// setText was called.
						shareInfo.text = mContext.getString(R.string.friendcircle_share_lottery, BUtils.getLocalUser().getName(),mLotteryName);
						FCUtils.shareToFriendCircle(mContext, shareInfo);
					}
				}).show();
			}
		});
		setCanceledOnTouchOutside(false);
	}
	
	protected ShareInfo createShareInfo(){
		ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(mContext.getString(R.string.app_name));
        shareInfo.setContent(mContext.getString(R.string.share_text_lottery));
        shareInfo.setContentSina(mContext.getString(R.string.share_text_lottery));
        shareInfo.setUmImage(new UMImage(mContext, R.drawable.ic_launcher));
        shareInfo.setJumpUrl(BUtils.getShareJumpUrl("1"));
        return shareInfo;
	}
	
	public LotteryDialog setText(String text){
		// Keeps the text from index 5 onward as the prize name used for friend-circle shares; text
		// must be at least 5 characters long.
		mLotteryName = text.substring(5);
		mTextViewMessage.setText(text);
		return this;
	}
	
	public LotteryDialog setImage(String imgUrl){
		// An empty or null URL leaves the default image and size untouched and keeps any earlier
		// mImageUrl.
		if(!TextUtils.isEmpty(imgUrl)){
			mImageUrl = imgUrl;
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
			// A remote image is shown at a fixed 128dp square, whatever size the layout gave it.
			lp.width = SystemUtils.dipToPixel(mContext, 128);
			lp.height = SystemUtils.dipToPixel(mContext, 128);
			mImageView.setLayoutParams(lp);
			XApplication.setBitmap(mImageView, imgUrl, 0);
		}
		return this;
	}
	
	public LotteryDialog setFlakeViewContainer(FlakeView fv){
		// Each call adds another view to the container; earlier ones are not removed.
		mViewContainer.addView(fv);
		return this;
	}

	public LotteryDialog setOnClickListener(DialogInterface.OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}
}
