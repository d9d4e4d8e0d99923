/*
 * Plain holder for a cell's row span, column span, index, row height and single flag, all public
 * and set by the constructor.
 */
package com.garbenor.bfm.ui.rank;

public class RowItem {
	public int rowSpan;
	
	public int colSpan;
	
	public int index;
	
	public int rowHeight;
	public boolean isSingle;
	
	public RowItem(int rowSpan, int colSpan, int index, int rowHeight, boolean isSingle) {
		super();
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
		this.index = index;
		this.rowHeight = rowHeight;
		this.isSingle = isSingle;
	}
}
