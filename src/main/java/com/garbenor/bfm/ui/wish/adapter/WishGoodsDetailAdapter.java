/*
 * Shows one wish's goods and lets the user pick how many pieces to contribute, keeping the piece
 * count, the price for those pieces and the pieces left in step. The row is inflated once and
 * returned for every position. updateUi stores the WishDetail that the text watcher and the plus
 * button read, so it must run before the user edits the count. Reduce, plus and the what-is link
 * go to onClick here, while commit clicks go to the listener passed in.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WishGoodsDetailAdapter extends HideableAdapter implements View.OnClickListener{
	
	@ViewInject(id=R.id.tv_commit,click="onClick")
	TextView mTextViewCommit;
	@ViewInject(id=R.id.tv_goods_name)
	TextView mTextViewGoodsName;
	@ViewInject(id=R.id.iv_pic)
	ImageView mImageViewPic;
	@ViewInject(id=R.id.tv_goods_price)
	TextView mTextViewGoodsPrice;
	@ViewInject(id=R.id.tv_goods_surplus)
	TextView mTextViewGoodsSurplus;
	@ViewInject(id=R.id.tv_piece_price)
	TextView mTextViewPiecePrice;
	@ViewInject(id=R.id.tv_what,click="onClick")
	TextView mTextViewWhat;
	@ViewInject(id=R.id.et_bless_msg)
	public EditText mEditTextBlessMsg;
	@ViewInject(id=R.id.et_piece)
	public EditText mEditTextPiece;
	@ViewInject(id=R.id.iv_reduce,click="onClick")
	ImageView mImageViewReduce;
	@ViewInject(id=R.id.iv_plus,click="onClick")
	ImageView mImageViewPlus;
	
	private Context mContext;
	private View mConvertView;
	
	private WishDetail mWishDetail;
	
	public WishGoodsDetailAdapter(Context context,View.OnClickListener listener){
		mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_goods_detail);
		FinalActivity.initInjectedView(this, mConvertView);
		// This replaces the onClick handler that injection attached to commit, so commit presses
		// reach the caller's listener instead of this class.
		mTextViewCommit.setOnClickListener(listener);
		
		mEditTextPiece.addTextChangedListener(new TextWatcher() {
			private String str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				str = s.toString();
				if(!TextUtils.isEmpty(str)){
					// Counts of zero or less are reset to 1, and counts above the remaining pieces
					// (total_num minus finish_num) are cut down to that remainder; setText fires
					// this watcher again with the corrected text, which then passes both checks.
					long num = Long.valueOf(str);
					if(num<=0){
						mEditTextPiece.setText("1");
					}else if(num>1 && num>Long.valueOf(mWishDetail.total_num)-Long.valueOf(mWishDetail.finish_num)){
						mEditTextPiece.setText(String.valueOf(Long.valueOf(mWishDetail.total_num)-Long.valueOf(mWishDetail.finish_num)));
					}
				}else{
					mEditTextPiece.setText("1");

				}

				long surplus_num = Long.valueOf(mWishDetail.total_num)-Long.valueOf(mWishDetail.finish_num);
				// Below the remainder, the price is the count times the piece price from
				// BUtils.calcutePiecePrice.
				if(Long.valueOf(str)<surplus_num){
					DecimalFormat df = new DecimalFormat("#0.00");
		            String result = df.format(Arith.mul(
							Double.valueOf(str),
							Double.valueOf(BUtils.calcutePiecePrice(mWishDetail.goods_data.price,mWishDetail.total_num))
							));
		            mTextViewPiecePrice.setText(result);
				}else if(Long.valueOf(str)==surplus_num){
					// Taking every remaining piece charges the last piece whatever is left of the
					// goods price after total_num − 1 full pieces, so the shares add up to the
					// price. With a price of 10.00, a total of 3 and a piece price of 3.33, buying
					// the last 2 gives 1 × 3.33 + (10.00 − 2 × 3.33) = 6.67.
					double piece_price = Double.valueOf(BUtils.calcutePiecePrice(mWishDetail.goods_data.price,mWishDetail.total_num));
					double price_all = Arith.mul(Arith.sub(Double.valueOf(str), Double.valueOf("1")), piece_price);
					price_all = Arith.add(price_all, Arith.sub(Double.valueOf(mWishDetail.goods_data.price), Arith.mul(Arith.sub(Double.valueOf(mWishDetail.total_num), Double.valueOf("1")), piece_price)));
					DecimalFormat df = new DecimalFormat("#0.00");
					mTextViewPiecePrice.setText(df.format(price_all));
				}
				// Pieces left after this choice, floored at 0.
				long surplus = surplus_num-Long.valueOf(str);
				if(surplus<0){
					surplus = 0;
				}
				mTextViewGoodsSurplus.setText(String.valueOf(surplus));
				
			}
		});
		
		// 文本加下划线
		mTextViewWhat.getPaint().setAntiAlias(true);
		mTextViewWhat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	/**
	 * Binds the goods image, name, price, remaining count and single-piece price from wishDetail.
	 */
	public void updateUi(WishDetail wishDetail) {
		mWishDetail = wishDetail;
		XApplication.setBitmap(mImageViewPic, wishDetail.goods_data.pic, R.drawable.layer_loading);
		mTextViewGoodsName.setText(wishDetail.goods_data.name);
		mTextViewGoodsPrice.setText(wishDetail.goods_data.price);
		mTextViewGoodsSurplus.setText(String.valueOf(Integer.valueOf(mWishDetail.total_num)-Integer.valueOf(mWishDetail.finish_num)));
		// The ¥ piece price set here is replaced by the formatted one-piece total as soon as the
		// count reset below runs the text watcher.
		String piece_price = "¥"+BUtils.calcutePiecePrice(wishDetail.goods_data.price, wishDetail.total_num);
		mTextViewPiecePrice.setText(piece_price);
		// default is 1
		mEditTextPiece.setText("1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.iv_reduce == id){
			String num_str = mEditTextPiece.getText().toString();
			if(TextUtils.isEmpty(num_str)){
				mEditTextPiece.setText("1");
			}else{
				// A decrement below 1 is ignored, so this button never takes the count under 1.
				Long num = Long.valueOf(num_str);
				num--;
				if(num>=1){
					mEditTextPiece.setText(String.valueOf(num));
				}
				
			}
		}else if(R.id.iv_plus == id){
			String num_str = mEditTextPiece.getText().toString();
			if(TextUtils.isEmpty(num_str)){
				mEditTextPiece.setText("1");
			}else{
				long num = Long.valueOf(num_str);
				num++;
				// An increment is applied only while it stays within the remaining pieces,
				// total_num minus finish_num.
				if(num<=Long.valueOf(mWishDetail.total_num)-Long.valueOf(mWishDetail.finish_num)){
					mEditTextPiece.setText(String.valueOf(num));
				}
			}
		}else if(R.id.tv_what == id){
			// 这是什么
			BFMDialog dialog = new BFMDialog(mContext);
			// Shows an explanation dialog whose only button closes it.
			dialog.setMessage(R.string.wish_upload_what_is);
			dialog.setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}	
	}

}
