/*
 * A form screen for describing a goods wish: a name, a price, a number of shares and one photo.
 * The flow runs in order. The user picks the photo through the action sheet, from the camera or
 * the album. Commit checks the form into mWishInfo and posts the photo. A successful post reopens
 * a dialog that sends mWishInfo on to the video or picture editing screen. An add-or-change-wish
 * result shows a success dialog, which leads to the wish detail or to the main screen on the wish
 * tab. initView reads the input views of mGoodsUploadAdapter, so onCreateAdapter must have built
 * that section before initView runs.
 */
package com.garbenor.bfm.ui.wish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.wish.adapter.GoodsUploadAdapter;
import com.garbenor.bfm.ui.wish.adapter.WishSinglePhotoAdapter;
import com.garbenor.bfm.ui.wish.model.Goods;
import com.garbenor.bfm.ui.wish.model.WishInfo;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.bfm.view.dialog.WishSuccessDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class WishUploadGoodsActivity extends PullToRefreshActivity implements View.OnClickListener,ActionSheet.ActionSheetListener{

	/**
	 * Request code for the album picker, which onActivityResult matches against.
	 */
	private static final int RequestCode_ChoosePhoto = 3000+1;
	private static final int RequestCode_LookPhoto = 3000+2;
	
	/**
	 * These two adapters are the sections of the SectionAdapter list: the photo on top, the goods
	 * form below. Their public view fields are wired directly by this activity.
	 */
	private WishSinglePhotoAdapter mWishSinglePhotoAdapter;
	private GoodsUploadAdapter mGoodsUploadAdapter;

	private boolean mIsUploading;
	/**
	 * Local path of the photo to post. It is a timestamped copy for camera shots, or the picker's
	 * id for album picks.
	 */
	private String mPhotosForUpload;
	
	/**
	 * Created lazily by checkNullForApply and filled from the form. goods_pic holds the local path
	 * after validation and the server path after a successful post.
	 */
	private WishInfo mWishInfo;
	private Goods mGoodsInfo;
	private WishSuccessDialog mWishSuccessDialog;
	/**
	 * Makes sure the success dialog leaves this screen only once, whether the user taps "my wish"
	 * or the dialog is dismissed.
	 */
	private boolean mIsJumpToMyWish = false;
	private boolean mHasWished = false;
	/**
	 * True once the current photo has been posted. Picking a new photo resets it, so commit posts
	 * again only for a new picture.
	 */
	private boolean mIsUploaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundle();
		initView();
		
		BUtils.checkAddGuide(this, R.layout.guide_upload_wish, "wish_goods", 0, 0);
		
		// Registers the runner for add-or-change-wish and listens for LOCAL_MainActivityLaunched,
		// whose arrival closes this screen in onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddOrChangeWish, new AddOrChangeWishRunner());
		mEventManager.addEventListener(BFMEventCode.LOCAL_MainActivityLaunched, this);
		
		//添加点击键盘外部隐藏键盘事件
		registerEditTextForClickOutSideHideIMM(mGoodsUploadAdapter.mEditTextGoodsName);
		registerEditTextForClickOutSideHideIMM(mGoodsUploadAdapter.mEditTextGoodsPrice);
		registerEditTextForClickOutSideHideIMM(mGoodsUploadAdapter.mEditTextPiece);
		
	}
	
	private void getBundle(){
	}
	
	private void initView(){
		addTextButtonInTitleRight(R.string.cancel);
		
		setTheme(R.style.ActionSheetStyleIOS7);
		
		// The list is used as a fixed form, so pull-to-refresh is switched off.
		disableRefresh();
		
		mGoodsUploadAdapter.mImageViewReduce.setOnClickListener(this);
		mGoodsUploadAdapter.mImageViewPlus.setOnClickListener(this);
		mGoodsUploadAdapter.mTextViewCommit.setOnClickListener(this);
		
		// Keeps the share count valid whenever the price changes. For example, price "0" becomes
		// "1", and the cursor is placed after it. Price "3" with shares "5" sets shares to "3".
		// Clearing the price also clears the shares and the per-share price. Each setText call
		// here runs the matching watcher again.
		mGoodsUploadAdapter.mEditTextGoodsPrice.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				String strPrice = s.toString();
				if (!TextUtils.isEmpty(strPrice)) {
					double price = Double.valueOf(strPrice);
					
					//如果输入的商品价格为0，则默认为1;
					if (Arith.compareTo(price, 0.0) == 0) {
						mGoodsUploadAdapter.mEditTextGoodsPrice.setText("1");
						mGoodsUploadAdapter.mEditTextGoodsPrice.setSelection(1);
					}
					String strNum = mGoodsUploadAdapter.mEditTextPiece.getText().toString();
					if (!TextUtils.isEmpty(strNum)) {
						double num = Double.valueOf(strNum);
						if(Arith.compareTo(price, num) == -1){
							mGoodsUploadAdapter.mEditTextPiece.setText(strPrice);
						}
					}
				}else{
					mGoodsUploadAdapter.mEditTextPiece.setText("");
					mGoodsUploadAdapter.mTextViewPiecePrice.setText("");
				}
			}
		});
		
		// Set before the watcher is attached, so the initial "1" triggers no per-share
		// calculation.
		mGoodsUploadAdapter.mEditTextPiece.setText("1");
		mGoodsUploadAdapter.mEditTextPiece.addTextChangedListener(new TextWatcher() {
			
			private String piece, price;
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Clamps the share count to the range from 1 to the price, treating an empty price as
			// 1. For example, price "3" with shares "7" rewrites shares to "3". That setText
			// re-enters this method, so the inner call shows the corrected per-share value. The
			// per-share text is the yen sign plus BUtils.calcutePiecePrice(price, piece), shown
			// only when both fields are non-empty.
			public void afterTextChanged(Editable s) {
				String strNum = s.toString();
				price = mGoodsUploadAdapter.mEditTextGoodsPrice.getText().toString().trim();
				piece = mGoodsUploadAdapter.mEditTextPiece.getText().toString();
				if (!TextUtils.isEmpty(strNum)) {
					double num = Double.valueOf(strNum);
					double num_price;
					if (TextUtils.isEmpty(price)) {
						num_price = 1;
					}else{
						num_price = Double.valueOf(price);
					}
					
					// 如果输入的份数少于等于0，则设为1份；如果大于总的价格，则等于总的价格
					if(Arith.compareTo(num, 0.0) <= 0 ){
						mGoodsUploadAdapter.mEditTextPiece.setText("1");
					} else if(Arith.compareTo(num, num_price) > 0){
						mGoodsUploadAdapter.mEditTextPiece.setText(String.valueOf(Arith.convertsToLong(num_price)));
					}
				}
				if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(piece)) {
					String money_unit = "\u00a5" + BUtils.calcutePiecePrice(price,piece);
					mGoodsUploadAdapter.mTextViewPiecePrice.setText(money_unit);
				}
			}
		});

		// Underlines the "what is this" text so it reads as a link.
		mGoodsUploadAdapter.mTextViewWhat.getPaint().setAntiAlias(true);//抗锯齿  
		mGoodsUploadAdapter.mTextViewWhat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mGoodsUploadAdapter.mTextViewWhat.setOnClickListener(this);
		
		mGoodsUploadAdapter.mTextViewTips.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.wish_upload_goods_title;
        baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	/**
	 * The right title button is labelled cancel and simply closes the screen.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		finish();
	}
	
	/**
	 * The photo section comes first, then the goods form. Both the photo background and the video
	 * capture icon open the same photo action sheet.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		mWishSinglePhotoAdapter = new WishSinglePhotoAdapter(this);
		sa.addSection(mWishSinglePhotoAdapter);
		mWishSinglePhotoAdapter.mImageViewBg.setOnClickListener(this);
		mWishSinglePhotoAdapter.mImageViewVideo.setOnClickListener(this);
		
		mGoodsUploadAdapter = new GoodsUploadAdapter(this);
		sa.addSection(mGoodsUploadAdapter);
		
		return sa;
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		if (nID == R.id.ivBg || nID == R.id.iv_video_capture) {
			showActionSheet();
		} else if (nID == R.id.iv_reduce) {
			String str_number = mGoodsUploadAdapter.mEditTextPiece.getText().toString();
			if (TextUtils.isEmpty(str_number)) {
				mGoodsUploadAdapter.mEditTextPiece.setText("1");
			}else {
				long number = Long.valueOf(str_number);
				number -= 1;
				if (number >= 1) {
					mGoodsUploadAdapter.mEditTextPiece.setText(String.valueOf(number));
				}
			}
		} else if (nID == R.id.iv_plus) {
			String str_number = mGoodsUploadAdapter.mEditTextPiece.getText().toString();
			String str_already_number = mGoodsUploadAdapter.mEditTextGoodsPrice.getText().toString();
			if (TextUtils.isEmpty(str_number)) {
				mGoodsUploadAdapter.mEditTextPiece.setText("1");
			}else {
				long number = Long.valueOf(str_number);
				long already_number;
				if (TextUtils.isEmpty(str_already_number)) {
					already_number = 1;
				}else{
					already_number = Long.valueOf(str_already_number);
				}
				
				number += 1;
				if (number <= already_number) {
					mGoodsUploadAdapter.mEditTextPiece.setText(String.valueOf(number));
				}
			}
		} else if (nID == R.id.tv_commit) {
			// Before a successful post, commit validates and posts. After one, checkNullForApply
			// overwrites goods_pic with the local path, so the saved server path is put back. The
			// choice dialog then reopens without posting again.
			if (!mIsUploaded) {
				sureForUpload();
			}else {
				String uploadedPic = mWishInfo.goods_pic;
				boolean valid = checkNullForApply();
				mWishInfo.goods_pic = uploadedPic;
				if (valid) {
					List<String> mList = new ArrayList<String>();
					mList.add(getString(R.string.wish_modify_type_video));
					mList.add(getString(R.string.wish_modify_type_picture));
					createDialog(mList);
				}
			}
		} else if (nID == R.id.tv_what) {
			BFMDialog dialog = new BFMDialog(this);
			dialog.setMessage(R.string.wish_upload_what_is);

			dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
			
			dialog.show();
		}
	}
	
	/**
	 * Builds share content from the app name, the fixed share text and the launcher icon. It links
	 * to the wish via BUtils.getWishShareJumpUrl.
	 */
	protected ShareInfo createShareInfo(String id) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(getString(R.string.share_text_production));
        shareInfo.setContentSina(getString(R.string.share_text_production));
        shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
        
        String strJumpUrl = BUtils.getWishShareJumpUrl(id);
        shareInfo.setJumpUrl(strJumpUrl);
        return shareInfo;
    }
	
	/**
	 * Button index 0 is photograph and index 1 is albums, which onOtherButtonClick maps to the
	 * camera or the picker.
	 */
	public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.photograph), getString(R.string.choose_from_albums))
                .setCancelableOnTouchOutside(true).setListener(this)
                .show();
    }
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (index == 0) {
			// The camera result arrives through onPictureChoosed rather than onActivityResult.
			launchCameraPhoto(false);
		} else if (1 == index) {
			ChoosePictureActivity.launchForResult(this, 1, RequestCode_ChoosePhoto);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current photo and upload state stay
		// unchanged.
		if(resultCode != RESULT_OK){
            return;
        }
		switch (requestCode) {
		case RequestCode_ChoosePhoto:
			if(data != null){
            	
                List<NameObject> list = (ArrayList<NameObject>)data.getSerializableExtra("pics");
                if(list != null){
                	// Each returned entry overwrites the previous one, so the last picked photo
                	// wins.
                	for(NameObject ns:list){
                		mPhotosForUpload = ns.getId();
                		mWishSinglePhotoAdapter.setSinglePhoto(ns.getId());
                		mIsUploaded = false;
                	}
                }
            }
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		
		// Copies the camera file to a fresh timestamped path, creating its directory first. That
		// copy is what gets shown and posted.
		String strPathDst = BFMFilePaths.getCameraSaveFilePathWithTime();
		FileHelper.checkOrCreateDirectory(strPathDst);
		FileHelper.copyFile(strPathDst, filePath);
		mPhotosForUpload = strPathDst;
		mWishSinglePhotoAdapter.setSinglePhoto(strPathDst);
		mIsUploaded = false;
	}
	
	/**
	 * Copies all form fields into mWishInfo first, then fails with a toast on the first empty
	 * field, checking name, then price, then shares. The photo is not checked here; sureForUpload
	 * handles that.
	 */
	private boolean checkNullForApply(){
		if(mWishInfo == null){
			mWishInfo = new WishInfo();
		}
		mWishInfo.goods_name = mGoodsUploadAdapter.mEditTextGoodsName.getText().toString().trim();
		mWishInfo.goods_price = mGoodsUploadAdapter.mEditTextGoodsPrice.getText().toString();
		mWishInfo.goods_pic = mPhotosForUpload;
		mWishInfo.total_num = mGoodsUploadAdapter.mEditTextPiece.getText().toString();
		if(TextUtils.isEmpty(mWishInfo.goods_name)){
			mToastManager.show(R.string.wish_upload_goods_check_name);
			return false;
		}
		if(TextUtils.isEmpty(mWishInfo.goods_price)){
			mToastManager.show(R.string.wish_upload_goods_check_price);
			return false;
		}
		if(TextUtils.isEmpty(mWishInfo.total_num)){
			mToastManager.show(R.string.wish_upload_goods_check_piece);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Posts the photo only when the form is valid and a photo is set; the "2" is passed through
	 * unchanged with the path. Otherwise it shows the photo toast.
	 */
	private void sureForUpload(){
		if(checkNullForApply()){
			if (!TextUtils.isEmpty(mPhotosForUpload)) {
				pushEvent(EventCode.HTTP_PostFile,"2",mPhotosForUpload);
				mIsUploading = true;
			}else {
				mToastManager.show(R.string.activity_join_toast_photo_upload);
			}
			
		}
	
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success, return param 0 replaces goods_pic with the server path. On failure
		// mIsUploaded stays false, so the next commit posts again.
		if(EventCode.HTTP_PostFile == event.getEventCode()){
			if(event.isSuccess()){
				mWishInfo.goods_pic = (String)event.getReturnParamAtIndex(0);
				mIsUploaded = true;
				
				List<String> mList = new ArrayList<String>();
				mList.add(getString(R.string.wish_modify_type_video));
				mList.add(getString(R.string.wish_modify_type_picture));
				createDialog(mList);
				
			}
		} else if(BFMEventCode.HTTP_AddOrChangeWish == event.getEventCode()){
			// Success shows a dialog. Share opens the share sheet. "My wish" opens the wish
			// detail, broadcasts LOCAL_MainActivityLaunched and finishes. Dismissing without an
			// earlier jump opens MainActivity on the wish tab instead.
			if(event.isSuccess()){
				final String wishId = (String) event.getReturnParamAtIndex(0);
				mWishSuccessDialog = new WishSuccessDialog(this);
				mWishSuccessDialog.setCanceledOnTouchOutside(true);
				mWishSuccessDialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.tv_share){
							showShareDialog(wishId);
						}else if(v.getId() == R.id.tv_my_wish && !mIsJumpToMyWish){
							SystemUtils.launchIDActivity(WishUploadGoodsActivity.this, WishDetailActivity.class, wishId);
							mIsJumpToMyWish = true;
							pushEvent(BFMEventCode.LOCAL_MainActivityLaunched);
							finish();
						}
					}
				});
				
				mWishSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(!mIsJumpToMyWish){
							mIsJumpToMyWish = true;
							Bundle bundle = new Bundle();
							bundle.putString("which_tab", getString(R.string.wish));
							SystemUtils.launchActivity(WishUploadGoodsActivity.this, MainActivity.class, bundle);
							finish();
						}
					}
				});
				mWishSuccessDialog.show();
			}else{
				mHasWished = false;
			}
		} else if(BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()){
			finish();
		}
	}
	
	/**
	 * The friend-circle option shares type "3" with the wish id and with mWishInfo's pic and name
	 * as image and text.
	 */
	private void showShareDialog(final String id) {
        new ShareActionSheet(this, createShareInfo(id), 1)
        .setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
            @Override
            public void onFriendcircleShare() {
                FCShareInfo shareInfo = new FCShareInfo();
                shareInfo.type = "3";
                shareInfo.id = id;
                shareInfo.imgUrl = mWishInfo.pic;
                shareInfo.text = mWishInfo.name;
                
                FCUtils.shareToFriendCircle(WishUploadGoodsActivity.this, shareInfo);
            }
        })
        .show();
    }
	
	/**
	 * Matches the tapped row by its label text, so the list must hold exactly these string
	 * resources. Each choice opens its editing screen with mWishInfo serialized under "wish_info".
	 */
	protected void createDialog(final List<String> list){
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,R.layout.choose_list_item,list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Bundle bundle = new Bundle();
                bundle.putSerializable("wish_info", mWishInfo);
            	if (list.get(which).equals(getString(R.string.wish_modify_type_video))) {
            		SystemUtils.launchActivity(WishUploadGoodsActivity.this, WishModifyVideoActivity.class, bundle);
            	}else if (list.get(which).equals(getString(R.string.wish_modify_type_picture))) {
            		SystemUtils.launchActivity(WishUploadGoodsActivity.this, WishModifyPhotoActivity.class, bundle);
            	}
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);;
        dialog.show();
    }

}
