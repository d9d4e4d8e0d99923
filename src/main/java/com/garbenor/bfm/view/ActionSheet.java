/*
 * Shows the sheet as a fragment laid over the activity's content instead of in a dialog window.
 * The Builder puts the cancel title, the button titles and the outside-tap flag into the
 * fragment's arguments, and show() adds the fragment. onCreateView then builds one row per title
 * and animates the panel and background in. A tap reports to the listener and then dismisses; the
 * listener hears onDismiss at most once per show. The panel and background animate out, and the
 * fragment is removed after ANIMATION_DURATION.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * A sheet of buttons that slides up from the bottom of the screen, over the activity's content,
 * with a cancel button under them. A tap on a button tells the listener its index (in the order of
 * setOtherButtonTitles) and closes the sheet; with hasTitle(true) the first entry is a heading that
 * can't be tapped.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * onDismiss gets isCancel true for the cancel button, a background tap or a destroyed view. It
	 * gets false after a button tap or a public dismiss().
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String TAG = "actionSheet";
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String STATE_DISMISSED = "dismissed";
	/**
	 * Used by both slide and fade, and as the delay before the fragment is removed, so removal
	 * waits for both animations to end.
	 */
	private static final int ANIMATION_DURATION = 200;

	private ActionSheetListener mListener;
	/**
	 * Starts true so the first show() passes its guard. It stays true from dismissal until the
	 * next show, and it is saved across re-creation.
	 */
	private boolean mDismissed = true;
	/**
	 * dismiss and onDestroyView both call notifyDismiss; this flag keeps onDismiss from firing
	 * twice. show() resets it.
	 */
	private boolean mDismissNotified;
	private boolean mHasTitle;
	private View mView;
	private View mBg;
	private View mPanel;
	private LinearLayout mButtons;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public ActionSheet() {
	}

	public void show(FragmentManager manager, String tag) {
		// Calling show() again while the sheet is up is ignored, so the same fragment is never
		// added twice.
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		mDismissNotified = false;
		manager.beginTransaction().add(android.R.id.content, this, tag).commit();
	}

	/**
	 * Makes the first of the other buttons a heading: it can't be tapped and the indexes of the
	 * rest stay as given.
	 */
	public void hasTitle(boolean hasTitle) {
		mHasTitle = hasTitle;
		// mButtons is null before onCreateView and after onDestroyView. In that case the flag
		// waits for the styleButtons call made in onCreateView.
		if (mButtons != null) {
			styleButtons();
		}
	}

	public boolean isDismissed() {
		return mDismissed;
	}

	public void dismiss() {
		dismiss(false);
	}

	private void dismiss(boolean isCancel) {
		// A second dismiss, for example a tap during the exit animation, does nothing.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// The listener hears about the dismissal before the exit animation starts, not after
		// removal.
		notifyDismiss(isCancel);
		// With no view (never built or already destroyed), there is nothing to animate, so the
		// fragment is removed at once.
		if (mView != null) {
			mPanel.startAnimation(slide(false));
			mBg.startAnimation(fade(false));
			// Removing the fragment right away would cut off the slide and fade, so removal is
			// delayed by the animation length.
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					remove();
				}
			}, ANIMATION_DURATION);
		} else {
			remove();
		}
	}

	private void remove() {
		FragmentManager fm = getFragmentManager();
		// The delayed removal can run after the fragment has already gone. commitAllowingStateLoss
		// lets it run even after the activity has saved its state.
		if (fm != null && isAdded()) {
			fm.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	private void notifyDismiss(boolean isCancel) {
		if (!mDismissNotified) {
			mDismissNotified = true;
			ActionSheetListener listener = getListener();
			if (listener != null) {
				listener.onDismiss(this, isCancel);
			}
		}
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/** The listener given, or the activity when it listens itself (after a re-creation). */
	private ActionSheetListener getListener() {
		// mListener is not kept in the arguments, so it is lost on re-creation. The host activity
		// is used instead if it implements the interface.
		if (mListener == null && getActivity() instanceof ActionSheetListener) {
			return (ActionSheetListener) getActivity();
		}
		return mListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Missing state counts as dismissed.
			mDismissed = savedInstanceState.getBoolean(STATE_DISMISSED, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_DISMISSED, mDismissed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.appview_action_sheet, container, false);
		mBg = mView.findViewById(R.id.appview_action_sheet_bg);
		mPanel = mView.findViewById(R.id.appview_action_sheet_panel);
		mButtons = (LinearLayout) mView.findViewById(R.id.appview_action_sheet_buttons);
		TextView cancel = (TextView) mView.findViewById(R.id.appview_action_sheet_cancel);

		Bundle args = getArguments();
		// With no titles only the cancel button is shown.
		String[] titles = args == null ? null : args.getStringArray(ARG_OTHER_TITLES);
		if (titles != null) {
			float density = getResources().getDisplayMetrics().density;
			for (int i = 0; i < titles.length; i++) {
				// A divider goes before every button but the first, so n titles give n-1 dividers.
				// Its height is density/2 with a floor of one pixel: density 1.5 gives 0, raised
				// to 1; density 4 gives 2.
				if (i > 0) {
					View divider = new View(getActivity());
					divider.setBackgroundColor(getResources().getColor(R.color.appview_action_sheet_divider));
					mButtons.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							Math.max(1, (int) (density / 2))));
				}
				TextView button = new TextView(getActivity());
				button.setText(titles[i]);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundColor(0xFFFFFFFF);
				// The tag is the title's index, which onClick reads back. Dividers carry no tag.
				button.setTag(i);
				button.setOnClickListener(this);
				mButtons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (48 * density)));
			}
		}
		cancel.setText(args == null ? null : args.getString(ARG_CANCEL_TITLE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(true);
			}
		});
		mBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read from the arguments on each tap. If the builder never set it, it
				// is false and a tap outside does nothing.
				if (getArguments() != null && getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
					dismiss(true);
				}
			}
		});
		styleButtons();
		// The panel slides up from one panel height below its place while the background fades in.
		mPanel.startAnimation(slide(true));
		mBg.startAnimation(fade(true));
		return mView;
	}

	private void styleButtons() {
		int index = 0;
		// Only TextViews are counted, so dividers are skipped and index matches the title
		// position. Three titles give the children button, divider, button, divider, button with
		// indexes 0, 1 and 2.
		for (int i = 0; i < mButtons.getChildCount(); i++) {
			View child = mButtons.getChildAt(i);
			if (!(child instanceof TextView)) {
				continue;
			}
			TextView button = (TextView) child;
			boolean isTitle = mHasTitle && index == 0;
			// The heading is both disabled and not clickable, with its own colour and 13sp text
			// instead of 17sp.
			button.setClickable(!isTitle);
			button.setEnabled(!isTitle);
			button.setTextColor(getResources().getColor(
					isTitle ? R.color.appview_action_sheet_title : R.color.appview_action_sheet_button));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTitle ? 13 : 17);
			index++;
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Taps that arrive after dismissal, during the exit animation, are dropped.
		if (mDismissed || !(tag instanceof Integer)) {
			return;
		}
		int index = (Integer) tag;
		if (mHasTitle && index == 0) {
			return;
		}
		ActionSheetListener listener = getListener();
		if (listener != null) {
			listener.onOtherButtonClick(this, index);
		}
		// The listener gets onOtherButtonClick first, then onDismiss with isCancel false.
		dismiss(false);
	}

	@Override
	public void onDestroyView() {
		// a sheet that goes with its activity is dismissed too
		mDismissed = true;
		// This fires only if no dismiss has already notified, so a normal dismiss followed by
		// removal does not report twice.
		notifyDismiss(true);
		// With mView null, a later dismiss removes the fragment without animating.
		mView = null;
		mButtons = null;
		super.onDestroyView();
	}

	private static Animation slide(boolean in) {
		Animation a = in
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		a.setDuration(ANIMATION_DURATION);
		// fillAfter keeps the panel below the screen after sliding out, so it does not jump back
		// before the delayed removal.
		a.setFillAfter(true);
		return a;
	}

	private static Animation fade(boolean in) {
		Animation a = in ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
		a.setDuration(ANIMATION_DURATION);
		a.setFillAfter(true);
		return a;
	}

	/**
	 * The cancel title, the button titles and the outside flag go into the arguments so they
	 * survive re-creation. The listener is set directly on the fragment.
	 */
	public static class Builder {

		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(int strId) {
			return setCancelButtonTitle(mContext.getString(strId));
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Each call builds a new ActionSheet added under the same tag.
		 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}
