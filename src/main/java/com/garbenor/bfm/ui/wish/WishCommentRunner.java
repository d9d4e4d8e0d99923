/*
 * Posts a comment on a wish. It reads the wish id, content and reply uid from event params 0 to 2,
 * filters the content through SensitiveWordsManager and sends all three to /wish/postcomm.
 */
package com.garbenor.bfm.ui.wish;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.SensitiveWordsManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

/**
 * 评论心愿单的内容
 */
public class WishCommentRunner extends XHttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		String wish_id = (String) event.getParamAtIndex(0);
		String content = (String) event.getParamAtIndex(1);
		String reply_uid = (String) event.getParamAtIndex(2);
		// 敏感词汇检测替换
		content = SensitiveWordsManager.getInstance()
				.dealChatSensitiveWords(content);

		RequestParams params = new RequestParams();
		params.add("wish_id", wish_id);
		params.add("content", content);
		params.add("reply_uid", reply_uid);
		JSONObject jo = doPost(event, "/wish/postcomm", params);
		boolean success = jo.getBoolean("ok");
		// Success is set only when the response's "ok" is true; otherwise this runner does not
		// mark the event successful.
		if(success){
			event.setSuccess(true);
		}
	}

}
