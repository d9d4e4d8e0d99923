/*
 * An input panel that toggles a paged emoji grid for a bound EditText. Each ViewPager page is a
 * 7-column GridView holding up to 20 images taken from BFMExpressionCoding, plus a trailing delete
 * key marked by the value 0, and the page indicator follows the selected page. Tapping an image
 * puts that image's code text over the current selection, drawn by an ImageSpan; tapping delete
 * removes the selection, a whole emoji span or one character. bindEditText must be called before
 * any grid item is tapped, since both paths write to that field.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.utils.SystemUtils;

public class FriendCircleExpressionPanel extends LinearLayout implements
	ViewPager.OnPageChangeListener ,View.OnClickListener{

	private EditText etComment;
	private ImageView ivExprssion;
	private LinearLayout layoutExpression;
	private ViewPager vpExpression;
	private ExPageIndicator pageIndicator;
	/**
	 * Told about taps on the expression button before the grid is toggled.
	 */
	private OnExpressionButtonClickedListener expressionButListener;

	public FriendCircleExpressionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public FriendCircleExpressionPanel(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(
				R.layout.friendcircle_expressionpanel, this);
		ivExprssion = (ImageView)findViewById(R.id.ivExprssion);
		layoutExpression = (LinearLayout) findViewById(R.id.layoutExpression);
		vpExpression = (ViewPager) findViewById(R.id.vpExpression);
		ExpressionPagerAdapter pagerAdapter = new ExpressionPagerAdapter();
		vpExpression.setAdapter(pagerAdapter);
		vpExpression.setOnPageChangeListener(this);
		pageIndicator = (ExPageIndicator) findViewById(R.id.pageIndicator);
		// Colors are ARGB: the selected dot is opaque green, the others opaque grey.
		pageIndicator.setSelectColor(0xFF6F8536);
		pageIndicator.setNormalColor(0xFFAFAFAF);
		pageIndicator.setPageCurrent(0);
		// The page count is set in the pager adapter's initializer, so it is ready here.
		pageIndicator.setPageCount(pagerAdapter.getCount());
		
		layoutExpression.setVisibility(View.GONE);
		ivExprssion.setOnClickListener(this);
		// Clicks on the panel itself reach onClick but change nothing there.
		setOnClickListener(this);
	}
	
	
	public void bindEditText(EditText et){
		etComment=et;
	}
	
	public void setOnExpressionButtonClickedListener(OnExpressionButtonClickedListener listener){
		expressionButListener=listener;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
		pageIndicator.setPageCurrent(arg0);
	}

	@Override
	public void onClick(View v) {
		if(v == ivExprssion){
			if(expressionButListener != null)
				expressionButListener.onExpressionButtonClicked(v);
			// The listener runs first; the grid is toggled 150 ms later, and visibility is read at
			// that time, not at the tap.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(layoutExpression.getVisibility() == View.VISIBLE){
						hideExpression();
					}else{
						showExpression();
					}
				}
			}, 150);
		}
	}

	public boolean isExpressionShow(){
		return layoutExpression.getVisibility() == View.VISIBLE;
	}
	
	public void hideExpression(){
		layoutExpression.setVisibility(View.GONE);
	}
	
	public void showExpression(){
		layoutExpression.setVisibility(View.VISIBLE);
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	public interface OnExpressionButtonClickedListener{
		public void onExpressionButtonClicked(View v);
	}
	
	private class ExpressionAdapter extends SetBaseAdapter<Integer>{
		
		/**
		 * Each cell is a fixed 32dp square, in pixels.
		 */
		private int imgSize = SystemUtils.dipToPixel(getContext(), 32);
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				ImageView imgView = new ImageView(getContext());
				imgView.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convertView = imgView;
			}
			
			Integer id = (Integer) getItem(position);
			ImageView imageView = (ImageView) convertView;
			// 0 marks the delete key added at the end of each page; any other value is a drawable
			// resource id.
			if (id == 0) {
				imageView.setImageResource(R.drawable.emotion_del);
			} else {
				imageView.setImageResource(id.intValue());
			}
			
			return imageView;
		}
		
	}
	
	private class ExpressionPagerAdapter extends CommonPagerAdapter implements AdapterView.OnItemClickListener{
		
		private int[] imgResIds;
		
		{
			// The page count is the id count over 20 rounded up: 45 ids give 2 full pages plus 1
			// for the last 5, so 3 pages; 40 ids give exactly 2.
			imgResIds = BFMExpressionCoding.getInstance().getResIds();
			int nPageCount = (imgResIds.length / 20);
			if(imgResIds.length % 20 > 0){
				nPageCount ++;
			}
			setPageCount(nPageCount);
		}
		
		@Override
		protected View getView(View v, int nPos, ViewGroup parent) {
			// A grid and its adapter are built only for a new page view; on reuse only the adapter
			// contents are replaced.
			if(v == null){
				GridView gridView = new GridView(getContext());
				gridView.setLayoutParams(new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gridView.setNumColumns(7);
				int verticalSpace = SystemUtils.dipToPixel(FriendCircleExpressionPanel.this.getContext(), 18);
				gridView.setVerticalSpacing(verticalSpace);
				gridView.setCacheColorHint(Color.TRANSPARENT);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setGravity(Gravity.CENTER);
				gridView.setPadding(0, verticalSpace, 0, 0);
				gridView.setAdapter(new ExpressionAdapter());
				gridView.setOnItemClickListener(this);
				v = gridView;
			}
			// Page nPos covers ids nPos*20 up to 20 more, clipped to the array length: with 45
			// ids, page 2 gets indices 40 to 44, then the delete key, so a page holds up to 21
			// cells.
			int start = nPos*20;
			int end = start + 20;
			if (end > imgResIds.length) {
				end = imgResIds.length;
			}
			ExpressionAdapter adapter = (ExpressionAdapter) ((GridView) v).getAdapter();
			adapter.clear();
			for (int nIndex = start; nIndex < end; ++nIndex) {
				adapter.addItem(imgResIds[nIndex]);
			}
			adapter.addItem(0);

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int resId = (Integer) parent.getItemAtPosition(position);
			// Delete key. A selected range is removed. Otherwise, if the caret sits at the end of
			// an image span, that whole emoji code is removed in one step.
			// If not, one character before the caret is removed. Nothing happens when the caret is
			// at 0.
			if (resId == 0) {
				int selectionStart = etComment.getSelectionStart();
				int selectionEnd = etComment.getSelectionEnd();
				if (selectionStart < selectionEnd) {
					etComment.getEditableText().delete(selectionStart, selectionEnd);
				} else if (selectionStart != 0) {
					Editable editable = etComment.getEditableText();
					ImageSpan[] imgSpans = editable.getSpans(0, selectionStart, ImageSpan.class);
					ImageSpan imgSpan = null;
					// The loop keeps the last span that ends exactly at the caret.
					for (ImageSpan span : imgSpans) {
						if (editable.getSpanEnd(span) == selectionStart) {
							imgSpan = span;
						}
					}
					if (imgSpan != null && editable.getSpanEnd(imgSpan) == selectionStart) {
						editable.delete(editable.getSpanStart(imgSpan), editable.getSpanEnd(imgSpan));
					} else {
						etComment.getEditableText().delete(selectionStart-1, selectionStart);
					}
				}
				return;
			} else {
				// The span covers the whole code string, so the text keeps the code while the
				// picture is shown, scaled to 80% of its intrinsic size.
				SpannableString spanStr = new SpannableString(BFMExpressionCoding.getInstance().getCode(resId));
				Drawable drawable = getResources().getDrawable(resId);
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*0.8), (int)(drawable.getIntrinsicHeight()*0.8));
				spanStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int selectionStart = etComment.getSelectionStart();
				int selectionEnd = etComment.getSelectionEnd();
				// Replaces the selection with the code, or inserts it at the caret when nothing is
				// selected.
				etComment.getEditableText().replace(selectionStart, selectionEnd, spanStr);
			}
		}
	}
}
