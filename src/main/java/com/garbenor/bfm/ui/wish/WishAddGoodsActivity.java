/*
 * Lets the user turn a mall goods item into a wish. The goods passed in the launch intent fill a
 * read-only name, price and picture, and the user picks how many pieces to ask for, capped by the
 * price. onCreate reads the goods, binds the views and registers the HTTP runners, then requests
 * the goods detail again; from that reply it keeps only fans_num. Commit checks fans_num and the
 * piece count, then a list dialog copies the goods and count into mWishInfo and opens the video or
 * photo wish editor. The title button's action sheet leads to photo upload or to the user's wish
 * list.
 */
package com.garbenor.bfm.ui.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.wish.model.WishInfo;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.bfm.view.dialog.WishSuccessDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WishAddGoodsActivity extends XBaseActivity implements ActionSheet.ActionSheetListener,View.OnClickListener{

	/**
	 * Request code handed to the wish list screen opened from the action sheet.
	 */
	public static final int REQUEST_CODE = 1235;
	
	@ViewInject(id=R.id.iv_pic)
	ImageView mImageViewPic;
	@ViewInject(id=R.id.tv_goods_surplus)
	public TextView mTextViewGoodsSurplus;
	@ViewInject(id=R.id.et_piece)
	public EditText mEditTextPiece;
	@ViewInject(id=R.id.iv_reduce)
	public ImageView mImageViewReduce;
	@ViewInject(id=R.id.iv_plus)
	public ImageView mImageViewPlus;
	@ViewInject(id=R.id.tv_piece_price)
	public TextView mTextViewPiecePrice;
	@ViewInject(id=R.id.tv_what,click="onClick")
	TextView mTextViewWhat;
	@ViewInject(id=R.id.tv_commit)
	public TextView mTextViewCommit;
	@ViewInject(id=R.id.rl_empty)
	RelativeLayout mRelativeLayoutEmpty;
	@ViewInject(id=R.id.ll_surplus)
	LinearLayout mLinearLayoutSurplus;
	@ViewInject(id=R.id.v_surplus_divider)
	View mViewSurplusDivider;
	@ViewInject(id=R.id.et_goods_name)
	public EditText mEditTextGoodsName;
	@ViewInject(id=R.id.et_goods_price)
	public EditText mEditTextGoodsPrice;
	@ViewInject(id=R.id.tv_tips)
	TextView mTextViewTips;
	
	private WishSuccessDialog mWishSuccessDialog;
	/**
	 * Filled from the goods and piece count only when a wish type is chosen in createDialog. The
	 * upload entry of the action sheet sends it in whatever state it has at that moment.
	 */
	public WishInfo mWishInfo = new WishInfo();
	/**
	 * Goods read from the "goods" intent extra. initView, the detail request and the commit path
	 * all read it, so it must be set before any of them run.
	 */
	private MallGoodsDetail mMallGoodsDetail;
	private boolean mIsJumpToMyWish = false;
	private boolean mHasWished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initView and the detail request, because both dereference
		// mMallGoodsDetail.
		getBundle();
		initView();
		
		mEventManager.addEventListener(BFMEventCode.LOCAL_MainActivityLaunched, this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddOrChangeWish,
				new AddOrChangeWishRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMallGoodsDetail,
				new SimpleGetDetailRunner("/goods/detail", MallGoodsDetail.class));
		
		registerEditTextForClickOutSideHideIMM(mEditTextGoodsName);
		registerEditTextForClickOutSideHideIMM(mEditTextGoodsPrice);
		registerEditTextForClickOutSideHideIMM(mEditTextPiece);
		
		// Fetches the same goods again without a progress indicator; onEventRunEnd keeps only its
		// fans_num.
		pushEventNoProgress(BFMEventCode.HTTP_GetMallGoodsDetail,mMallGoodsDetail.getId());
		
		BUtils.checkAddGuide(this, R.layout.guide_wish_goods, "wish_goods", 0, 0);
	}

	private void initView(){
		// Binds the @ViewInject fields, so every view access below depends on this running first.
		FinalActivity.initInjectedView(this);
		setTheme(R.style.ActionSheetStyleIOS7);
		
		mImageViewReduce.setOnClickListener(this);
		mImageViewPlus.setOnClickListener(this);
		mTextViewCommit.setOnClickListener(this);
		
		mEditTextGoodsPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEditTextPiece.addTextChangedListener(new TextWatcher() {
			private String price;
			private String piece;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Keeps the piece count between 1 and the unit price, then shows the per-piece price.
			// Calling setText here re-enters this watcher with the corrected text, which then
			// passes the checks.
			@Override
			public void afterTextChanged(Editable e) {
				String num_str = e.toString();
				price = mEditTextGoodsPrice.getText().toString().trim();
				piece = mEditTextPiece.getText().toString();
				
				if(!TextUtils.isEmpty(num_str)){
					double num = Double.valueOf(num_str);
					// 商品单价
					double num_price = 1;
					if(!TextUtils.isEmpty(price)){
						num_price = Double.valueOf(price);
					}
					// Zero or negative counts are reset to 1.
					if(Arith.compareTo(num, 0) <= 0){
						mEditTextPiece.setText("1");
					}else if(Arith.compareTo(num, num_price) > 0 && Arith.compareTo(num, 1) != 0){
						if(Arith.compareTo(num_price, 1) < 0){
							mEditTextPiece.setText("1");
						}else{
							mEditTextPiece.setText(String.valueOf(Arith.convertsToLong(num_price)));
						}
					}
				}
				
				// Shown only when both texts are non-empty; BUtils.calcutePiecePrice turns the
				// price and piece strings into the amount shown after the ¥ sign.
				if(!TextUtils.isEmpty(price)&&!TextUtils.isEmpty(piece)){
					String money_unit = "¥" + BUtils.calcutePiecePrice(price,piece);
					mTextViewPiecePrice.setText(money_unit);
				}
			}
		});

		mEditTextGoodsName.setText(mMallGoodsDetail.name);
		// Name and price come from the goods and are made non-focusable so the user cannot change
		// them; the price then drives the piece cap.
		mEditTextGoodsName.setFocusable(false);
		
		mEditTextGoodsPrice.setText(mMallGoodsDetail.price);
		mEditTextGoodsPrice.setFocusable(false);
		
		mTextViewGoodsSurplus.setText(mMallGoodsDetail.remain_num);
		
		XApplication.setBitmap(mImageViewPic, mMallGoodsDetail.pic, R.drawable.layer_loading);
		
		mRelativeLayoutEmpty.setVisibility(View.GONE);
		mTextViewWhat.getPaint().setAntiAlias(true);
		mTextViewWhat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	
		mTextViewTips.setVisibility(View.VISIBLE);
		mLinearLayoutSurplus.setVisibility(View.GONE);
		mViewSurplusDivider.setVisibility(View.GONE);

		// Set last, after the price, so the watcher fires with a price already present and fills
		// in the initial per-piece price.
		mEditTextPiece.setText("1");
	}
	
	
	
	
	
	
	private void getBundle(){
		mMallGoodsDetail = (MallGoodsDetail) getIntent().getSerializableExtra("goods");
	}
	
	/**
	 * Launch entry point; the goods travel as a serializable "goods" extra that getBundle reads
	 * back.
	 */
	public static void startActivity(Activity act,MallGoodsDetail mallGoodsDetail){
		Bundle bl = new Bundle();
		bl.putSerializable("goods", mallGoodsDetail);
		SystemUtils.launchActivity(act, WishAddGoodsActivity.class, bl);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.wish_set_piece_title;
		ba.mActivityLayoutId = R.layout.activity_wish_add_goods;
	}

	

	@Override
	protected void onTitleRightButtonClicked(View v) {
		showActionSheet();
	}

	private void showActionSheet() {
		ActionSheet actionSheet = ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.wish_add_goods_upload),
						getString(R.string.wish_add_goods_wish_list))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		actionSheet.hasTitle(false);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		// 上传/修改照片
		case 0:
			Bundle bundle = new Bundle();
			// Sends mWishInfo under "wish". Its goods fields are filled only in createDialog, so
			// before a type is chosen they have not been set here.
			bundle.putSerializable("wish", this.mWishInfo);
			SystemUtils.launchActivity(WishAddGoodsActivity.this,
					WishUploadGoodsActivity.class, bundle);
			break;
		case 1:
			// 去往心愿单
			WishGoodsListActivity.startActivityForResult(WishAddGoodsActivity.this,
					IMKernel.getLocalUser(), true, REQUEST_CODE);
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Launching the main screen closes this one.
		if (BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()) {
			finish();
		}else if(BFMEventCode.HTTP_GetMallGoodsDetail == event.getEventCode()){
			if(event.isSuccess()){
				MallGoodsDetail md = event.findReturnParam(MallGoodsDetail.class);
				if(md!=null){
					// Only fans_num is taken from the refreshed detail, and the commit check reads
					// it.
					mMallGoodsDetail.fans_num = md.fans_num;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reduce:
			String num_str = mEditTextPiece.getText().toString();
			if(TextUtils.isEmpty(num_str)){
				mEditTextPiece.setText("1");
			}else{
				// The decrement stops at 1: pressing at 1 gives 0, which fails the check and
				// leaves the text unchanged.
				long num = Long.valueOf(num_str);
				num--;
				if(num >= 1){
					mEditTextPiece.setText(String.valueOf(num));
				}
			}
			break;
		case R.id.iv_plus:
			num_str = mEditTextPiece.getText().toString();
			if(TextUtils.isEmpty(num_str)){
				mEditTextPiece.setText("1");
			}else{
				long num = Long.valueOf(num_str);
				long max_num = 1;
				if(TextUtils.isEmpty(mEditTextGoodsPrice.getText().toString())){
					max_num = 1;
				}else{
					// The plus button's cap is the price converted by Arith.convertsToLong, or 1
					// when there is no price. For example, with price "3" the count can reach 3,
					// and a press at 3 is ignored.
					max_num = Arith.convertsToLong(Double.valueOf(mEditTextGoodsPrice.getText().toString()));
				}
				num++;
				if(num <= max_num){
					mEditTextPiece.setText(String.valueOf(num));
				}
			}
			break;
		case R.id.tv_commit:
			// A positive fans_num blocks the wish with a toast; an empty fans_num lets it through.
			if(!TextUtils.isEmpty(mMallGoodsDetail.fans_num)&&Integer.valueOf(mMallGoodsDetail.fans_num)>0){
				mToastManager.show(R.string.mall_zero_goods_invalid);
				return;
			}
			if(TextUtils.isEmpty(mEditTextPiece.getText().toString())){
				mToastManager.show(R.string.wish_upload_goods_check_piece);
				return;
			}
			// createDialog matches these two labels again by their text to choose the editor.
			final List<String> list = new ArrayList<String>();
			list.add(getString(R.string.wish_modify_type_video));
			list.add(getString(R.string.wish_modify_type_picture));
			
			createDialog(list);
			break;
		case R.id.tv_what:
			BFMDialog dialog = new BFMDialog(WishAddGoodsActivity.this);
			dialog.setMessage(R.string.wish_upload_what_is);
			dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：显示弹出框，选择心愿类型（视频/图片）
	 */
	protected void createDialog(final List<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.choose_list_item, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The goods fields and the count are copied when the user picks a type, so the
				// count is whatever the field holds at that moment.
				mWishInfo.goods_id = mMallGoodsDetail.getId();
				mWishInfo.goods_pic = mMallGoodsDetail.pic;
				mWishInfo.goods_name = mMallGoodsDetail.name;
				mWishInfo.goods_price = mMallGoodsDetail.price;
				mWishInfo.total_num = mEditTextPiece.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putSerializable("wish_info", mWishInfo);
				
				// Dispatch compares the chosen label with the same string resources used to build
				// the list; a label matching neither opens nothing.
				if(list.get(which).equals(getString(R.string.wish_modify_type_video))){
					SystemUtils.launchActivity(WishAddGoodsActivity.this,
							WishModifyVideoActivity.class, bundle);
				}else if(list.get(which).equals(getString(R.string.wish_modify_type_picture))){
					SystemUtils.launchActivity(WishAddGoodsActivity.this,
							WishModifyPhotoActivity.class, bundle);
				}
			}
		});
			
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	
}
