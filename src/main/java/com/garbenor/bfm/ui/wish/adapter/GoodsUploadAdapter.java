/*
 * Builds one fixed form row for entering a goods name, price and piece count, with its views bound
 * to fields by annotation injection. The row is inflated once in the constructor and handed back
 * by getView for every position, so callers read and set the public view fields directly. The
 * surplus section, which holds piece count, piece price and total, starts hidden together with its
 * divider.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GoodsUploadAdapter extends HideableAdapter {
	
	@ViewInject(id=R.id.et_goods_name)
	public EditText mEditTextGoodsName;
	@ViewInject(id=R.id.tv_commit)
	public TextView mTextViewCommit;
	@ViewInject(id=R.id.tv_what)
	public TextView mTextViewWhat;
	@ViewInject(id=R.id.et_goods_price)
	public EditText mEditTextGoodsPrice;
	@ViewInject(id=R.id.et_piece)
	public EditText mEditTextPiece;
	@ViewInject(id=R.id.tv_goods_surplus)
	public TextView mTextViewGoodsSurplus;
	@ViewInject(id=R.id.tv_piece_price)
	public TextView mTextViewPiecePrice;
	@ViewInject(id=R.id.tv_tips)
	public TextView mTextViewTips;
	@ViewInject(id=R.id.iv_reduce)
	public ImageView mImageViewReduce;
	@ViewInject(id=R.id.iv_plus)
	public ImageView mImageViewPlus;
	
	@ViewInject(id=R.id.v_surplus_divider)
	View mViewSurplusDivider;
	@ViewInject(id=R.id.ll_surplus)
	LinearLayout mLinearLayoutSurplus;// 份数 单价  合计 控件
	
	
	private Context mContext;
	private View mConvertView;
	
	public GoodsUploadAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_goods_upload);
		// Injection fills the annotated fields from the inflated view, so it has to run before any
		// field is touched below; until then those fields are null.
		FinalActivity.initInjectedView(this, mConvertView);
		// do not show surplus layout
		mLinearLayoutSurplus.setVisibility(View.GONE);
		mViewSurplusDivider.setVisibility(View.GONE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
