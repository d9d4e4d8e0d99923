/*
 * Screen for applying to return or exchange a gift-box item. The user picks return or exchange
 * with the radio group, picks a reason from a popup list, types a remark and can attach
 * screenshots from the camera or the album. On commit, chosen pictures are uploaded one at a time
 * through HTTP_PostFile events. onEventRunEnd stores each returned URL and starts the next upload,
 * and once the queue is empty it posts the apply request with the URLs joined by commas.
 * mPicPathStringList is the upload queue, mPicViewMap links each path to its thumbnail, and
 * mPicsList feeds the photo viewer; deletions reported by the viewer are removed from all three.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.MyLookPhotosActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 申请退换货
 *
 */
public class GoodsReturnsActivity extends XBaseActivity implements RadioGroup.OnCheckedChangeListener, ActionSheet.ActionSheetListener, View.OnClickListener{
	/**
	 * These views are filled by FinalActivity.initInjectedView in onCreate; click = "onClick"
	 * sends their taps to onClick.
	 */
	@ViewInject(id = R.id.goods_return_tv_cause)
	TextView 		mTvReturnsCause;
	@ViewInject(id = R.id.goods_return_rl_cause, click = "onClick")
	RelativeLayout 	mRlReturnsCause;
	@ViewInject(id = R.id.goods_return_rg)
	RadioGroup 		mRgReturns;
	@ViewInject(id = R.id.goods_return_rb_th)
	RadioButton 	mRbTh;
	@ViewInject(id = R.id.goods_return_rb_hh)
	RadioButton 	mRbHh;
	@ViewInject(id = R.id.goods_return_iv_screenshot, click = "onClick")
	ImageView 		mIvScreenshot;
	@ViewInject(id = R.id.goods_return_ll_screenshot_container)
	LinearLayout 	mLlScreenshotContainer;
	@ViewInject(click = "onClick", id = R.id.goods_return_btn_commit)
	Button 			mBtnCommit;
	@ViewInject(id = R.id.goods_return_et_case)
	EditText 		mEtReturnsCase;
	
	private ActionSheet					mActionSheet;
	/**
	 * One Photo per chosen picture, in the order chosen; passed to the photo viewer and trimmed
	 * when the viewer reports deletions.
	 */
	private ArrayList<UserDetail.Photo>	mPicsList = new ArrayList<UserDetail.Photo>();
	/**
	 * Maps each upload-folder path to its thumbnail view, so a deleted picture's view can be found
	 * and removed from the container.
	 */
	private Map<String, View>			mPicViewMap = new HashMap<String, View>();
	/**
	 * Server URLs returned by finished uploads, in upload order; joined into pic_arr.
	 */
	private List<String>				mPicUrlList = new ArrayList<String>();
	/**
	 * Upload queue of local paths; the head is the file being uploaded and is removed only after
	 * its upload succeeds.
	 */
	private List<String>				mPicPathStringList = new ArrayList<String>();
	private PopupWindow 				mPw;
	/**
	 * True while an upload event is outstanding, so a second commit tap cannot start a parallel
	 * upload chain.
	 */
	private boolean						mIsUploading;
	/**
	 * mReturnsType defaults to exchange ("2") until the radio group changes. mReturnsCauseType
	 * stays null until a reason is picked and then holds its 1-based list position.
	 */
	private String						mGiftID,
										mReturnsType = "2", // 1 退货   2 换货
										mReturnsCauseType;
	/**
	 * Distinguish picker results from photo-viewer results in onActivityResult.
	 */
	public static final int 			RequestCode_LaunchChoosePhoto = 0x1234,
										RequestCode_PhotoLook = 0x1235;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before the injected views are used on the next lines, or they would
		// still be null.
		FinalActivity.initInjectedView(this);
		setTheme(R.style.ActionSheetStyleIOS7); 
		// The launching intent must carry a GIFT_ID string extra; it is sent as "id" in the apply
		// request.
		mGiftID = getIntent().getExtras().getString("GIFT_ID");
		mRgReturns.setOnCheckedChangeListener(this);
		// Lets pushEvent(HTTP_GoodsReturnsApply, params) post the parameter map to /box/return.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoodsReturnsApply, new SimpleRunner("/box/return"));
		registerEditTextForClickOutSideHideIMM(mEtReturnsCase);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_box_goods_returns_title;
		ba.mActivityLayoutId = R.layout.activity_goods_returns;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The return button sets "1"; any other checked id sets "2".
		if (checkedId == mRbTh.getId()) {
			mReturnsType = "1";
		} else {
			mReturnsType = "2";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mIvScreenshot.getId()) {
			showActionSheet();
		} else if (v.getId() == mRlReturnsCause.getId()) {
			onCreatePopupWindow();
			// The x offset is screen width minus popup width, e.g. 1080 − 600 = 480 px; this
			// places the popup's right edge at the screen edge when the anchor starts at the left
			// edge.
			mPw.showAsDropDown(v, XApplication.getScreenWidth() - mPw.getWidth(), 0);
		} else if (v.getId() == mBtnCommit.getId()) {
			commitReturnsApply();
		} else if (v.getId() == R.id.pics_view) {
			// Thumbnails from onCreateImageView carry their Photo as tag; the viewer's deletions
			// come back under RequestCode_PhotoLook.
			UserDetail.Photo p = (UserDetail.Photo)v.getTag();
			MyLookPhotosActivity.launchForResult(this, p.pic,
					getPicPathList(), p, mPicsList, RequestCode_PhotoLook);
		}
	}
	
	/**
	 * 提交
	 */
	private void commitReturnsApply() {
		// Both a reason and a remark are required; the reason is checked first, so with both
		// missing only the reason toast shows.
		if ((!TextUtils.isEmpty(mReturnsCauseType)) &&
			(!TextUtils.isEmpty(mEtReturnsCase.getText().toString()))) {
			// With pictures queued, only the first upload starts here and the apply request
			// follows from onEventRunEnd after the queue empties; with none, it is posted at once.
			if (!mPicPathStringList.isEmpty()) {
				if (mIsUploading) {
					return;
				}
				mIsUploading = true;
				// Uploads only the queue head; the remaining files are chained one by one from
				// onEventRunEnd.
				pushEvent(EventCode.HTTP_PostFile, "2", mPicPathStringList.get(0));
			} else {
				postReturnsApply();
			}
		} else if (TextUtils.isEmpty(mReturnsCauseType)) {
			mToastManager.show(R.string.mall_gift_box_goods_returns_toast1);
		} else {
			mToastManager.show(R.string.mall_gift_box_goods_returns_toast2);
		}
	}

	/**
	 * 发送申请退换货请求
	 */
	private void postReturnsApply() {
		HashMap<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("id", mGiftID); // 商品ID
		httpParams.put("type", mReturnsType); // 退换货
		httpParams.put("reason", mReturnsCauseType); // 退换货原因
		httpParams.put("remark", mEtReturnsCase.getText().toString()); // 备注
		// pic_arr is sent only when at least one URL exists, which getAllPicsString needs to build
		// its result.
		if (!mPicUrlList.isEmpty()) {
			httpParams.put("pic_arr", getAllPicsString()); // 凭证截图
		}
		pushEvent(BFMEventCode.HTTP_GoodsReturnsApply, httpParams);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (evt.getEventCode() == EventCode.HTTP_PostFile) {
			// Cleared on every upload end, success or failure, so after a failure the user can
			// commit again; the failed path is still at the queue head, so the retry resumes
			// there.
			mIsUploading = false;
		}
		if (evt.isSuccess()) {
			if (evt.getEventCode() == EventCode.HTTP_PostFile) {
				// The first return parameter of a file upload is the stored picture's URL.
				String picUrl =  (String) evt.getReturnParamAtIndex(0);
				mPicUrlList.add(picUrl);
				if (!mPicPathStringList.isEmpty()) {
					// The uploaded path leaves the queue; then either the next head is uploaded
					// or, when none remain, the apply request is posted.
					mPicPathStringList.remove(0);
					if (!mPicPathStringList.isEmpty()) {
						mIsUploading = true;
						pushEvent(EventCode.HTTP_PostFile, "2", mPicPathStringList.get(0));
					} else {
						postReturnsApply();
					}
				}
			} else if (evt.getEventCode() == BFMEventCode.HTTP_GoodsReturnsApply) {
				mToastManager.show(R.string.mall_gift_box_goods_returns_toast3);
			}
		}
	}
	 
	/**
	 * A new popup and adapter are built on each tap of the reason row.
	 */
	private void onCreatePopupWindow() {
		View popView = SystemUtils.inflate(this, R.layout.popupwindow_view);
		ListView lv = (ListView) popView.findViewById(R.id.popupwindow_list);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.returns_cause,R.layout.listview_text_item);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTvReturnsCause.setText(adapter.getItem(position));
				// Positions are 0-based while the server reason is 1-based, e.g. the third item
				// gives "3"; the details screen maps it back with index − 1.
				mReturnsCauseType = String.valueOf(position+1);
				mPw.dismiss();
			}
		});
		// 200 dp wide, height wraps its list, and focusable so the list takes touch and key input.
		mPw = new PopupWindow(popView, dipToPixel(200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPw.setFocusable(true);  
		mPw.setOutsideTouchable(true);  
		mPw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg)); 
	}
	
	private void showActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this, this.getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.photograph), getString(R.string.choose_from_albums))
				.setCancelableOnTouchOutside(true)
				.setListener(this)
				.show();
		mActionSheet.hasTitle(false);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (actionSheet == mActionSheet) {
			// Button 0 takes a camera photo; button 1 opens the album picker with cropping flagged
			// on.
			if (index == 0) {
				launchCameraPhoto(true);
			} else if (index == 1) {
				mIsChoosePhotoCrop = true;
				ChoosePictureActivity.launchForResult(this, 5, RequestCode_LaunchChoosePhoto);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results or results without data are ignored.
		if(resultCode == RESULT_OK && data != null){
			if (requestCode == RequestCode_LaunchChoosePhoto) {
				List<NameObject> pics = (ArrayList<NameObject>) data.getSerializableExtra("pics");
				// Each chosen picture is compressed first and then added through onPictureChoosed.
				for (NameObject no : pics) {
					String picPath = no.getId();
					String newFilePath = BUtils.getCompressedPicturePath(picPath);
					onPictureChoosed(newFilePath, null);
				}
			} else if (requestCode == RequestCode_PhotoLook) {
				// The viewer returns the paths the user deleted; each is removed from the
				// container, the view map, the upload queue and mPicsList so they stay in step.
				List<String> delPics = data.getStringArrayListExtra("delete");
				for (String picPath : delPics) {
					if (mPicViewMap.containsKey(picPath)) {
						mLlScreenshotContainer.removeView(mPicViewMap.get(picPath));
						mPicViewMap.remove(picPath);
					}
					if (mPicPathStringList.contains(picPath)) {
						mPicPathStringList.remove(picPath);
					}
					for (UserDetail.Photo p : mPicsList) {
						if (p.pic.equals(picPath)) {
							mPicsList.remove(p);
							// Breaking right after the removal stops the for-each loop before it
							// iterates the changed list.
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		String newNameFile = BUtils.saveImageToUpLoadFolder(filePath);
		FileHelper.deleteFile(filePath);
		setDataForPicsList(newNameFile);
		View v = onCreateImageView(newNameFile);
		mPicPathStringList.add(newNameFile);
		mPicViewMap.put(newNameFile, v);
		// Inserts before the container's last child so that child stays last, e.g. with 3 children
		// the new view goes to index 2.
		mLlScreenshotContainer.addView(v, mLlScreenshotContainer.getChildCount()-1);
	}

	private void setDataForPicsList(String filePath){
		UserDetail.Photo p = new UserDetail.Photo(filePath);
		p.thumb_pic	 = filePath;
		p.pic= filePath;
		mPicsList.add(p);
	}
	
	private ArrayList<String> getPicPathList(){
		ArrayList<String> list = new ArrayList<String>();
		for(UserDetail.Photo p:mPicsList){
			list.add(p.pic);
		}
		return list;
	}
	
	private String getAllPicsString() {
		// Builds ",a,b" and drops the leading comma, giving "a,b"; a single URL "a" gives "a".
		// Callers ensure the list is not empty.
		String picUrlString = "";
		for (String picUrl : mPicUrlList) {
			picUrlString += "," + picUrl;
		}
		return picUrlString.substring(1, picUrlString.length());
	}
	
	private View onCreateImageView(String filePath) {
		View picView = SystemUtils.inflate(this,R.layout.picture_view);
		ImageView pic = (ImageView)picView.findViewById(R.id.pics_iv);
		UserDetail.Photo p = new UserDetail.Photo(filePath);
		p.thumb_pic	 = filePath;
		p.pic= filePath;
		// The bitmap is decoded at full size from the local file; the tagged Photo is what onClick
		// reads on a tap.
		Bitmap  bmp = BitmapFactory.decodeFile(filePath);
		pic.setImageBitmap(bmp);
		picView.setTag(p);
		picView.setOnClickListener(this);
		return picView;
	}
	
	private int dipToPixel(int dip) {
		return SystemUtils.dipToPixel(this, dip);
	}
}
