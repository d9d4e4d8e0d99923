/*
 * A comment input bar for the friend circle: an edit field, a send button, and an emoji panel that
 * can be shown in place of the soft keyboard. The input row and emoji panel both start hidden, and
 * showInput, showInputPanel, showExpression and closeInput switch them on and off. The emoji pager
 * splits the resource ids from BFMExpressionCoding into pages of 20, and each page's grid ends
 * with a delete cell. Tapping an emoji puts its code text, drawn as an ImageSpan, at the cursor.
 * The send button passes the trimmed text to the registered listener.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class FriendCircleInputView extends LinearLayout implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private LinearLayout layoutInput;
	private ImageView ivExp;
	private EditText etComment;
	private ImageView butSend;
	private View layoutExp;
	private ViewPager vpExp;
	private ExPageIndicator pagerInd;
	private InputMethodManager mIMM;

	public FriendCircleInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FriendCircleInputView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors end here. The view finds its children by id in the inflated layout, so the
	 * ids used here must exist in that layout. The page indicator's count is set from the adapter,
	 * which already worked out its page count in its constructor.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_friendcircleinput, this);
		layoutInput = (LinearLayout) findViewById(R.id.layoutInput);
		ivExp = (ImageView) findViewById(R.id.ivExprssion);
		etComment = (EditText) findViewById(R.id.etComment);
		butSend = (ImageView) findViewById(R.id.bSend);

		layoutExp = findViewById(R.id.layoutExpression);
		vpExp = (ViewPager) findViewById(R.id.vpExpression);

		ExpressionPagerAdapter pagerAdapter = new ExpressionPagerAdapter();
		vpExp.setAdapter(pagerAdapter);
		vpExp.setOnPageChangeListener(this);

		pagerInd = (ExPageIndicator) findViewById(R.id.pageIndicator);

		pagerInd.setSelectColor(0xff6f8536);
		pagerInd.setNormalColor(0xffafafaf);

		pagerInd.setPageCurrent(0);
		pagerInd.setPageCount(pagerAdapter.getCount());

		// Both parts start hidden, so nothing shows until a show method is called.
		layoutInput.setVisibility(GONE);
		layoutExp.setVisibility(GONE);

		ivExp.setOnClickListener(this);
		etComment.setOnClickListener(this);

		butSend.setOnClickListener(this);

		mIMM = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void setEditHint(int textid) {
		etComment.setHint(textid);
	}

	public void setEditHint(String text) {
		etComment.setHint(text);
	}

	private OnSendButtonClickListener mListener;

	public void setOnSendButtonClickListener(OnSendButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The emoji button toggles the panel. Tapping the edit field closes the panel so the
		// keyboard has the space. Send does nothing when no listener is set.
		if (v == ivExp) {
			if (layoutExp.getVisibility() == VISIBLE) {
				closeExpression();
			} else {
				showExpression();
			}
		} else if (etComment == v) {
			closeExpression();
		} else if (butSend == v) {
			if (mListener != null) {
				mListener.onSendClick(etComment.getText().toString().trim());
			}
		}
	}

	public boolean isVisible() {
		return layoutInput.getVisibility() == VISIBLE;
	}

	public void showInput() {
		layoutInput.setVisibility(VISIBLE);
		layoutExp.setVisibility(GONE);
		showSoftKeyboard();
	}

	@Override
	public void clearFocus() {
		etComment.clearFocus();
	}

	public void showSoftKeyboard() {
		// The focus request and keyboard call are run 30 ms later on the UI thread, after the
		// caller has made the input row visible.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				etComment.requestFocus();
				mIMM.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 30);
	}

	public void hideSoftKeyboard() {
		mIMM.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 隐藏键盘

	}

	public void setHint(String str) {
		etComment.setHint(str);
	}

	/**
	 * Hides both the input row and the emoji panel, and dismisses the keyboard.
	 */
	public void closeInput() {
		layoutInput.setVisibility(GONE);
		layoutExp.setVisibility(GONE);
		mIMM.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * Shows the input row with the keyboard hidden and the emoji panel closed, unlike showInput,
	 * which opens the keyboard.
	 */
	public void showInputPanel() {
		layoutInput.setVisibility(VISIBLE);
		layoutExp.setVisibility(GONE);
		mIMM.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * The keyboard is hidden first, and the panel is revealed 300 ms later on the UI thread, so
	 * the keyboard and the panel are not both on screen at once.
	 */
	public void showExpression() {
		mIMM.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 隐藏键盘

		postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutInput.setVisibility(VISIBLE);
				layoutExp.setVisibility(VISIBLE);
			}
		}, 300);
	}

	public void closeExpression() {
		layoutInput.setVisibility(VISIBLE);
		layoutExp.setVisibility(GONE);
	}

	public boolean isExpressionShown() {
		// Also checks this view's own visibility, so a panel inside a hidden bar does not count as
		// shown.
		return getVisibility() == VISIBLE && layoutExp.getVisibility() == VISIBLE;
	}

	/**
	 * A grid adapter of drawable ids, each drawn as a square 32 dp icon. The value 0 is a marker
	 * for the delete cell.
	 */
	private class ExpressionAdapter extends SetBaseAdapter<Integer> {

		private int imgSize = SystemUtils.dipToPixel(getContext(), 32);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView imgView = new ImageView(getContext());
				imgView.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				convertView = imgView;
			}

			Integer id = (Integer) getItem(position);

			ImageView imageView = (ImageView) convertView;

			if (id == 0) {
				imageView.setImageResource(R.drawable.emotion_del);
			} else {
				imageView.setImageResource(id);
			}

			return imageView;
		}

	}

	private class ExpressionPagerAdapter extends CommonPagerAdapter implements
			AdapterView.OnItemClickListener {

		private static final int COUNT_PAGE_EXP = 20;
		private int[] imgResIds;

		public ExpressionPagerAdapter() {
			// Example: 45 ids give 45 / 20 = 2 full pages, and the remainder of 5 adds a third
			// page.
			imgResIds = BFMExpressionCoding.getInstance().getResIds();

			int nPageCount = imgResIds.length / COUNT_PAGE_EXP;
			if (imgResIds.length % COUNT_PAGE_EXP > 0) {
				nPageCount++;
			}
			setPageCount(nPageCount);
		}

		@Override
		protected View getView(View v, int nPos, ViewGroup parent) {
			// Pages are reused, so a grid is only built on first use. Every time a page is bound,
			// its items are refilled for the new position.
			if (v == null) {
				GridView gridView = new GridView(getContext());
				gridView.setLayoutParams(new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				gridView.setNumColumns(7);
				int verticalSpace = SystemUtils.dipToPixel(getContext(), 18);
				gridView.setVerticalSpacing(verticalSpace);
				gridView.setCacheColorHint(0);
				gridView.setSelector(new ColorDrawable(0));
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setGravity(Gravity.CENTER);

				gridView.setPadding(0, verticalSpace, 0, 0);

				gridView.setAdapter(new ExpressionAdapter());
				gridView.setOnItemClickListener(this);
				v = gridView;
			}

			// Example: page 2 of 45 ids gives start 40 and end 60, which is clamped to 45. That
			// page shows 5 icons, then the delete cell.
			int start = COUNT_PAGE_EXP * nPos;
			int end = start + COUNT_PAGE_EXP;
			if (end > imgResIds.length) {
				end = imgResIds.length;
			}

			ExpressionAdapter adapter = (ExpressionAdapter) ((GridView) v).getAdapter();
			adapter.clear();

			for (int nIndex = start; nIndex < end; nIndex++) {
				adapter.addItem(imgResIds[nIndex]);
			}
			// 0 代表删除按钮
			adapter.addItem(0);

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A delete with a selected range removes the range. With a plain cursor after position
			// 0, it looks for an ImageSpan that ends exactly at the cursor, and if there is one it
			// removes the whole emoji code. Otherwise it removes one character. A cursor at 0 does
			// nothing.
			int resId = (Integer) parent.getItemAtPosition(position);
			if (resId == 0) {
				int selectionStart = etComment.getSelectionStart();// 获取光标所在位置
				int selectionEnd = etComment.getSelectionEnd();
				if (selectionStart < selectionEnd) {// 多选删除
					etComment.getEditableText().delete(selectionStart, selectionEnd);
				} else if (selectionStart != 0) {
					// 删除
					Editable editable = etComment.getEditableText();
					ImageSpan[] imgSpans = editable.getSpans(0, selectionStart,
							ImageSpan.class);
					if (imgSpans != null && imgSpans.length > 0) {
						// If no span ends at the cursor, this first pick is later rejected by the
						// end check below.
						ImageSpan imgSpan = imgSpans[imgSpans.length - 1];
						for (ImageSpan span : imgSpans) {
							if (editable.getSpanEnd(span) == selectionStart) {
								imgSpan = span;
							}
						}
						if (editable.getSpanEnd(imgSpan) == selectionStart) {// 紧跟光标
							editable.delete(editable.getSpanStart(imgSpan),
									editable.getSpanEnd(imgSpan));
						} else {
							editable.delete(selectionStart - 1, selectionStart);
						}
					} else {
						editable.delete(selectionStart - 1, selectionStart);
					}

				}
			} else {
				// The code text is what is stored in the field. The span only changes how it is
				// drawn.
				SpannableString spanStr = new SpannableString(
						BFMExpressionCoding.getInstance().getCode(resId));// 表情代码
				Drawable drawable = getResources().getDrawable(resId);
				// The icon is drawn at 80% of its own size, for example 60x60 px becomes 48x48.
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.8),
						(int) (drawable.getIntrinsicHeight() * 0.8));
				spanStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0,
						spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置span

				int selectionStart = etComment.getSelectionStart();// 获取光标所在位置
				int selectionEnd = etComment.getSelectionEnd();
				// Replaces any selection; with no selection, start equals end, so this is a plain
				// insert at the cursor.
				etComment.getEditableText().replace(selectionStart, selectionEnd,
						spanStr);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		pagerInd.setPageCurrent(arg0);
	}

	public String getText() {
		return etComment.getText().toString().trim();
	}

	public Editable getEditableText() {
		return etComment.getEditableText();
	}

	public void setEditableText(Editable text) {
		// Moves the cursor to the end of the new text.
		etComment.setText(text);
		int length = getTextLength();
		etComment.setSelection(length);
	}

	public int getTextLength() {
		return etComment.getText().length();
	}

	public void clear() {
		etComment.getText().clear();
	}

	public static interface OnSendButtonClickListener {
		public void onSendClick(String content);
	}
}
