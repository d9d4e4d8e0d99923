/*
 * Screen for the ID card picture example opened from the application form; it only sets a back
 * button, a title and a layout.
 */
package com.garbenor.bfm.ui.mall.square;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

public class IDCardPicExampleActivity extends XBaseActivity{
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.apply_for_seller_id_card_pic_title;
		ba.mActivityLayoutId = R.layout.activity_id_card_pic_example;
	}
	
}
