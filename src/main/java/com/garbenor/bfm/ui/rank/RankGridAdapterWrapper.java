/*
 * Passes a list adapter and column count unchanged to GridAdapterWrapper and adds nothing.
 */
package com.garbenor.bfm.ui.rank;

import android.widget.ListAdapter;

import com.garbenor.adapter.GridAdapterWrapper;

public class RankGridAdapterWrapper extends GridAdapterWrapper {

	public RankGridAdapterWrapper(ListAdapter wrapped, int columnNum) {
		super(wrapped, columnNum);
	}
	
}
