package com.garbenor.im.ui;

import com.garbenor.im.XMessage;

/**
 * Makes the XMessage objects of the IM screens and plugins (IMGlobalSetting.msgFactory); an app
 * may set a factory of its own message class.
 */
public class XMessageFactory {

	public XMessage createXMessage(String id,int type){
		return new XMessage(id, type);
	}
}
