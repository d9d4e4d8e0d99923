/*
 * Supplies XChatEditView's expression tab: an icon for the tab and a ViewPager of grids for its
 * content. ExpressionPagerAdapter cuts BFMExpressionCoding's image list into pages, ends every
 * page with a 0 item that ExpressionAdapter draws as the delete key, and edits the chat input on
 * taps, using the same coding to turn an image into its code and the code into spans.
 */
package com.garbenor.bfm.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.im.ui.EditViewExpressionProvider;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;

/**
 * The expression tab of the chat edit view: pages of 20 expressions and a delete key. A picked
 * expression goes into the input as its code, drawn as its image.
 */
public class BFMEditViewExpressionProvider implements EditViewExpressionProvider{

	/**
	 * Pages are rounded up; 45 images give (45 + 19) / 20 = 3 pages holding 20, 20 and 5, each
	 * followed by the delete key.
	 */
	private static final int PAGE_ITEM_COUNT = 20;

	@Override
	public View createTabView(Context context) {
		ImageView iv = new ImageView(context);
		int padding = SystemUtils.dipToPixel(context, 8);
		iv.setPadding(padding, padding, padding, padding);
		iv.setImageResource(R.drawable.chat_btn_emo);
		return iv;
	}

	@Override
	public View createContentView(Context context, XChatEditView editView) {
		ViewPager vp = new ViewPager(context);
		vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				SystemUtils.dipToPixel(context, 180)));
		vp.setAdapter(new ExpressionPagerAdapter(context, editView.getEditText()));
		return vp;
	}

	private static class ExpressionPagerAdapter extends CommonPagerAdapter implements AdapterView.OnItemClickListener{

		private final Context	mContext;
		private final EditText	mEditText;
		/**
		 * Taken once from the shared coding, so page count and page contents use the same list.
		 */
		private final int[]		mResIds = BFMExpressionCoding.getInstance().getResIds();

		public ExpressionPagerAdapter(Context context, EditText editText) {
			mContext = context;
			mEditText = editText;
			setPageCount((mResIds.length + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT);
		}

		@Override
		protected View getView(View convertView, int position, ViewGroup container) {
			// A recycled grid keeps its adapter and listener and is only refilled below.
			GridView gv = (GridView) convertView;
			if (gv == null) {
				gv = new GridView(mContext);
				gv.setNumColumns(7);
				gv.setVerticalSpacing(SystemUtils.dipToPixel(mContext, 12));
				gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gv.setGravity(Gravity.CENTER);
				gv.setAdapter(new ExpressionAdapter(mContext));
				gv.setOnItemClickListener(this);
			}
			ExpressionAdapter adapter = (ExpressionAdapter) gv.getAdapter();
			// Cleared first so a recycled grid doesn't keep the images of the page it showed
			// before.
			adapter.clear();
			// The end is clamped to the list; with 45 images page 2 takes indexes 40 to 44.
			int end = Math.min(mResIds.length, (position + 1) * PAGE_ITEM_COUNT);
			for (int index = position * PAGE_ITEM_COUNT; index < end; ++index) {
				adapter.addItem(mResIds[index]);
			}
			// the delete key
			adapter.addItem(0);
			return gv;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are resource ids, with 0 for the delete key.
			int resId = (Integer) parent.getItemAtPosition(position);
			Editable editable = mEditText.getEditableText();
			int start = mEditText.getSelectionStart();
			int end = mEditText.getSelectionEnd();
			// A negative selection start means no cursor, so the action happens at the end of the
			// text.
			if (start < 0) {
				start = end = editable.length();
			}
			if (resId == 0) {
				// A selection is deleted as it is, whatever it holds.
				if (start < end) {
					editable.delete(start, end);
				} else if (start > 0) {
					// an expression is removed whole
					ImageSpan[] spans = editable.getSpans(start, start, ImageSpan.class);
					for (ImageSpan span : spans) {
						// Only a span ending right at the cursor counts; its whole code is
						// removed, otherwise a single character goes.
						if (editable.getSpanEnd(span) == start) {
							editable.delete(editable.getSpanStart(span), start);
							return;
						}
					}
					editable.delete(start - 1, start);
				}
			} else {
				// The code replaces the selection and carries its image span, so the text keeps
				// the code while showing the picture.
				String code = BFMExpressionCoding.getInstance().getCode(resId);
				editable.replace(start, end,
						BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(code)));
			}
		}
	}

	private static class ExpressionAdapter extends SetBaseAdapter<Integer>{

		private final Context	mContext;
		private final int		mSize;

		public ExpressionAdapter(Context context) {
			mContext = context;
			// Each cell is 32 dp square.
			mSize = SystemUtils.dipToPixel(context, 32);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(mContext);
				iv.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			int resId = (Integer) getItem(position);
			// The 0 item shows the delete image.
			iv.setImageResource(resId == 0 ? R.drawable.emotion_del : resId);
			return iv;
		}
	}
}
