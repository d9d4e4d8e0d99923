/*
 * Supplies one pre-inflated form view for editing a wish, with name and description inputs, type
 * and date labels, a commit button and a tips line. The constructor inflates the layout, fills the
 * annotated fields, then wires the caller's listener to the type, date and commit views. Callers
 * read the public inputs directly.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WishModifyAdapter extends HideableAdapter{

	private Context mContext;
	private View mConvertView;
	@ViewInject(id = R.id.et_wish_name)
	public EditText mEditTextWishName;
	@ViewInject(id = R.id.et_wish_desc)
	public EditText mEditTextWishDesc;
	@ViewInject(id = R.id.tv_wish_type)
	public TextView mTextViewWishType;
	@ViewInject(id = R.id.tv_wish_date)
	public TextView mTextViewWishDate;
	@ViewInject(id = R.id.tv_commit)
	TextView mTextViewCommit;
	@ViewInject(id = R.id.tvTips)
	TextView mTextViewTips;
	
	public WishModifyAdapter(Context context , View.OnClickListener ocl){
		mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_wish_modify);
		// Must run before the listener calls below, since the annotated fields stay null until
		// this injection fills them.
		FinalActivity.initInjectedView(this, mConvertView);
		
		mTextViewWishType.setOnClickListener(ocl);
		mTextViewWishDate.setOnClickListener(ocl);
		mTextViewCommit.setOnClickListener(ocl);

	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		return mConvertView;
	}
	
	public void setTips(int str_id){
		mTextViewTips.setText(str_id);
	}

}
