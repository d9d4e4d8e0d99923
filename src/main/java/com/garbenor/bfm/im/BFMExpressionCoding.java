package com.garbenor.bfm.im;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.TextMsgImageCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情编码: the codes of R.array.expression_coding ("[smile]" ...) and the images that stand for
 * them, item by item. In text a code is shown as its image (an ImageSpan over the code, so the
 * text itself keeps the code); a chosen image is written into text as its code.
 */
public class BFMExpressionCoding implements TextMsgImageCodec{

	private static final Pattern PATTERN_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static BFMExpressionCoding sInstance;

	public static synchronized BFMExpressionCoding getInstance(){
		if(sInstance == null){
			sInstance = new BFMExpressionCoding();
		}
		return sInstance;
	}

	public static SpannableStringBuilder spanAllExpression(String text){
		return getInstance().spanMessage(new SpannableStringBuilder(text == null ? "" : text));
	}

	private final Context mContext;

	private final int[] mResIds;

	private final Map<String, Integer> mMapCodeToResId = new HashMap<String, Integer>();

	private final Map<Integer, String> mMapResIdToCode = new HashMap<Integer, String>();

	public BFMExpressionCoding() {
		mContext = XApplication.getApplication();
		Resources res = mContext.getResources();
		String[] codes = res.getStringArray(R.array.expression_coding);
		TypedArray images = res.obtainTypedArray(R.array.appgmi_expression_images);
		int count = Math.min(codes.length, images.length());
		mResIds = new int[count];
		for(int index = 0; index < count; ++index){
			int resId = images.getResourceId(index, 0);
			mResIds[index] = resId;
			mMapCodeToResId.put(codes[index], resId);
			mMapResIdToCode.put(resId, codes[index]);
		}
		images.recycle();
		if(sInstance == null){
			sInstance = this;
		}
	}

	/** The images, in the order of the expression panels. */
	public int[] getResIds(){
		return mResIds;
	}

	/** The code that stands for the image, null for an image that is no expression. */
	public String getCode(int resId){
		return mMapResIdToCode.get(resId);
	}

	/** The image of a code, 0 for text that is no code. */
	private int getResId(String code){
		Integer resId = mMapCodeToResId.get(code);
		return resId == null ? 0 : resId.intValue();
	}

	/** Puts an image span over every known code of ssb and gives ssb back. */
	@Override
	public SpannableStringBuilder spanMessage(SpannableStringBuilder ssb){
		Matcher m = PATTERN_CODE.matcher(ssb);
		while(m.find()){
			int resId = getResId(m.group());
			if(resId != 0){
				Drawable d = mContext.getResources().getDrawable(resId);
				// the size the expression panels insert them with
				d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.8), (int)(d.getIntrinsicHeight() * 0.8));
				ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
}
