package com.garbenor.bfm.ui.friendcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.activity.PublishMoodActivity;
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.bfm.ui.friendcircle.model.FCShareData;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleComment;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.bfm.ui.friendcircle.seek.topic.XYChoosePictureActivity;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.ActionSheetDialog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FCUtils {

	private static FCUtils mInstance = new FCUtils();

	public static FCUtils getInstance() {
		return mInstance;
	}

	/**
	 * 举报
	 * 
	 * @param activity
	 * @param fcShareId
	 *            动态id
	 */
	public void inform(final Activity activity, final String fcShareId) {
		new ActionSheetDialog(activity)
				.setTitleText(activity.getString(R.string.report))
				.addItems(activity.getString(R.string.report_sex),
						activity.getString(R.string.report_ad),
						activity.getString(R.string.report_info),
						activity.getString(R.string.report_info_other))
				.setOnItemClickListener(
						new ActionSheetDialog.OnItemClickListener() {

							@Override
							public void onItemClick(ActionSheetDialog dialog,
									View v) {
								int index = (Integer) v.getTag();
								AndroidEventManager.getInstance().pushEvent(
										BFMEventCode.HTTP_Report,
										String.valueOf(index + 1), "3",
										fcShareId);
							}
						}).show();
	}

	/***
	 * 将联系人列表的内容显示为一个字符串
	 */
	public String contactsToString(List<Contacts> contacts) {
		StringBuffer sb = null;
		if (contacts != null && contacts.size() > 0) {
			sb = new StringBuffer();
			for (int i = 0; i < contacts.size(); i++) {
				sb.append(contacts.get(i).getName());
				if (i != contacts.size() - 1) {
					sb.append("、");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/***
	 * 触摸点是否在view内
	 */
	public boolean isTouchInView(View v, MotionEvent ev) {
		Rect r = new Rect();
		int[] location = new int[2];
		v.getGlobalVisibleRect(r);
		v.getLocationOnScreen(location);
		r.offsetTo(location[0], location[1]);
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		return r.contains(x, y);
	}

	public boolean isSameDay(long time, long another) {
		long time_d = time / 60 / 60 / 24;
		long another_d = another / 60 / 60 / 24;
		return time_d == another_d;
	}

	/**
	 * 添加一个朋友圈未读消息
	 */
	public static void addFriendCircleUnreadNotice() {
		int count = XApplication.getApplication()
				.getSharedPreferences("default",Context.MODE_PRIVATE)
				.getInt("fcUnreadNotice", 0);
		XApplication
				.getApplication()
				.getSharedPreferences("default",Context.MODE_PRIVATE)
				.edit()
				.putInt("fcUnreadNotice", count + 1)
				.commit();
	}

	/**
	 * 返回朋友圈未读消息数量
	 */
	public static int getFriendCircleUnreadNotice() {
		int count = XApplication.getApplication()
				.getSharedPreferences("default", Context.MODE_PRIVATE)
				.getInt("fcUnreadNotice", 0);
		return count;
	}

	/**
	 * 重置朋友圈消息数为0
	 */
	public static void resetFriendCircleUnreadNotice() {
		XApplication.getApplication()
				.getSharedPreferences("default",Context.MODE_PRIVATE).edit().putInt("fcUnreadNotice",0).commit();
	}

	public static void shareToFriendCircle(Context context, FCShareInfo info) {
		Intent intent = new Intent(context, PublishMoodActivity.class);
		intent.putExtras(PublishMoodActivity.getBundle(info));
		context.startActivity(intent);
	}

	public static void openShareDetail(XBaseActivity activity,
			FCShareInfo shareInfo) {
		if (shareInfo.type.equals("5")) {
			Advertisment ad = new Advertisment(shareInfo.id);
			ad.link = shareInfo.extention.substring(0,
					shareInfo.extention.indexOf("uid="));
			ad.link += ("uid=" + BUtils.getLocalUser().getId());
			ad.pic = shareInfo.imgUrl;
			activity.pushEventNoProgress(
					BFMEventCode.HTTP_ClickAdvertisement, ad.getId(), ad);
		} else {
			SystemUtils.launchIDActivity(activity,
					FCShareInfo.getJumpActivityClass(shareInfo.type),
					shareInfo.id);
		}
	}

	/**
	 * 显示删除评论对话框
	 */
	public void showDialogForComment(Context context,
			final FriendCircleRecord record, final FriendCircleComment comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);

		adapter.addItem(new MenuItemAdapter.MenuItem(0,
				R.string.friendcircle_item_delete));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.cancel));

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					AndroidEventManager.getInstance().pushEvent(
							BFMEventCode.HTTP_FC_DeleteComment, record.getId(),
							comment.getId());
				}
			}
		});

		builder.create().show();
	}

	/**
	 * 选择图片
	 */
	public void choosePhoto(final XBaseActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		MenuItemAdapter adapter = new MenuItemAdapter(activity);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photograph));
		adapter.addItem(new MenuItemAdapter.MenuItem(2,
				R.string.choose_from_albums));
		adapter.addItem(new MenuItemAdapter.MenuItem(3, R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					activity.launchCameraPhoto(true);
				} else if (which == 1) {
					SystemUtils.launchActivityForResult(activity,
							XYChoosePictureActivity.class,
							XYChoosePictureActivity.getBundle(1), Constant.RequestCode_LaunchChooseMyPhoto);
				}
			}
		});

		builder.create().show();
	}

	/**
	 * 解析心意分享信息
	 */
	public static FCShareData parseShareData(JSONObject jsonObj) {
		JSONObject jo = null;
		FCShareData data = null;
		try {
			jo = jsonObj.getJSONObject("data");
			data = new FCShareData();
			if (jo.has("id"))
				data.setId(jo.getString("id"));
			if (jo.has("text"))
				data.setText(jo.getString("text"));
			if (jo.has("url"))
				data.setUrl(jo.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getTimeShow(long time, boolean bOnline) {
		String timeShow = null;
		Context context = XApplication.getApplication();
		if (time == 0 || time == -1) {
			if (bOnline)
				timeShow = context.getString(R.string.current_online);
			else
				timeShow = "1"+context.getString(R.string.minute) + context.getString(R.string.qian);
		} else {
			long second = System.currentTimeMillis() / 1000 - time;// 得出秒数
			if (second <= 0)
				if (bOnline)
					timeShow = context.getString(R.string.current_online);
				else
					timeShow = "1"+context.getString(R.string.minute)  + context.getString(R.string.qian);
			else {
				long minute = second / 60;
				if (minute == 0)
					timeShow = "1" + context.getString(R.string.minute)
							+ context.getString(R.string.qian);
				else if (minute < 60)
					timeShow = minute + context.getString(R.string.minute) + context.getString(R.string.qian);
				else {
					long hour = second / 60 / 60;
					if (hour < 24)
						timeShow = hour + context.getString(R.string.hour) + context.getString(R.string.qian);
					else {
						long day = second / 60 / 60 / 24;
						if (day == 1)
							timeShow = context.getString(R.string.yesterday);
						else
							timeShow = (day + 1) + context.getString(R.string.day) + context.getString(R.string.qian);
					}
				}
			}
		}
		return timeShow;
	}
	
	/***
	 * 手动测量View,使onMeasure方法再次被调用,必须要在ui线程中调用
	 * 按测量结果显示,达到warp_contents的效果
	 */
	public static void forceMeasure(View view){
		  int w = View.MeasureSpec.makeMeasureSpec(0, 
		                    View.MeasureSpec.UNSPECIFIED);
		  int h = View.MeasureSpec.makeMeasureSpec(0, 
		                    View.MeasureSpec.UNSPECIFIED);
		  view.measure(w, h);
	}
	
	/*
	 * 心意详情的时间显示格式
	 * 一小时之内                XX分钟前
	 * 昨天(并不是24小时内哦)     昨天 时:分
	 * 一天以前                M月d日 时:fen
	 */
	public static String getMoodTimeShow(long timestamp) {
		TimeZone tz = TimeZone.getTimeZone("GMT+08");
		Calendar c = Calendar.getInstance();
		Calendar d = Calendar.getInstance();
		c.setTimeZone(tz);
		d.setTimeZone(tz);
		d.setTimeInMillis(Long.valueOf(timestamp) * 1000);
		// 带有时分的日期
		Date date = new Date(Long.valueOf(timestamp) * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		String dates = simpleDateFormat.format(date);
		// 判断年月日以及几分钟以前
		long detaTime = c.getTimeInMillis() / 1000 - timestamp;
		if (detaTime < 60 * 60) {
			long detaMinut = detaTime / 60;
			if (detaMinut == 0) {
				dates = "1分钟前";
			} else {
				dates = detaMinut + "分钟前";
			}
		} else {
			if (c.get(Calendar.YEAR) != d.get(Calendar.YEAR)
					|| c.get(Calendar.MONTH) != d.get(Calendar.MONTH)
					|| c.get(Calendar.DAY_OF_MONTH) != d
							.get(Calendar.DAY_OF_MONTH)) {
				c.add(Calendar.DAY_OF_MONTH, -1);
				// 昨天
				if (c.get(Calendar.YEAR) == d.get(Calendar.YEAR)
						&& c.get(Calendar.MONTH) == d.get(Calendar.MONTH)
						&& c.get(Calendar.DAY_OF_MONTH) == d
								.get(Calendar.DAY_OF_MONTH)) {
					dates = "昨天 " + dates;
				} else {
					dates = (d.get(Calendar.MONTH) + 1) + "月"
							+ d.get(Calendar.DAY_OF_MONTH) + "日 " + dates;
				}
			}
		}
		return dates;
	}
	
	/**
	 * 	保存图片到相册
	 */
	public static void savePicToPhone(Bitmap bmp,Context context){
		try {
			if (bmp != null) {
				File file;
				if (XApplication.checkExternalStorageAvailable()) {
					file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				} else {
					file = new File(context.getFilesDir(), "Pictures");
				}
				String picName = System.currentTimeMillis() + ".jpg";
				File savedPic = new File(file, picName);
				FileHelper.saveBitmapToFile(savedPic.getAbsolutePath(), bmp,100);
				MediaStore.Images.Media.insertImage(context.getContentResolver(), savedPic.getAbsolutePath(), picName, picName);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
				ToastManager.getInstance(context).show(R.string.friendcircle_save_success);
			}
		} catch (FileNotFoundException e) {
			ToastManager.getInstance(context).show(R.string.friendcircle_save_error);
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算图片显示的大小,按照正方向显示.
	 * 参数：父容器的长度(px),图片的数量,图片四周的间隔(px)(图片是等间隔的显示)
	 */
	public static int calculateImageViewSize(int parentWidth,int picNum,int imgMargin){
		return (parentWidth - picNum * 2 * imgMargin) / picNum;
	}
	
}
