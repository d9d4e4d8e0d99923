package com.garbenor.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Cache of user profiles ("vCards") and names. A profile is an object of the class given to
 * {@link #setLoadVCardInfo(int, Class)}; it is loaded by pushing that event code with the user
 * id and taking the event's return param of that class, and kept in the user's XDB. Views bound
 * with setAvatar / setName are updated when the profile arrives.
 */
public class VCardProvider {

	private static int		sLoadEventCode;
	private static Class<?>	sVCardClass;

	private static VCardProvider sInstance;

	public static void setLoadVCardInfo(int eventCode,Class<?> cls){
		sLoadEventCode = eventCode;
		sVCardClass = cls;
	}

	/** The profile class given to setLoadVCardInfo. */
	public static Class<?> getVCardClass(){
		return sVCardClass;
	}

	public static synchronized VCardProvider getInstance(){
		if(sInstance == null){
			sInstance = new VCardProvider();
		}
		return sInstance;
	}

	private final Map<String, Object>			mMapIdToVCard = new HashMap<String, Object>();
	private final Set<String>					mLoadingIds = new HashSet<String>();
	private final WeakHashMap<ImageView, String>	mMapAvatarViewToId = new WeakHashMap<ImageView, String>();
	private final WeakHashMap<TextView, String>	mMapNameViewToId = new WeakHashMap<TextView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private VCardProvider(){
	}

	/**
	 * The cached profile, or null. With refresh (or when none is cached) a fresh copy is
	 * requested; bound views are updated when it comes.
	 */
	public Object loadVCard(String id,boolean refresh){
		if(id == null){
			return null;
		}
		Object o = getCachedVCard(id);
		if(refresh || o == null){
			requestVCard(id);
		}
		return o;
	}

	public void saveVCard(Object user){
		if(!(user instanceof IDObject)){
			return;
		}
		String id = ((IDObject)user).getId();
		synchronized(this){
			mMapIdToVCard.put(id, user);
		}
		XDB.getInstance().updateOrInsert(user, true);
		if(user instanceof NameObject && !TextUtils.isEmpty(((NameObject)user).getName())){
			XDB.getInstance().updateOrInsert(new CacheName(id, ((NameObject)user).getName()), true);
		}
		notifyViews(id);
	}

	public String getCacheName(String id){
		if(id == null){
			return null;
		}
		Object o = getCachedVCard(id);
		if(o instanceof NameObject && !TextUtils.isEmpty(((NameObject)o).getName())){
			return ((NameObject)o).getName();
		}
		CacheName cn = XDB.getInstance().readById(id, CacheName.class, true);
		return cn == null ? null : cn.getName();
	}

	public void saveName(String id,String name,int activityType){
		CacheName cn = new CacheName(id, name);
		cn.mActivityType = activityType;
		XDB.getInstance().updateOrInsert(cn, true);
		notifyViews(id);
	}

	/** Shows the avatar of the user; a null id only unbinds the view. */
	public void setAvatar(ImageView iv,String id){
		synchronized(mMapAvatarViewToId){
			if(id == null){
				mMapAvatarViewToId.remove(iv);
				XApplication.getImageLoader().cancelDisplayTask(iv);
				return;
			}
			mMapAvatarViewToId.put(iv, id);
		}
		Object o = loadVCard(id, false);
		if(o instanceof PicUrlObject && !TextUtils.isEmpty(((PicUrlObject)o).getPicUrl())){
			XApplication.setBitmap(iv, ((PicUrlObject)o).getPicUrl(), 0);
		}else{
			XApplication.getImageLoader().cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.avatar_user);
		}
	}

	public void setName(TextView tv,String id){
		setName(tv, id, false);
	}

	/** Shows the name of the user; with showIdIfNoName the id stands in until a name is known. */
	public void setName(TextView tv,String id,boolean showIdIfNoName){
		synchronized(mMapNameViewToId){
			mMapNameViewToId.put(tv, id);
		}
		String name = getCacheName(id);
		if(name == null){
			loadVCard(id, false);
			tv.setText(showIdIfNoName ? id : null);
		}else{
			tv.setText(name);
		}
	}

	public AvatarNameManager createAvatarManager(){
		return new AvatarNameManager();
	}

	private synchronized Object getCachedVCard(String id){
		Object o = mMapIdToVCard.get(id);
		if(o == null && sVCardClass != null){
			try{
				o = XDB.getInstance().readById(id, sVCardClass, true);
			}catch(Exception e){
				o = null;
			}
			if(o != null){
				mMapIdToVCard.put(id, o);
			}
		}
		return o;
	}

	private void requestVCard(final String id){
		if(sLoadEventCode == 0){
			return;
		}
		synchronized(this){
			if(!mLoadingIds.add(id)){
				return;
			}
		}
		AndroidEventManager.getInstance().pushEventEx(sLoadEventCode, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				synchronized(VCardProvider.this){
					mLoadingIds.remove(id);
				}
				if(event.isSuccess()){
					Object o = event.findReturnParam(sVCardClass);
					if(o != null){
						saveVCard(o);
					}
				}
			}
		}, id);
	}

	private void notifyViews(final String id){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<ImageView> ivs = new ArrayList<ImageView>();
				synchronized(mMapAvatarViewToId){
					for(Map.Entry<ImageView, String> e : mMapAvatarViewToId.entrySet()){
						if(id.equals(e.getValue())){
							ivs.add(e.getKey());
						}
					}
				}
				Object o = getCachedVCard(id);
				for(ImageView iv : ivs){
					if(o instanceof PicUrlObject && !TextUtils.isEmpty(((PicUrlObject)o).getPicUrl())){
						XApplication.setBitmap(iv, ((PicUrlObject)o).getPicUrl(), 0);
					}
				}
				List<TextView> tvs = new ArrayList<TextView>();
				synchronized(mMapNameViewToId){
					for(Map.Entry<TextView, String> e : mMapNameViewToId.entrySet()){
						if(id.equals(e.getValue())){
							tvs.add(e.getKey());
						}
					}
				}
				String name = getCacheName(id);
				if(name != null){
					for(TextView tv : tvs){
						tv.setText(name);
					}
				}
			}
		});
	}

	/**
	 * Binds avatars and names of users (activity type 1) and of groups and other conversations
	 * (any other type, by the names saved with saveName).
	 */
	public class AvatarNameManager{

		public void setAvatar(ImageView iv,String id,int activityType){
			if(id == null || activityType == 0 || activityType != 1){
				VCardProvider.this.setAvatar(iv, null);
				return;
			}
			VCardProvider.this.setAvatar(iv, id);
		}

		public void setName(TextView tv,String id,String defaultName,int activityType){
			synchronized(mMapNameViewToId){
				mMapNameViewToId.remove(tv);
			}
			if(id == null || activityType == 0){
				tv.setText(defaultName);
				return;
			}
			String name = getCacheName(id);
			if(TextUtils.isEmpty(name)){
				if(activityType == 1){
					VCardProvider.this.setName(tv, id, false);
					if(TextUtils.isEmpty(tv.getText())){
						tv.setText(defaultName);
					}
					return;
				}
				name = defaultName;
			}
			tv.setText(name);
		}
	}
}

/** A name known for an id (user, group or other conversation). */
class CacheName extends NameObject{
	private static final long serialVersionUID = 1L;

	int mActivityType;

	CacheName(String id,String name){
		super(id, name);
	}
}
