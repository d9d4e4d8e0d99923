/*
 * Tracks which events this activity pushed so that, when one ends, it can dismiss the progress
 * dialog, toast a failure and call the handlers registered for that code. Handlers registered with
 * the Ex variant run for every ending event of their code, whoever pushed it. pushEventInternal
 * and onEventRunEnd share the pushing fields, so an event that ends inside the push call still
 * counts as this activity's own. The photo methods chain through onActivityResult: camera or album
 * first, then optionally the system crop, then onPictureChoosed with a local path.
 */
package com.garbenor.core;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.core.http.XHttpException;

/**
 * The activity base the screens extend: events pushed with a progress dialog, default failure
 * toasts, per-code event handlers, dialogs, photo picking and keyboard hiding.
 */
public class XBaseActivity extends BaseActivity {

	/**
	 * Called with the ended event and the activity that handled it; onEventRunEnd decides which
	 * handlers run.
	 */
	public static interface ActivityEventHandler {
		public void onHandleEventEnd(Event event, XBaseActivity activity);
	}

	/**
	 * onActivityResult uses these request codes to tell which launch returned, so subclasses that
	 * call startActivityForResult need codes that differ from these three.
	 */
	private static final int RequestCode_Camera = 15000;
	private static final int RequestCode_Crop = 15001;
	private static final int RequestCode_Gallery = 15003;

	/**
	 * choosePhoto reads this when the user picks a source, so it can be set any time before then.
	 * mIsCropPhotoSquare makes onSetCropExtra ask for a 1:1 crop of 640 by 640.
	 */
	protected boolean mIsChoosePhotoCrop;
	protected boolean mIsCropPhotoSquare;

	/** Events pushed by this activity, with whether they show the progress dialog. */
	private final Map<Event, Boolean> mPushedEvents = new IdentityHashMap<Event, Boolean>();
	/**
	 * These are set only while mEventManager.pushEvent runs, so that onEventRunEnd can recognise
	 * an event that ends before the push returns.
	 */
	private int mPushingCode;
	private boolean mIsPushing;
	private boolean mPushingProgress;
	/**
	 * Holds the event that ended inside the push. pushEventInternal compares the returned event
	 * with it and then does not add it to mPushedEvents, where it would stay, because its end has
	 * already been handled.
	 */
	private Event mEventEndedInPush;

	/**
	 * Handler lists per event code: mEventHandlers run only for events this activity pushed, and
	 * mEventHandlersEx run for any event of the code.
	 */
	private final Map<Integer, List<ActivityEventHandler>> mEventHandlers = new HashMap<Integer, List<ActivityEventHandler>>();
	private final Map<Integer, List<ActivityEventHandler>> mEventHandlersEx = new HashMap<Integer, List<ActivityEventHandler>>();

	private final List<EditText> mHideIMMEditTexts = new ArrayList<EditText>();

	/**
	 * These are kept from a launch until its onActivityResult: the file the camera writes to, and
	 * whether each source's picture goes on to the crop.
	 */
	private String mCameraFilePath;
	private boolean mCameraCrop;
	private boolean mGalleryCrop;

	/**
	 * The handler gets the end of this activity's own events with the code.
	 */
	public void registerActivityEventHandler(int code, ActivityEventHandler handler) {
		addHandler(mEventHandlers, code, handler);
		addAndManageEventListener(code);
	}

	/**
	 * The handler gets the end of every event with the code, whoever pushed it.
	 */
	public void registerActivityEventHandlerEx(int code, ActivityEventHandler handler) {
		addHandler(mEventHandlersEx, code, handler);
		addAndManageEventListener(code);
	}

	/**
	 * Creates the list the first time a code is used; a handler added twice is called twice.
	 */
	private static void addHandler(Map<Integer, List<ActivityEventHandler>> map, int code,
			ActivityEventHandler handler) {
		List<ActivityEventHandler> list = map.get(code);
		if (list == null) {
			list = new ArrayList<ActivityEventHandler>();
			map.put(code, list);
		}
		list.add(handler);
	}

	public Event pushEvent(int code, Object... params) {
		return pushEventInternal(true, code, params);
	}

	public Event pushEventNoProgress(int code, Object... params) {
		return pushEventInternal(false, code, params);
	}

	/**
	 * Example of an event that ends synchronously: onEventRunEnd runs inside
	 * mEventManager.pushEvent, sees mIsPushing with a matching code, dismisses the dialog and sets
	 * mEventEndedInPush, so the returned event is not stored. An event that ends later is found in
	 * mPushedEvents instead.
	 */
	private Event pushEventInternal(boolean bProgress, int code, Object... params) {
		addAndManageEventListener(code);
		if (bProgress) {
			// The dialog is shown before the push so that a synchronous end can dismiss it.
			showXProgressDialog();
		}
		// an event without a runner may end before pushEvent returns
		mIsPushing = true;
		mPushingCode = code;
		mPushingProgress = bProgress;
		mEventEndedInPush = null;
		Event e;
		try {
			e = mEventManager.pushEvent(code, params);
		} finally {
			// Cleared in finally so that a push which throws does not leave later events of the
			// code treated as being pushed.
			mIsPushing = false;
		}
		if (e != null && e != mEventEndedInPush) {
			mPushedEvents.put(e, bProgress);
		}
		mEventEndedInPush = null;
		return e;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		boolean bOwn;
		boolean bProgress;
		if (mPushedEvents.containsKey(event)) {
			bOwn = true;
			bProgress = mPushedEvents.remove(event);
		} else if (mIsPushing && mPushingCode == event.getEventCode()) {
			bOwn = true;
			bProgress = mPushingProgress;
			mEventEndedInPush = event;
		} else {
			bOwn = false;
			bProgress = false;
		}
		if (bOwn) {
			if (bProgress) {
				dismissXProgressDialog();
			}
			if (!event.isSuccess()) {
				onHandleEventFail(event);
			}
			callHandlers(mEventHandlers.get(event.getEventCode()), event);
		}
		callHandlers(mEventHandlersEx.get(event.getEventCode()), event);
	}

	private void callHandlers(List<ActivityEventHandler> handlers, Event event) {
		if (handlers != null) {
			// Loops over a copy so that a handler may register another handler for the same code
			// without breaking the loop.
			for (ActivityEventHandler h : new ArrayList<ActivityEventHandler>(handlers)) {
				h.onHandleEventEnd(event, this);
			}
		}
	}

	/**
	 * Picks the reaction by the failure's type. For any other failure the event's fail message is
	 * toasted, and nothing is shown when that message is empty. Override this to change the
	 * default reactions.
	 */
	protected void onHandleEventFail(Event event) {
		Exception e = event.getFailException();
		if (e instanceof XHttpException) {
			onHandleXHttpException(event, (XHttpException) e);
		} else if (e instanceof StringIdException) {
			onHandleOtherStringId(event, (StringIdException) e);
		} else {
			String msg = event.getFailMessage();
			if (!TextUtils.isEmpty(msg)) {
				mToastManager.show(msg);
			}
		}
	}

	/**
	 * Falls back from the event's fail message to the exception's message and then to the generic
	 * request-failure string, so a toast is always shown.
	 */
	protected void onHandleXHttpException(Event event, XHttpException e) {
		String msg = event.getFailMessage();
		if (TextUtils.isEmpty(msg)) {
			msg = e.getMessage();
		}
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.xbase_request_fail);
		}
		mToastManager.show(msg);
	}

	protected void onHandleOtherStringId(Event event, StringIdException e) {
		mToastManager.show(e.getStringId());
	}

	/**
	 * These methods, and the dialog methods below, only pass the call on to mBaseScreen.
	 */
	public void showXProgressDialog() {
		mBaseScreen.showXProgressDialog();
	}

	public void dismissXProgressDialog() {
		mBaseScreen.dismissXProgressDialog();
	}

	public boolean isXProgressDialogShowing() {
		return mBaseScreen.isXProgressDialogShowing();
	}

	public void setIsXProgressFocusable(boolean bFocusable) {
		mBaseScreen.setIsXProgressFocusable(bFocusable);
	}

	/**
	 * For an activity embedded in a parent activity, dialogs are built on the parent's context.
	 */
	public Context getDialogContext() {
		return getParent() == null ? this : getParent();
	}

	public Dialog showYesNoDialog(int msgId, DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(msgId, listener);
	}

	public Dialog showYesNoDialog(int okId, int msgId, DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(okId, msgId, listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, int msgId,
			DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(okId, cancelId, msgId, listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, String msg,
			DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(okId, cancelId, msg, listener);
	}

	public Dialog showYesNoDialog(int okId, int cancelId, int msgId, int titleId,
			DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(okId, cancelId, msgId, titleId, listener);
	}

	public Dialog showYesNoDialog(String ok, String cancel, String msg, int iconId, String title,
			DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(ok, cancel, msg, iconId, title, listener);
	}

	/**
	 * A touch outside every registered EditText hides the soft keyboard.
	 */
	public void registerEditTextForClickOutSideHideIMM(EditText et) {
		if (!mHideIMMEditTexts.contains(et)) {
			mHideIMMEditTexts.add(et);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on a press, and only while the focused view is one of the registered fields. A
		// press inside the on-screen rectangle of any visible registered field keeps the keyboard
		// open; any other press hides it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mHideIMMEditTexts.size() > 0) {
			View focus = getCurrentFocus();
			if (focus != null && mHideIMMEditTexts.contains(focus)) {
				boolean bInside = false;
				Rect r = new Rect();
				for (EditText et : mHideIMMEditTexts) {
					if (et.getVisibility() == View.VISIBLE && et.getGlobalVisibleRect(r)
							&& r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						bInside = true;
						break;
					}
				}
				if (!bInside) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}
				}
			}
		}
		// The touch is always passed on, so hiding the keyboard does not swallow it.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Asks for the camera or the album.
	 */
	public void choosePhoto() {
		String[] items = new String[] { getString(R.string.xbase_camera), getString(R.string.xbase_album) };
		new AlertDialog.Builder(getDialogContext())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the camera and index 1 the album, matching the order of the
						// items above.
						if (which == 0) {
							launchCameraPhoto(mIsChoosePhotoCrop);
						} else if (which == 1) {
							launchPictureChoose(mIsChoosePhotoCrop);
						}
					}
				}).setNegativeButton(R.string.xbase_cancel, null).show();
	}

	public void launchCameraPhoto(boolean bCrop) {
		// Each shot gets a new timestamped file name. The camera writes the picture there, so the
		// path is kept for onActivityResult.
		File file = new File(FilePaths.getCameraTempFolderPath() + System.currentTimeMillis() + ".jpg");
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		mCameraFilePath = file.getAbsolutePath();
		mCameraCrop = bCrop;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, RequestCode_Camera);
	}

	public void launchPictureChoose(boolean bCrop) {
		mGalleryCrop = bCrop;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, RequestCode_Gallery);
	}

	/**
	 * Starts the system crop of the picture; the result is written to
	 * FilePaths.getPictureChooseFilePath().
	 */
	protected void launchCrop(String filePath) {
		// Any earlier output is deleted so that the crop writes a fresh file at the fixed path
		// that onActivityResult hands on.
		File out = new File(FilePaths.getPictureChooseFilePath());
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		if (out.exists()) {
			out.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
		onSetCropExtra(intent);
		startActivityForResult(intent, RequestCode_Crop);
	}

	/**
	 * Override this to change the crop. return-data false means the result comes only through the
	 * output file, not through the intent.
	 */
	protected void onSetCropExtra(Intent intent) {
		intent.putExtra("crop", "true");
		if (mIsCropPhotoSquare) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePaths.getPictureChooseFilePath())));
	}

	/**
	 * The local file of the taken, chosen or cropped picture.
	 */
	protected void onPictureChoosed(String filePath, String displayName) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed launch ends here, with no callback.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == RequestCode_Camera) {
			if (mCameraFilePath != null) {
				if (mCameraCrop) {
					launchCrop(mCameraFilePath);
				} else {
					onPictureChoosed(mCameraFilePath, new File(mCameraFilePath).getName());
				}
			}
		} else if (requestCode == RequestCode_Crop) {
			// A crop result is always the fixed output path, with no display name.
			onPictureChoosed(FilePaths.getPictureChooseFilePath(), null);
		} else if (requestCode == RequestCode_Gallery) {
			// Nothing is reported unless queryPicture returns a path.
			if (data != null && data.getData() != null) {
				String[] pathAndName = queryPicture(data.getData());
				if (pathAndName[0] != null) {
					if (mGalleryCrop) {
						launchCrop(pathAndName[0]);
					} else {
						onPictureChoosed(pathAndName[0], pathAndName[1]);
					}
				}
			}
		}
	}

	/**
	 * Returns the path and display name, either of which may be null. A file URI gives them
	 * directly, any other URI is looked up in the media store, and a failed query leaves both
	 * null.
	 */
	private String[] queryPicture(Uri uri) {
		String[] ret = new String[2];
		if ("file".equals(uri.getScheme())) {
			ret[0] = uri.getPath();
			ret[1] = uri.getLastPathSegment();
			return ret;
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(uri, new String[] {
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME }, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret[0] = c.getString(0);
				ret[1] = c.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
}
