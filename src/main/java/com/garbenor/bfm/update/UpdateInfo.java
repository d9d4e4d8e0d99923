/*
 * Holds an update-check result that the constructor fills from a JSON object and exposes through
 * the update protocol, which is Serializable so it can travel in an Intent. is_updata backs
 * isUpdate and is_important backs isMust, while time has no getter.
 */
package com.garbenor.bfm.update;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class UpdateInfo implements UpdateManager.UpdateVersionProtocal{
	
	public UpdateInfo(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}

	private static final long serialVersionUID = 1L;
	
	public boolean is_updata;
	public boolean is_important;
	public String title;
	public String url;
	public String version;
	public String content;
	public String time;

	@Override
	public boolean isUpdate() {
		return is_updata;
	}

	@Override
	public boolean isMust() {
		return is_important;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getUrl() {
		return url;
	}

}
