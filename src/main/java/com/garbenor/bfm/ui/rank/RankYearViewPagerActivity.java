package com.garbenor.bfm.ui.rank;

import android.os.Bundle;

public class RankYearViewPagerActivity extends RankViewPagerActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the pager's child pages show the yearly ranking.
		setChildActivityClass(RankYearActivity.class);
	}
	
}
