/*
 * Chat list view that keeps XChatListView's behaviour but returns a pull-down beyond-height of
 * minus 30 dp, converted to pixels for the current screen.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garbenor.im.ui.XChatListView;
import com.garbenor.utils.SystemUtils;

public class BFMChatListView extends XChatListView{

    public BFMChatListView(Context context){
        super(context);
    }

    public BFMChatListView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected int getPullDownBeyondHeight() {
        return SystemUtils.dipToPixel(getContext(),-30);
    }
}
