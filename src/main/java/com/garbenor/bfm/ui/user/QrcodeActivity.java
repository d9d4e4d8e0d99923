/*
 * Shows the local user's profile header and personal QR code, and lets the user share the code or
 * save it to the device gallery. updateUI fills the header from BUtils.getLocalUser() and then
 * tries a cached copy of the code on disk. If there is none, it shows the remote barcode image
 * while a second download writes that bitmap to the cache path for later visits. The title button
 * opens a share sheet built by createShareInfo. A long press on the code opens a sheet whose save
 * button downloads the barcode again, inserts it into the MediaStore on a worker thread and
 * reports back on the main thread.
 */
package com.garbenor.bfm.ui.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QrcodeActivity extends XBaseActivity implements View.OnLongClickListener, ActionSheet.ActionSheetListener{

	@ViewInject(id=R.id.ivAvatar)
	ImageView mImageViewAvatar;
	@ViewInject(id=R.id.ivVipIcon)
	ImageView mImageViewVipIcon;
	@ViewInject(id=R.id.tvName)
	TextView  mTextViewName;
	@ViewInject(id=R.id.ivIcon)
	ImageView mImageViewIcon;
	@ViewInject(id=R.id.ivQrcode)
	ImageView mImageViewQrcode;
	@ViewInject(id=R.id.tvShareLine1)
	TextView  mTextViewShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binds the ViewInject fields; it must run after super.onCreate and before the listener
		// and updateUI below touch those views.
		FinalActivity.initInjectedView(this);
		
		setTheme(R.style.ActionSheetStyleIOS7);
		// onTitleRightButtonClicked answers this title button.
		addTextButtonInTitleRight(R.string.share_gift);
		
		mImageViewQrcode.setOnLongClickListener(this);
		
		updateUI(BUtils.getLocalUser());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.qrcode_activity_title_me;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		new ShareActionSheet(this, createShareInfo()).show();
	}
	
	protected ShareInfo createShareInfo(){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_text_qrcode));
		shareInfo.setContentSina(getString(R.string.share_text_qrcode));
		// The share image is given by the barcode URL, so the share sheet does not wait on a
		// download.
		shareInfo.setUmImage(new UMImage(this, BUtils.getLocalUser().barcode));
		shareInfo.setJumpUrl(BUtils.getShareJumpUrl("4"));
		return shareInfo;
	}
	
	protected void updateUI(User user){
		BUtils.setAvatar(mImageViewAvatar, user.thumb_pic, mImageViewVipIcon, user.is_vip);
		BUtils.setNameAndSex(mTextViewName, user.getName(), user.sex);
		BUtils.setLevelIcon(mImageViewIcon, user.level_id);
		// A true result means the cached file at the save path was shown; only a false result
		// falls through to the network.
		if (SystemUtils.safeSetImageBitmap(mImageViewQrcode, getQrcodeSavePath())) {
		} else {
			// Shows the remote code now with a placeholder; this load only displays the image and
			// does not write the cache.
			XApplication.setBitmap(mImageViewQrcode, user.barcode, R.drawable.gen_defaultvideo_bg);
			// A separate load of the same URL yields the bitmap itself, which is saved at quality
			// 100 so that the next updateUI can read it from disk; a null bitmap is not saved.
			ImageLoader.getInstance().loadImage(user.barcode, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						FileHelper.saveBitmapToFile(getQrcodeSavePath(), loadedImage, 100);
					}
				}
			});
		}
		
		BUtils.setColorTextView(mTextViewShare, getString(R.string.share_project_cooperation), R.color.pink,13);
	}
	
	protected String getQrcodeSavePath(){
		// The cache file is keyed by the IM kernel's local user, not by the user object passed to
		// updateUI.
		return FilePaths.getQrcodeSavePath(IMKernel.getLocalUser());
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v.getId() == R.id.ivQrcode){
			ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(R.string.cancel)
						.setOtherButtonTitles(getString(R.string.save))
						.setCancelableOnTouchOutside(true)
						.setListener(this).show();
		}
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	/**
	 * Dismissing the sheet needs no action.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is Save, the only other button in this sheet.
		if(index == 0){
			String url = BUtils.getLocalUser().barcode;
			// With no barcode URL, saving does nothing and no message is shown.
			if(!TextUtils.isEmpty(url)){
				// The bitmap is fetched through the image loader rather than read from the
				// ImageView, so a placeholder still on screen is never what gets saved.
				XApplication.getImageLoader().loadImage(url, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					// If loading fails or is cancelled, these callbacks do nothing, so no dialog
					// opens and no message appears.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap bmp) {
						// The progress dialog appears only once the bitmap is in hand, and the
						// posted Runnable closes it whatever the result.
						showXProgressDialog();
						new Thread(){
							
							@Override
							public void run() {
								// Writing to the MediaStore touches storage, so it runs off the
								// main thread; a null result means the insert failed.
								final String savedUri = MediaStore.Images.Media.insertImage(getContentResolver(),bmp , "title", "qrcode");
								// Toasts and dialogs must be handled on the main thread, so the
								// result is posted back there.
								XApplication.getMainThreadHandler().post(new Runnable() {
									
									@Override
									public void run() {
										// A failed save just closes the dialog without a message.
										if (savedUri != null) {
											mToastManager.show(R.string.save_success);
										}
										dismissXProgressDialog();
									}
								});
							}
						}.start();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
			}
		}
	}

}
