/*
 * Collects three identity photos for a seller application, takes payment, then uploads the photos
 * one at a time and submits the application. Tapping an empty image slot opens a camera-or-album
 * sheet and sets mIVFlag, so onPictureChoosed knows which slot to fill. Tapping a filled slot
 * opens a preview whose result can clear that slot. The title button checks all three paths,
 * queues them in mPicPathList and offers payment. A chosen payment method fetches order data from
 * the server and hands it to PayPlugin. After payment, doAfterPay starts the upload chain handled
 * in onEventRunEnd, which stores each returned URL and, once the queue is empty, pushes the
 * application with the SellerInfo from the intent.
 */
package com.garbenor.bfm.ui.mall.square;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.ui.gold.PayPlugin;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForSellerIDCardActivity extends XBaseActivity implements ActionSheet.ActionSheetListener,PayPlugin.PayCompleteCallback{
	
	/**
	 * Request code for the album picker result.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 273;
	/**
	 * Shifting left by one doubles the code, so 273 becomes 546 and the preview result is told
	 * apart from the picker result.
	 */
	public static final int RequestCode_PreviewPhoto = RequestCode_LaunchChoosePhoto << 1;
	
	/**
	 * Slot for the next chosen picture: 1 and 2 are the two card photos and 3 is the holder's own
	 * photo. It is set just before the picture sheet opens, and being static it is shared by all
	 * instances of this activity.
	 */
	private static int mIVFlag = 0;
	
	@ViewInject(id = R.id.iv_add_id_card_pic1,click = "onClick")
	ImageView mIDCardPic1;
	@ViewInject(id = R.id.iv_add_id_card_pic2,click = "onClick")
	ImageView mIDCardPic2;
	@ViewInject(id = R.id.iv_add_own_id_card_pic,click = "onClick")
	ImageView mOwnPic;
	@ViewInject(id = R.id.tv_id_card_example,click = "onClick")
	TextView mIDCardExample;
	
	/**
	 * Local paths of the three chosen pictures, null or empty while a slot is unset; all three
	 * must be set before submitting.
	 */
	private String mPic1PathString;
	private String mPic2PathString;
	private String mPic3PathString;
	
	/**
	 * URLs returned by each upload, in upload order; ApplyForSellerRunner reads entries 0 and 1 as
	 * card photos and entry 2 as the holder photo.
	 */
	private List<String> mPicUrlList;
	/**
	 * Queue of paths still to upload; the head is removed after each successful upload.
	 */
	private List<String> mPicPathList;
	
	/**
	 * Read from the intent's "SellerInfo" extra; when it is null, the title button does nothing
	 * after validation.
	 */
	private SellerInfo mSellerInfo;
	
	private ActionSheet mChoosePicActionSheet; 
	
	private ActionSheet mPayActionSheet;
	private PayPlugin mPayPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.ActionSheetStyleIOS7);
		// Binds the ViewInject fields and routes their clicks to onClick by name, so it must run
		// before any of these views is used.
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.refer);
		
		mSellerInfo = (SellerInfo) getIntent().getExtras().getSerializable("SellerInfo");
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ApplyForSeller, new ApplyForSellerRunner());
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SellerAlipay,new SimpleRunner("/seller/alipay"));
	    mEventManager.registerEventRunner(BFMEventCode.HTTP_SellerUnionpay,new SimpleRunner("/seller/tnpay"));
	    // The activity is passed in and is also the PayCompleteCallback, whose doAfterPay carries
	    // the flow on after payment.
	    registerPlugin(mPayPlugin=new PayPlugin(this)); 
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.apply_for_seller_identity_auth_title;
		ba.mActivityLayoutId = R.layout.activity_apply_for_seller_id_card;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// All three slots must be set; otherwise a toast asks for the missing pictures and nothing
		// is queued.
		if(TextUtils.isEmpty(mPic1PathString) || TextUtils.isEmpty(mPic2PathString)|| TextUtils.isEmpty(mPic3PathString)){
			mToastManager.show(R.string.apply_for_seller_identity_auth_toast);
			return;
		}
		
		// Both lists are rebuilt on each press, so every attempt starts with no URLs and a full
		// queue of three paths in slot order.
		mPicUrlList = new ArrayList<String>();
		mPicPathList = new ArrayList<String>();
		mPicPathList.add(mPic1PathString);
		mPicPathList.add(mPic2PathString);
		mPicPathList.add(mPic3PathString);
		// Without SellerInfo no dialog appears, though the lists above have still been reset.
		if(mSellerInfo != null){//成功获取SellerInfo，提示缴费
			new BFMDialog(this)
			.setMessage(R.string.apply_for_seller_result_dialog_msg)
			.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener())
			.setPositiveButton(getString(R.string.apply_for_seller_result_dialog_btn_ok) , new DialogBtnClickListener())			
			.show();
		}
	}
	
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.tv_id_card_example:
			SystemUtils.launchActivity(this, IDCardPicExampleActivity.class);
			break;
		case R.id.iv_add_id_card_pic1:
			// An empty slot opens the picture sheet. A filled slot opens its preview, and the path
			// the preview returns tells onActivityResult which slot to clear.
			if(TextUtils.isEmpty(mPic1PathString)){
				mIVFlag = 1;
				showChoosePicActionSheet();
			}else{
				PreviewPictureActivity.launchForResult(this, mPic1PathString, false, RequestCode_PreviewPhoto);				
			}
			break;
		case R.id.iv_add_id_card_pic2:
			if(TextUtils.isEmpty(mPic2PathString)){
				mIVFlag = 2;
				showChoosePicActionSheet();
			}else{
				PreviewPictureActivity.launchForResult(this, mPic2PathString, false, RequestCode_PreviewPhoto);				
			}
			break;
		case R.id.iv_add_own_id_card_pic:
			if(TextUtils.isEmpty(mPic3PathString)){
				mIVFlag = 3;
				showChoosePicActionSheet();
			}else{
				PreviewPictureActivity.launchForResult(this, mPic3PathString, false, RequestCode_PreviewPhoto);				
			}
			break;
		}
	}
	
	private void showChoosePicActionSheet() {
		mChoosePicActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).
 			setCancelButtonTitle(R.string.cancel).
 			setOtherButtonTitles(getString(R.string.photograph),getString(R.string.choose_from_albums)).
 			setCancelableOnTouchOutside(true).setListener(this).show();   
		 mChoosePicActionSheet.hasTitle(false);   
	}
	
	//支付方式
	private void showPayActionSheet(){
		mPayActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).
 			setCancelButtonTitle(R.string.cancel).
 			setOtherButtonTitles(getString(R.string.pay_as_title),getString(R.string.pay_as_alipay), getString(R.string.pay_as_unionpay)).
 			setCancelableOnTouchOutside(true).setListener(this).show();   
		// The first other button carries the pay-as caption; onOtherButtonClick treats index 1 as
		// Alipay and index 2 as UnionPay and does nothing for 0.
		mPayActionSheet.hasTitle(true);  
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		// Failed events are not handled here.
		if(event.isSuccess()){
			if(event.getEventCode() == BFMEventCode.HTTP_ApplyForSeller){
				mToastManager.show(R.string.apply_for_seller_result_toast);
			    mEventManager.pushEvent(BFMEventCode.LOCAL_ApplyForSellerSuccess);
			    finish();
			}else if (event.getEventCode() == EventCode.HTTP_PostFile){
				
				// Upload result: the first return value is the server URL of the picture just
				// sent.
				String picUrl = (String) event.getReturnParamAtIndex(0);
				mPicUrlList.add(picUrl);   //保存返回的服务器的Url
				
				if(!mPicPathList.isEmpty()){     //删除已上传图片的Path,继续上传下一张
					
					// The head of the queue is the picture just uploaded, since each upload is
					// pushed with get(0).
					mPicPathList.remove(0);
					
					if(!mPicPathList.isEmpty()){
						// Example: after the first of three uploads, the queue holds paths two and
						// three and the URL list has one entry, so path two is sent next; once the
						// queue empties, the three URLs go out in slot order.
						pushEvent(EventCode.HTTP_PostFile, "2",mPicPathList.get(0));
					}else{ //3张都上传了
					    pushEvent(BFMEventCode.HTTP_ApplyForSeller,mSellerInfo, mPicUrlList);
				    }
				}
			}else if (event.getEventCode() == BFMEventCode.HTTP_SellerAlipay){ //支付宝支付
				// The Alipay response is read for order_code, price and notify_url; a missing key
				// is printed and leaves that value null when it is passed to payByAlipay.
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String order_code = null;
				String price = null;
				String notify_url = null;
				try {
					order_code = jo.getString("order_code");
				    price = jo.getString("price");
				    notify_url = jo.getString("notify_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The same string is used for both title arguments of the payment.
				mPayPlugin.payByAlipay(getString(R.string.become_seller_pay_title),getString(R.string.become_seller_pay_title), price, order_code, notify_url);
			}else if (event.getEventCode() ==  BFMEventCode.HTTP_SellerUnionpay){ //银联支付 
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String tn = null;
				try {
					// tn is the only field read from the UnionPay response.
					tn = jo.getString("tn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mPayPlugin.payByUnionPay(tn);
			}
		}
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		
		// Both sheets share this listener, so the instance compared here decides which handling
		// applies.
		if(actionSheet == mChoosePicActionSheet){
    	
	    	if (index == 0) {
				// Index 0 is taking a photo and 1 is choosing from the album, matching the button
				// order in showChoosePicActionSheet.
				launchCameraPhoto(true);
			} else if (index == 1) {
				ChoosePhotoActivity.launchForResult(this, RequestCode_LaunchChoosePhoto);
			} 
    	
		}else if(actionSheet == mPayActionSheet){
			switch(index){
			case 1:
				pushEvent(BFMEventCode.HTTP_SellerAlipay);
				break;
			case 2:
				pushEvent(BFMEventCode.HTTP_SellerUnionpay);
				break;
			case 3:
				if(mPayActionSheet != null) mPayActionSheet.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Cancel only closes the dialog; confirm moves on to choosing a payment method.
	 */
	private class DialogBtnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
			}else if(which == DialogInterface.BUTTON_POSITIVE){
				showPayActionSheet();
			}
		}	
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and results without data are ignored.
		if(resultCode == RESULT_OK && data!=null){
			
			if(requestCode == RequestCode_LaunchChoosePhoto){
				
				String filePath = data.getStringExtra("path");
				// The album pick is compressed first; onPictureChoosed then copies the compressed
				// file into the upload folder and deletes it.
				String newFilePath = BUtils.getCompressedPicturePath(filePath);
		        onPictureChoosed( newFilePath,null);
		        
		    }else if(requestCode == RequestCode_PreviewPhoto){
		    	
		    	// The preview returns the path of the picture to remove, which is matched against
		    	// each slot in turn.
		    	String picPathString = data.getStringExtra("PicPathString");
		    	if(picPathString.equals(mPic1PathString)){   //删除第一张
		    		// Slot two is only shown once slot one is filled, so removing picture one
		    		// either hides slot two when it is empty, or moves picture two up into slot
		    		// one and resets slot two.
		    		if(TextUtils.isEmpty(mPic2PathString)){   //第二张为空，即没有添加第二张
		    			mPic1PathString = null;
		    			mIDCardPic1.setImageResource(R.drawable.square_addphoto);
						mIDCardPic2.setVisibility(View.INVISIBLE);
		    		}else{   
		    			
		    			mIDCardPic2.setImageResource(R.drawable.square_addphoto);
		    			XApplication.setBitmap(mIDCardPic1, mPic2PathString, 0);
		    			
		    			mPic1PathString = mPic2PathString;
		    			mPic2PathString = null;
		    		}
		    		
		    	}else if(picPathString.equals(mPic2PathString)){
		    		// Removing picture two or three only resets that slot; the holder photo never
		    		// shifts.
		    		mPic2PathString = null;
					mIDCardPic2.setImageResource(R.drawable.square_addphoto);
					
				}else if(picPathString.equals(mPic3PathString)){
					mPic3PathString = null;
					mOwnPic.setImageResource(R.drawable.square_addphoto);
					
				}
		    	
		    } 
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The chosen file is copied into the upload folder under a new name and the source is
		// deleted, so the slot stores the copy's path.
		String newNameFile = BUtils.saveImageToUpLoadFolder(filePath);
		FileHelper.deleteFile(filePath);
		// Example: with mIVFlag 2 the copy's path goes to mPic2PathString and the second image;
		// filling slot one also reveals slot two.
		if(mIVFlag == 1){
			mPic1PathString = newNameFile;
			XApplication.setBitmap(mIDCardPic1, newNameFile, 0);
			mIDCardPic2.setVisibility(View.VISIBLE);
		}else if(mIVFlag == 2){
			mPic2PathString = newNameFile;
			XApplication.setBitmap(mIDCardPic2, newNameFile, 0);
		}else if(mIVFlag == 3){
			mPic3PathString = newNameFile;
			XApplication.setBitmap(mOwnPic, newNameFile, 0);
		}
    }

	@Override
	public void doAfterPay() {
		mToastManager.show(R.string.pay_success);
		// Payment completion starts the upload chain with the first queued path, passing the same
		// "2" argument as every later upload push.
		pushEvent(EventCode.HTTP_PostFile, "2",mPicPathList.get(0));
	}
	/**
	 * Posts the application form to "/box/seller"; event parameter 0 is the SellerInfo and
	 * parameter 1 is the URL list, which must hold at least three entries.
	 */
	private class ApplyForSellerRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			SellerInfo si = (SellerInfo) event.getParamAtIndex(0);
			@SuppressWarnings("unchecked")
			List<String> picUrlList = (List<String>) event.getParamAtIndex(1);
	        
			RequestParams params = new RequestParams(); 
			params.add("name",si.name);
	        params.add("phone", si.phone);
	        params.add("city", si.city);
	        params.add("address", si.address);
	        params.add("classes", si.classes);
	        params.add("id_card", si.id_card);
			// The two card photo URLs are joined with a comma, such as "a,b", while the holder
			// photo URL goes alone under "pic".
			params.add("pic_arr",picUrlList.get(0) + ","+picUrlList.get(1));
			params.add("pic",picUrlList.get(2));
			
			JSONObject jo = doPost(event, "/box/seller", params);
			// Success is set only when the response's ok flag is true; otherwise it is left unset
			// here.
			if(jo.getBoolean("ok")){
				event.setSuccess(true);
			}
		}
	}
	
}
