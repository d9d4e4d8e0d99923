package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garbenor.bfm.view.AdjustHeightListView;

/**
 * The comment list of a mood's detail: it sits in a ScrollView, so it takes the height of all its
 * rows and leaves scrolling to the ScrollView.
 */
public class CommentListView extends AdjustHeightListView {

	public CommentListView(Context context) {
		super(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
