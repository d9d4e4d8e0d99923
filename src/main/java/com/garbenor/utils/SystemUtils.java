package com.garbenor.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class SystemUtils {

	private SystemUtils(){
	}

	public static int dipToPixel(Context context,float dip){
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static View inflate(Context context,int layoutId){
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static void launchActivity(Context context,Class<?> cls){
		launchActivity(context, cls, null);
	}

	public static void launchActivity(Context context,Class<?> cls,Bundle extras){
		Intent intent = new Intent(context, cls);
		if(extras != null){
			intent.putExtras(extras);
		}
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity,Class<?> cls,int requestCode){
		launchActivityForResult(activity, cls, null, requestCode);
	}

	public static void launchActivityForResult(Activity activity,Class<?> cls,Bundle extras,int requestCode){
		Intent intent = new Intent(activity, cls);
		if(extras != null){
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts cls with the extra "id".
	 */
	public static void launchIDActivity(Context context,Class<?> cls,String id){
		Bundle b = new Bundle();
		b.putString("id", id);
		launchActivity(context, cls, b);
	}

	/**
	 * Starts cls with the extras "id" and "name".
	 */
	public static void launchIDAndNameActivity(Context context,Class<?> cls,String id,String name){
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", name);
		launchActivity(context, cls, b);
	}

	/**
	 * An intent that brings an existing cls to the top and clears the activities above it.
	 */
	public static Intent createSingleTaskIntent(Context context,Class<?> cls){
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Goes to the home screen, leaving the app's activities as they are.
	 */
	public static void launchHome(Context context){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Destroys the child activity id of the group.
	 */
	@SuppressWarnings("deprecation")
	public static void destroy(ActivityGroup group,String id){
		group.getLocalActivityManager().destroyActivity(id, true);
	}

	/**
	 * True for a non-empty string of digits.
	 */
	public static boolean isNum(String s){
		if(s == null || s.length() == 0){
			return false;
		}
		for(int i = 0;i < s.length();++i){
			if(s.charAt(i) < '0' || s.charAt(i) > '9'){
				return false;
			}
		}
		return true;
	}

	/**
	 * True when s holds an emoji: a character outside the basic plane, or one of the symbol and
	 * dingbat blocks emoji are drawn from.
	 */
	public static boolean hasEmoji(String s){
		if(s == null){
			return false;
		}
		for(int i = 0;i < s.length();++i){
			char c = s.charAt(i);
			if(Character.isSurrogate(c)
					|| (c >= 0x2600 && c <= 0x27BF)
					|| (c >= 0x2B05 && c <= 0x2B55)
					|| c == 0x20E3 || c == 0xFE0F || c == 0x200D){
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the picture file, decoded to at most the screen size. False when it can't be decoded.
	 */
	public static boolean safeSetImageBitmap(ImageView iv,String filePath){
		DisplayMetrics dm = iv.getResources().getDisplayMetrics();
		return safeSetImageBitmap(iv, filePath, dm.widthPixels, dm.heightPixels);
	}

	public static boolean safeSetImageBitmap(ImageView iv,String filePath,int reqWidth,int reqHeight){
		Bitmap bmp = decodeSampledBitmapFromFilePath(filePath, reqWidth, reqHeight);
		if(bmp == null){
			return false;
		}
		iv.setImageBitmap(bmp);
		return true;
	}

	/**
	 * Decodes the file, sampled down so that it is not much larger than reqWidth x reqHeight.
	 * Null when the file is missing, undecodable or too big for memory.
	 */
	public static Bitmap decodeSampledBitmapFromFilePath(String path,int reqWidth,int reqHeight){
		if(path == null || !new File(path).isFile()){
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if(options.outWidth <= 0 || options.outHeight <= 0){
			return null;
		}
		int sample = 1;
		while(options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight){
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try{
			return BitmapFactory.decodeFile(path, options);
		}catch(OutOfMemoryError e){
			return null;
		}
	}

	/**
	 * Writes srcPath scaled down to fit maxWidth x maxHeight as a JPEG to dstPath.
	 */
	public static void compressBitmapFile(String dstPath,String srcPath,int maxWidth,int maxHeight){
		Bitmap bmp = decodeSampledBitmapFromFilePath(srcPath, maxWidth, maxHeight);
		if(bmp == null){
			return;
		}
		float scale = Math.min((float)maxWidth / bmp.getWidth(), (float)maxHeight / bmp.getHeight());
		if(scale < 1){
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int)(bmp.getWidth() * scale)),
					Math.max(1, (int)(bmp.getHeight() * scale)), true);
			if(scaled != bmp){
				bmp.recycle();
				bmp = scaled;
			}
		}
		FileHelper.saveBitmapToFile(dstPath, bmp, 80);
		bmp.recycle();
	}

	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath){
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * The app's cache folder on external storage (the internal one when there is none), without
	 * a trailing separator.
	 */
	public static String getExternalCachePath(Context context){
		File dir = context.getExternalCacheDir();
		if(dir == null){
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The app's files folder on external storage (the internal one when there is none), without
	 * a trailing separator.
	 */
	public static String getExternalPath(Context context){
		File dir = context.getExternalFilesDir(null);
		if(dir == null){
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The application's meta-data value of key, or null.
	 */
	public static String getMetaValue(Context context,String key){
		try{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if(ai.metaData != null && ai.metaData.get(key) != null){
				return String.valueOf(ai.metaData.get(key));
			}
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}

	public static String getPhoneModel(){
		return Build.MODEL;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context){
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	public static String getVersionName(Context context){
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? "" : pi.versionName;
	}

	private static PackageInfo getPackageInfo(Context context){
		try{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return null;
		}
	}

	public static String getTrimText(TextView tv){
		return tv.getText().toString().trim();
	}

	/**
	 * The type argument that the direct subclass of genericSuper (cls or one of its superclasses)
	 * gives to genericSuper.
	 */
	public static Class<?> getSingleGenericClass(Class<?> cls,Class<?> genericSuper){
		Class<?> c = cls;
		while(c != null && c.getSuperclass() != genericSuper){
			c = c.getSuperclass();
		}
		if(c == null){
			return null;
		}
		Type t = c.getGenericSuperclass();
		if(t instanceof ParameterizedType){
			Type arg = ((ParameterizedType)t).getActualTypeArguments()[0];
			if(arg instanceof Class){
				return (Class<?>)arg;
			}
			if(arg instanceof ParameterizedType){
				return (Class<?>)((ParameterizedType)arg).getRawType();
			}
		}
		return null;
	}

	public static void setPaddingLeft(View v,int left){
		v.setPadding(left, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	@SuppressWarnings("deprecation")
	public static void setTextColorResId(TextView tv,int colorResId){
		tv.setTextColor(tv.getResources().getColor(colorResId));
	}

	/**
	 * Keeps line breaks out of the text.
	 */
	public static void filterEnterKey(EditText et){
		addEditTextInputFilter(et, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for(int i = start;i < end;++i){
					char c = source.charAt(i);
					if(c == '\n' || c == '\r'){
						return source.subSequence(start, end).toString().replace("\n", "").replace("\r", "");
					}
				}
				return null;
			}
		});
	}

	public static void addEditTextLengthFilter(EditText et,int maxLength){
		addEditTextInputFilter(et, new InputFilter.LengthFilter(maxLength));
	}

	/**
	 * Adds filter after the filters the EditText already has.
	 */
	public static void addEditTextInputFilter(EditText et,InputFilter filter){
		InputFilter[] old = et.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		et.setFilters(filters);
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifi(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
