/*
 * Masks sensitive words in chat text and holds a list of words forbidden in names. The eager
 * singleton listens for the sensitive-word HTTP event; creating a rank, name or profile activity
 * pushes that event, and a successful result stores both lists and builds a starred mask for each
 * chat word. Chat activities register it as a message text plugin, so their text passes through
 * dealChatSensitiveWords. Before the first successful result both lists are null and all text
 * passes unchanged.
 */
package com.garbenor.bfm;

import android.text.TextUtils;

import com.garbenor.bfm.ui.account.FillBaseInfoActivity;
import com.garbenor.bfm.ui.account.FillInfoActivity;
import com.garbenor.bfm.ui.account.RegNameActivity;
import com.garbenor.bfm.ui.rank.RankBaseActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.im.ui.ChatActivity;

import java.util.HashMap;

public class SensitiveWordsManager implements ActivityCreateListener,EventManager.OnEventListener,ChatActivity.MessageTextPlugin{

	private static SensitiveWordsManager instance = new SensitiveWordsManager();
	
	private String[] mNameSensitiveWords;
	private String[] mChatSensitiveWords;
	private HashMap<String, String> mMapSensitiveWordToStars = new HashMap<String, String>();
	
	public static SensitiveWordsManager getInstance() {
		return instance;
	}
	
	private SensitiveWordsManager(){
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_GetSensitiveWords, this);
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof ChatActivity){
			activity.registerPlugin(this);
		}else if(activity instanceof RankBaseActivity
				|| activity instanceof RegNameActivity
				|| activity instanceof FillInfoActivity
				|| activity instanceof FillBaseInfoActivity){
			// Each creation of one of these activities starts a new fetch.
			AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_GetSensitiveWords);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == BFMEventCode.HTTP_GetSensitiveWords && event.isSuccess()){
			// Index 0 carries the name words and index 1 the chat words.
			mNameSensitiveWords = (String[])event.getReturnParamAtIndex(0);
			mChatSensitiveWords = (String[])event.getReturnParamAtIndex(1);
			if(mChatSensitiveWords != null){
				for(String s:mChatSensitiveWords){
					// The mask map only grows: a word missing from a later result keeps its entry,
					// but only the current chat list is applied.
					mMapSensitiveWordToStars.put(s, BUtils.convertStringToStars(s));
				}
			}
		}
	}
	
	public String dealChatSensitiveWords(String strOrg){
		if(TextUtils.isEmpty(strOrg) || mChatSensitiveWords == null || mChatSensitiveWords.length == 0){
			return strOrg;
		}
		String strResult = strOrg;
		for(String str:mChatSensitiveWords){
			// Each word is matched as literal text and every occurrence is replaced. Words run in
			// list order, so a later word sees earlier masks.
			strResult = strResult.replace(str, mMapSensitiveWordToStars.get(str));
		}
		return strResult;
	}
	
	/**
	 * Returns the stored array itself, or null before a successful fetch.
	 */
	public String[] getNameSensitiveWords(){
		return mNameSensitiveWords;
	}

	@Override
	public CharSequence onHandleMessageText(CharSequence cs) {
		return dealChatSensitiveWords(String.valueOf(cs));
	}

}
