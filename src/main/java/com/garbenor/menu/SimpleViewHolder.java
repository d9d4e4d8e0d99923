package com.garbenor.menu;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 对View组件等操作的简单封装
 */
public class SimpleViewHolder {

	public SimpleViewHolder(View convertView) {
		this.mConvertView = convertView;
	}

	public View getConvertView() {
		return mConvertView;
	}

	private View mConvertView;
	private SparseArray<View> mMapIdToView = new SparseArray<View>();
	
	/**
	 * 创建一个对view进行简单操作的对象</br>
	 * 页面初始化时调用一次此方法
	 * @param convertView
	 * @return SimpleViewHolder
	 */
	public static SimpleViewHolder get(View convertView) {
		// The holder lives in the view's tag. A view whose tag already holds another type throws
		// ClassCastException.
		Object object = convertView.getTag();
		if (object == null) {
			object = new SimpleViewHolder(convertView);
			convertView.setTag(object);
		}
		return (SimpleViewHolder) object;
	}

	/**
	 * 根据id获取view
	 * @param viewId
	 * @return
	 */
	public <T extends View> T findView(int viewId) {
		// The cast is unchecked, so a wrong type fails at the caller's assignment. Lookups that
		// find nothing store null and are repeated on the next call.
		T v = (T) mMapIdToView.get(viewId);
		if (v == null) {
			v = (T) mConvertView.findViewById(viewId);
			mMapIdToView.put(viewId, v);
		}
		return v;
	}
	
	/**
	 * 给TextView赋值
	 * @param viewId
	 * @param text
	 */
	public void setText(int viewId, CharSequence text) {

		TextView view = findView(viewId);
		view.setText(text);
	}
	
	public void setText(int viewId, int stringId, Object... args) {

		TextView view = findView(viewId);
	}

	/**
	 * 设置ImageView的图片
	 * @param viewId
	 * @param resId
	 */
	public void setImageResId(int viewId, int resId) {
		ImageView view = findView(viewId);
		view.setImageResource(resId);
	}
	
	/**
	 * 设置view是否显示出来
	 * @param viewId
	 * @param input
	 */
	public void setVisible(int viewId, int input) {
		View v = findView(viewId);
		v.setVisibility(input);
	}
	
	/**
	 * 是view显示出来
	 * @param viewId
	 */
	public void show(int viewId) {
		setVisible(viewId, View.VISIBLE);
	}
	
	/**
	 * 是view不显示
	 * @param viewId
	 */
	public void hide(int viewId) {
		setVisible(viewId, View.GONE);
	}
	
	/**
	 * 是view是否选择
	 * @param viewId
	 * @param bSelect
	 */
	public void setSelected(int viewId,boolean bSelect) {
		View v = findView(viewId);
		v.setSelected(bSelect);
	}
	
	/**
	 * TextView为空的时候 隐藏
	 * @param viewId
	 * @param text
	 */
	public void setTextEmptyGone(int viewId, CharSequence text) {

		TextView view = findView(viewId);
		// Null or empty text hides the view and keeps the old text.
		if(TextUtils.isEmpty(text))
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
	
	/**
	 * 设置view背景
	 * @param viewId
	 * @param resId
	 */
	public void setBackgroundResource(int viewId, int resId) {

		View view = findView(viewId);		
		view.setBackgroundResource(resId);
	}
}
