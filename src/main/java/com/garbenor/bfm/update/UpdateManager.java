/*
 * Coordinates app updates: a version-check event is pushed, its result decides whether to show the
 * update screen or download the APK, and a finished download reopens that screen with the APK
 * marked valid. The single instance is created eagerly, registers the download runner and listens
 * for the app coming to the foreground. mVersionInfo keeps the last check result and mIsAutoCheck
 * records whether the running check was automatic, so checkUpdate must set it before the result
 * reaches onEventRunEnd. Checks start manually, when LoginActivity, NewLoginActivity or
 * RankActivity is created, or on foreground if enabled.
 */
package com.garbenor.bfm.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garbenor.bfm.ui.account.LoginActivity;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.bfm.ui.rank.RankActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpDownloadRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.Serializable;

public class UpdateManager implements EventManager.OnEventListener,ActivityCreateListener{
	
	final static public int HTTP_DownloadApk = EventCode.generateEventCode();
	final static public  int HTTP_CheckVersion = EventCode.generateEventCode();
	
	public interface UpdateVersionProtocal extends Serializable{
		boolean isUpdate(); //是否更新
		boolean isMust(); //是否强制更新
		String getTitle();
		String getVersion();
		String getUrl();
		String getContent();
	}
	
	private static UpdateManager sInstance = new UpdateManager();
	
	public static UpdateManager getInstance(){
		return sInstance;
	}
	
	private AndroidEventManager mEventManager;
	private UpdateManager(){
		mEventManager = AndroidEventManager.getInstance();
		mEventManager.registerEventRunner(HTTP_DownloadApk, new HttpDownloadRunner());
		mEventManager.addEventListener(EventCode.AppForceground, this);
	}
	
	
	private UpdateVersionProtocal mVersionInfo;
	private boolean mIsAutoCheck;
	private boolean mCheckWhenForceground = false;
	private boolean mAutoDownloadWhenWifi = false;
	
	public void setCheckWhenForceground(boolean bCheck){
		mCheckWhenForceground = bCheck;
	}
	
	public boolean checkUpdate(){
		return checkUpdate(false);
	}
	
	/**
	 * Returns false only when a download is already running and version info is known, in which
	 * case the update screen opens at once; otherwise it pushes a new check and returns true.
	 */
	private boolean checkUpdate(boolean bAuto){
		boolean check_update = true;
		mIsAutoCheck = bAuto;
		if(mEventManager.hasEventRunning(HTTP_DownloadApk)){
			if(mVersionInfo == null){
				mEventManager.pushEventEx(HTTP_CheckVersion, this);
			}else{
				startUpdateNotifyActivity(mVersionInfo);
				check_update = false;
			}
		}else{
			mEventManager.pushEventEx(HTTP_CheckVersion, this);
		}
		return check_update;
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof LoginActivity||activity instanceof RankActivity
				||activity instanceof NewLoginActivity){
			checkUpdate();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == HTTP_CheckVersion){
	
			if(event.isSuccess()){
				final UpdateVersionProtocal vp 
					= event.findReturnParam(UpdateVersionProtocal.class);
				mVersionInfo = vp;
				// Automatic checks of optional updates first reuse a matching APK that is already
				// downloaded; forced or manual updates always open the screen.
				if(vp.isUpdate()){
					if(mIsAutoCheck && vp.isMust() == false){
						if(isApkValid(getDownloadPath(vp),vp)){
							startUpdateNotifyActivity(vp);
						}else if(mAutoDownloadWhenWifi){
							if(SystemUtils.isWifi(XApplication.getApplication())){
								mEventManager.pushEventEx(HTTP_DownloadApk, this, vp.getUrl(), getDownloadPath(vp));
							}else{
								startUpdateNotifyActivity(vp);
							}
						}else{
							startUpdateNotifyActivity(vp);
						}
					}else{
						startUpdateNotifyActivity(vp);
					}
				}
			}
		}else if(code == EventCode.AppForceground){
			if(mCheckWhenForceground){
				checkUpdate(true);
			}
		}else if(code == HTTP_DownloadApk){
			if(event.isSuccess()){
				// True tells the update screen that the downloaded APK is ready to install.
				startUpdateNotifyActivity(mVersionInfo,true);
			}
		}
	}
	
	
	
	private void startUpdateNotifyActivity(UpdateVersionProtocal vp){
		startUpdateNotifyActivity(vp,false);
	}
	
	private void startUpdateNotifyActivity(UpdateVersionProtocal vp,boolean bValid){
		Context c = XApplication.getApplication();
		Intent i = new Intent(c,UpdateNotifyActivity.class);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    i.putExtra("data", vp);
	    i.putExtra("apk_valid", bValid);
	    c.startActivity(i);
	}
	
	public String getDownloadPath(UpdateVersionProtocal vp){
		// For version 2.1 this gives the external path plus /updateApk/2.1.apk, so each version
		// gets its own file.
		return SystemUtils.getExternalPath(XApplication.getApplication())
				+File.separator+"updateApk"+File.separator
				+vp.getVersion()+".apk";
	}
	
	/**
	 * Valid only when the archive parses, belongs to this app's package and its versionName equals
	 * the server version; a missing file yields null info and so false, and any exception also
	 * returns false.
	 */
	public static boolean isApkValid(String apkPath,UpdateVersionProtocal vp){
		try {
			PackageManager pm = XApplication.getApplication().getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
			String serverApkVersionName = vp.getVersion();
			if (isOwnPackage(XApplication.getApplication(), pi)) {
				String localApkVersionName = pi.versionName;
				if(localApkVersionName.equals(serverApkVersionName))
					return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static void install(Context context,String filePath){
		File file = new File(filePath);
		// Starts the installer only for an existing archive of this app's own package; otherwise
		// it does nothing.
		if(file.exists() && isOwnPackage(context,
				context.getPackageManager().getPackageArchiveInfo(filePath, 0))){
			Intent intent = new Intent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	        context.startActivity(intent);
		}
	}
	
	private static boolean isOwnPackage(Context context, PackageInfo pi){
		return pi != null && context.getPackageName().equals(pi.packageName);
	}
	
	
	
	
}
