/*
 * An activity hands its BaseAttribute to this class. onCreate resolves the layout by id or by
 * class name, sets it, and builds the title bar in a fixed order: create, add over the content,
 * then find views, back button and text. The progress dialog is a single reused instance, counted
 * across show and dismiss calls, and onDestory clears the count. Dialogs use the parent activity
 * as their context when there is one. The content status provider is created the first time it is
 * asked for.
 */
package com.garbenor.core;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * Does the screen work of an activity: content view, title bar, progress and yes/no dialogs and
 * the content status views. Every title step is a protected method, so a subclass registered with
 * XScreenFactory can build its own title bar.
 */
public class ActivityScreen {

	protected Activity mActivity;
	/**
	 * onCreate writes a found layout id back into it.
	 */
	protected BaseActivity.BaseAttribute mAttribute;

	protected View mViewTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;
	protected ViewGroup mViewTitleRightContainer;
	protected View mViewTitleRight;

	protected Dialog mXProgressDialog;
	/**
	 * Shows not yet dismissed; it never drops below zero.
	 */
	protected int mXProgressCount;
	protected boolean mIsXProgressFocusable;

	protected ContentStatusViewProvider mContentStatusViewProvider;

	public ActivityScreen(Activity activity, BaseActivity.BaseAttribute ba) {
		mActivity = activity;
		mAttribute = ba;
	}

	/**
	 * Sets the content view (unless mSetContentView is false) and builds the title bar (when
	 * mHasTitle). Without a layout id the layout is found by the activity's name:
	 * activity_&lt;name without "Activity", lower case&gt; of its class or a superclass, e.g.
	 * AboutActivity uses activity_about. Does nothing when there is none.
	 */
	public void onCreate() {
		// Stores the found id in the attribute, so later calls skip the lookup.
		if (mAttribute.mActivityLayoutId == 0) {
			mAttribute.mActivityLayoutId = findLayoutByName(mActivity.getClass());
		}
		if (mAttribute.mActivityLayoutId == 0) {
			return;
		}
		// With mSetContentView false, the title bar is still built over whatever content exists.
		if (mAttribute.mSetContentView) {
			mActivity.setContentView(mAttribute.mActivityLayoutId);
		}
		if (mAttribute.mHasTitle) {
			mViewTitle = onCreateTitleView();
			if (mViewTitle != null) {
				onAddTitleView(mViewTitle);
				onInitTitleView(mViewTitle);
			}
		}
	}

	protected int findLayoutByName(Class<?> c) {
		// Walks up from the activity class, stopping before Activity itself. For example,
		// UserDetailActivity tries activity_userdetail first, then its superclass's name. replace
		// removes every "Activity", not only a suffix, and Locale.US keeps the lower-casing the
		// same under any device locale.
		for (; c != null && c != Activity.class; c = c.getSuperclass()) {
			String name = "activity_" + c.getSimpleName().replace("Activity", "").toLowerCase(Locale.US);
			int id = mActivity.getResources().getIdentifier(name, "layout", mActivity.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		return 0;
	}

	public void onDestory() {
		dismissAllXProgressDialog();
	}

	protected View onCreateTitleView() {
		// Inflated without a parent; onAddTitleView supplies its layout params.
		return LayoutInflater.from(mActivity).inflate(R.layout.xbase_title, null);
	}

	protected int getTitleHeight() {
		return mActivity.getResources().getDimensionPixelSize(R.dimen.xbase_title_height);
	}

	/**
	 * Puts the title bar at the top of the content frame and moves the content below it.
	 */
	protected void onAddTitleView(View title) {
		// Each existing content child with margin params is pushed down by the title height; a
		// child with topMargin 0 under a 48px title gets 48. Children without margin params stay
		// under the title.
		int height = getTitleHeight();
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content != null) {
			for (int index = 0; index < content.getChildCount(); ++index) {
				View child = content.getChildAt(index);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) lp).topMargin += height;
					child.setLayoutParams(lp);
				}
			}
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Added after the content, so it draws above the content children in the frame.
		lp.gravity = Gravity.TOP;
		mActivity.addContentView(title, lp);
	}

	protected void onInitTitleView(View title) {
		// Views must be found first, because the back button and text steps use the fields set
		// here.
		onFindTitleViews(title);
		if (mAttribute.mAddBackButton) {
			onAddBackButton();
		}
		onSetTitleText();
	}

	protected void onFindTitleViews(View title) {
		mTextViewTitle = (TextView) title.findViewById(R.id.xbase_title_text);
		mButtonBack = title.findViewById(R.id.xbase_title_back);
		mViewTitleRightContainer = (ViewGroup) title.findViewById(R.id.xbase_title_right);
	}

	protected void onAddBackButton() {
		if (mButtonBack != null) {
			mButtonBack.setVisibility(View.VISIBLE);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
	}

	protected void onSetTitleText() {
		if (mTextViewTitle == null) {
			return;
		}
		// The text wins over the string id; with neither, the layout's own text stays.
		if (mAttribute.mTitleText != null) {
			mTextViewTitle.setText(mAttribute.mTitleText);
		} else if (mAttribute.mTitleTextStringId != 0) {
			mTextViewTitle.setText(mAttribute.mTitleTextStringId);
		}
	}

	public View getButtonBack() {
		return mButtonBack;
	}

	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	public View getViewTitle() {
		return mViewTitle;
	}

	public View getViewTitleRight() {
		return mViewTitleRight;
	}

	public View addTextButtonInTitleRight(int stringResId) {
		TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.xbase_title_right_text, mViewTitleRightContainer, false);
		tv.setText(stringResId);
		onAddTitleRightButton(tv);
		return tv;
	}

	public View addImageButtonInTitleRight(int drawableResId) {
		ImageView iv = (ImageView) LayoutInflater.from(mActivity).inflate(
				R.layout.xbase_title_right_image, mViewTitleRightContainer, false);
		iv.setImageResource(drawableResId);
		onAddTitleRightButton(iv);
		return iv;
	}

	protected void onAddTitleRightButton(View v) {
		// Without a container, the view gets a listener but is not added to any parent.
		if (mViewTitleRightContainer != null) {
			mViewTitleRightContainer.addView(v);
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		// Each added button replaces this, so getViewTitleRight returns the last one.
		mViewTitleRight = v;
	}

	protected void onTitleRightButtonClicked(View v) {
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).onTitleRightButtonClicked(v);
		}
	}

	public Context getDialogContext() {
		// A child activity has a parent, and dialogs are built on that parent.
		Activity parent = mActivity.getParent();
		return parent == null ? mActivity : parent;
	}

	public Dialog showYesNoDialog(int msgId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(R.string.xbase_ok, R.string.xbase_cancel, msgId, listener);
	}

	public Dialog showYesNoDialog(int okId, int msgId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(okId, R.string.xbase_cancel, msgId, listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, int msgId,
			DialogInterface.OnClickListener listener) {
		return showYesNoDialog(okId, cancelId, mActivity.getString(msgId), listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, String msg,
			DialogInterface.OnClickListener listener) {
		return showYesNoDialog(mActivity.getString(okId), mActivity.getString(cancelId), msg, 0,
				null, listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, int msgId, int titleId,
			DialogInterface.OnClickListener listener) {
		return showYesNoDialog(mActivity.getString(okId), mActivity.getString(cancelId),
				mActivity.getString(msgId), 0, mActivity.getString(titleId), listener);
	}

	/**
	 * A null cancel text leaves out the negative button; a null title leaves out the title.
	 */
	public Dialog showYesNoDialog(String ok, String cancel, String msg, int iconId, String title,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		if (title != null) {
			builder.setTitle(title);
		}
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		builder.setMessage(msg);
		// A null ok text falls back to xbase_ok. One listener serves both buttons, told apart by
		// its which argument.
		builder.setPositiveButton(ok == null ? mActivity.getString(R.string.xbase_ok) : ok, listener);
		if (cancel != null) {
			builder.setNegativeButton(cancel, listener);
		}
		Dialog d = builder.create();
		d.show();
		return d;
	}

	public void setIsXProgressFocusable(boolean bFocusable) {
		mIsXProgressFocusable = bFocusable;
	}

	/**
	 * Counted: the dialog stays until every show has its dismiss.
	 */
	public void showXProgressDialog() {
		// Two shows and then one dismiss leave the dialog up with a count of 1; the second dismiss
		// hides it.
		++mXProgressCount;
		if (mXProgressDialog == null) {
			mXProgressDialog = onCreateXProgressDialog();
		}
		// Focusability is applied on each new showing, so setIsXProgressFocusable does not change
		// a dialog already up.
		if (!mXProgressDialog.isShowing() && !mActivity.isFinishing()) {
			onSetXProgressFocusable(mXProgressDialog, mIsXProgressFocusable);
			mXProgressDialog.show();
		}
	}

	public void dismissXProgressDialog() {
		// Extra dismisses cannot push the count negative, so a later show still displays.
		if (mXProgressCount > 0) {
			--mXProgressCount;
		}
		if (mXProgressCount == 0 && mXProgressDialog != null && mXProgressDialog.isShowing()) {
			mXProgressDialog.dismiss();
		}
	}

	public void dismissAllXProgressDialog() {
		mXProgressCount = 0;
		if (mXProgressDialog != null && mXProgressDialog.isShowing()) {
			mXProgressDialog.dismiss();
		}
	}

	public boolean isXProgressDialogShowing() {
		return mXProgressDialog != null && mXProgressDialog.isShowing();
	}

	protected Dialog onCreateXProgressDialog() {
		Dialog d = new Dialog(getDialogContext());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.xbase_progress);
		d.setCanceledOnTouchOutside(false);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling forgets every pending show, so later dismisses just keep the count at
				// zero.
				mXProgressCount = 0;
			}
		});
		return d;
	}

	/**
	 * A focusable dialog blocks the screen and back cancels it; otherwise touches and keys go on
	 * to the activity.
	 */
	protected void onSetXProgressFocusable(Dialog d, boolean bFocusable) {
		Window w = d.getWindow();
		// Both flags are added or cleared together, along with cancelability.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (bFocusable) {
			w.clearFlags(flags);
		} else {
			w.addFlags(flags);
		}
		d.setCancelable(bFocusable);
	}

	public void setContentStatusViewProvider(ContentStatusViewProvider provider) {
		mContentStatusViewProvider = provider;
	}

	public ContentStatusViewProvider getContentStatusViewProvider() {
		// The default provider is built on the first request and kept for later calls.
		if (mContentStatusViewProvider == null) {
			mContentStatusViewProvider = new SimpleActivityContentStatusViewProvider(mActivity);
		}
		return mContentStatusViewProvider;
	}

	public void setNoResultText(String text) {
		getContentStatusViewProvider().setNoResultText(text);
	}

	public void showNoResultView() {
		getContentStatusViewProvider().showNoResultView();
	}

	public void hideNoResultView() {
		getContentStatusViewProvider().hideNoResultView();
	}
}
