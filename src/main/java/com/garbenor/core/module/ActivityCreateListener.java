package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/**
 * A manager (XApplication.addManager) told about every BaseActivity when it is created.
 */
public interface ActivityCreateListener {
	public void onActivityCreate(BaseActivity activity);
}
