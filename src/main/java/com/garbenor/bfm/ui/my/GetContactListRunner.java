/*
 * Returns contacts on the event, read freshly from the device address book or from the local cache
 * table, chosen by the mode in parameter 0.
 */
package com.garbenor.bfm.ui.my;

import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.List;

public class GetContactListRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		List<CallContact> wholeList = new ArrayList<CallContact>();
		if(type.equals("update")){											//重新读取本地通讯录
			if(BUtils.canReadAddressBook()){									//如果有读取通讯录的权限
				wholeList = BUtils.readLocalContact();							//读取本地通讯录
				// Only the cache is emptied; this runner does not store the fresh list back into
				// it.
				XDB.getInstance().deleteAll("LOCAL_TABLE_CONTACT_CACHE", true);//清空通讯录缓存
			}
		}else if(type.equals("cache")){										//优先使用缓存的通讯录
			wholeList = XDB.getInstance().readAll("LOCAL_TABLE_CONTACT_CACHE", true);//读取所有缓存的通讯录
		    if(wholeList==null||wholeList.size()==0){						//如果缓存列表没数据
				if(BUtils.canReadAddressBook()){								//如果有读取通讯录的权限
					wholeList = BUtils.readLocalContact();						//读取本地通讯录
				}
			}
		}
		// Any other mode, or no read permission, returns an empty list, or null when the cache
		// read itself gave null.
		event.addReturnParam(wholeList);
		event.setSuccess(true);
	}

}
