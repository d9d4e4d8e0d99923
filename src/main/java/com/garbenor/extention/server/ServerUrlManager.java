/*
 * Keeps a registry of URL prefixes per server type and, acting as an HTTP interceptor, prepends
 * the prefix for the current type to request URLs. The current type is cached in memory and
 * persisted in shared preferences, and switchServerType cycles through types in registration
 * order.
 */
package com.garbenor.extention.server;

import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.http.HttpCommonParamsIntercepter;

import java.util.ArrayList;
import java.util.List;

public class ServerUrlManager implements HttpCommonParamsIntercepter{
	
	private final static String SP_ServerType = "server_type";
	private static ServerUrlManager instance = new ServerUrlManager();
	
	public static ServerUrlManager getInstance(){
		return instance;
	}
	
	private String mDefaultUrlPrefix;
	private SparseArray<String> mMapServerTypeToUrlPrefix;
	
	private List<Integer> mServerTypes;
	
	/**
	 * -1 means not yet loaded; getServerType reads the stored value, default 0, on first use.
	 */
	private int mServerType = -1;
	
	public ServerUrlManager addUrlPrefix(int type,String urlPrefix){
		if(mMapServerTypeToUrlPrefix == null){
			mMapServerTypeToUrlPrefix = new SparseArray<String>();
		}
		mMapServerTypeToUrlPrefix.put(type, urlPrefix);
		if(mServerTypes == null){
			mServerTypes = new ArrayList<Integer>();
		}
		// Registering a type twice adds it twice to the cycle order, while the map keeps the last
		// prefix.
		mServerTypes.add(type);
		return this;
	}
	
	public int switchServerType(){
		if(mServerTypes != null){
			// An unknown current type gives indexOf -1, so the cycle starts at the first type;
			// with types [1,2,3] and current 3, the index wraps to 0 and type 1 is chosen. With no
			// registered types, 0 is returned and nothing changes.
			int index = mServerTypes.indexOf(getServerType());
			++index;
			if(index >= mServerTypes.size()){
				index = 0;
			}
			if(index < mServerTypes.size()){
				int type = mServerTypes.get(index);
				setSeverType(type);
				return type;
			}
		}
		return 0;
	}
	
	public ServerUrlManager setDefaultUrlPrefix(String url){
		mDefaultUrlPrefix = url;
		return this;
	}
	
	public void setSeverType(int type){
		mServerType = type;
		SharedPreferenceDefine.setIntValue(SP_ServerType, type);
	}
	
	public int getServerType(){
		if(mServerType == -1){
			mServerType = SharedPreferenceDefine.getIntValue(SP_ServerType, 0);
		}
		return mServerType;
	}
	
	public String getUrlPrefix(int type){
	    if(mMapServerTypeToUrlPrefix != null){
	        String urlPrefix = mMapServerTypeToUrlPrefix.get(type);
	        // A missing or empty prefix for a type falls back to the default prefix, which may
	        // itself be null.
	        if(TextUtils.isEmpty(urlPrefix)){
	            urlPrefix = mDefaultUrlPrefix;
	        }
	        return urlPrefix;
	    }else{
	        return mDefaultUrlPrefix;
	    }
	}

    @Override
    public String onInterceptAddCommonParams(Event event, String url,RequestParams requestParams) {
        String urlPrefix = getUrlPrefix(getServerType());
        // With no usable prefix, the URL passes through unchanged.
        if(!TextUtils.isEmpty(urlPrefix)){
            return urlPrefix + url;
        }
        return url;
    }
}
