/*
 * Screen that lets the user pick pictures from the device's external image store and returns them
 * to the caller. onCreate reads the limit, shows a progress dialog and loads the image list on a
 * background thread, then hands the list to the grid adapter on the main thread. Each tap toggles
 * a picture in the adapter's pick map. Both the grid's check marks and the title's complete button
 * read that map, and the button returns the picks in the order they were picked.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to a number of pictures of the device (MediaStore, newest first). The result extra
 * "pics" is an ArrayList of NameObject: id the file path, name the display name, in the order
 * they were picked.
 */
public class ChoosePictureActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_RETURN_PICS = "pics";

	private static final String EXTRA_MAXCOUNT = "maxcount";

	/**
	 * The caller receives the result under EXTRA_RETURN_PICS in onActivityResult, with this
	 * requestCode.
	 */
	public static void launchForResult(Activity activity, int maxCount, int requestCode) {
		Intent intent = new Intent(activity, ChoosePictureActivity.class);
		intent.putExtra(EXTRA_MAXCOUNT, maxCount);
		activity.startActivityForResult(intent, requestCode);
	}

	protected int mMaxCount;

	protected PictureAdapter mAdapter;

	protected TextView mTextViewComplete;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.imfriend_choosepicture;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.picture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, at most one picture can be picked.
		mMaxCount = getIntent().getIntExtra(EXTRA_MAXCOUNT, 1);
		mTextViewComplete = (TextView) addTextButtonInTitleRight(R.string.complete);
		// Runs while mAdapter is still null, so the button shows the plain complete text and is
		// disabled.
		updateCompleteButton();

		GridView gv = (GridView) findViewById(R.id.gvPictures);
		mAdapter = new PictureAdapter();
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(this);

		showXProgressDialog();
		new Thread() {
			@Override
			public void run() {
				// The query runs off the main thread; the adapter and views are touched only in
				// the posted Runnable.
				final List<NameObject> pics = queryPictures();
				XApplication.getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						dismissXProgressDialog();
						mAdapter.replaceAll(pics);
						// The empty hint shows when the query found nothing or failed.
						findViewById(R.id.tvEmpty).setVisibility(pics.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	protected List<NameObject> queryPictures() {
		List<NameObject> pics = new ArrayList<NameObject>();
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME }, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (c != null) {
				while (c.moveToNext()) {
					String path = c.getString(0);
					// Rows without a file path are skipped, since the path serves as the picture's
					// id.
					if (path != null) {
						pics.add(new NameObject(path, c.getString(1)));
					}
				}
			}
		} catch (Exception e) {
			// A failed query is logged, and the pictures read so far are returned.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pics;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NameObject pic = (NameObject) parent.getItemAtPosition(position);
		if (mAdapter.mMapChoosed.containsKey(pic.getId())) {
			mAdapter.mMapChoosed.remove(pic.getId());
		} else if (mAdapter.mMapChoosed.size() >= mMaxCount) {
			mToastManager.show(getString(R.string.toast_choose_pic_max_count, mMaxCount));
			return;
		} else {
			mAdapter.mMapChoosed.put(pic.getId(), pic);
		}
		mAdapter.notifyDataSetChanged();
		updateCompleteButton();
	}

	protected void updateCompleteButton() {
		int count = mAdapter == null ? 0 : mAdapter.mMapChoosed.size();
		mTextViewComplete.setEnabled(count > 0);
		// For example, two of nine picked reads as the complete text followed by (2/9).
		mTextViewComplete.setText(count > 0 ? getString(R.string.complete) + "(" + count + "/" + mMaxCount + ")"
				: getString(R.string.complete));
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Nothing happens when no picture is picked; the button is also disabled then.
		if (mAdapter.mMapChoosed.size() > 0) {
			Intent data = new Intent();
			// The LinkedHashMap's values come in pick order and are copied into a new ArrayList.
			data.putExtra(EXTRA_RETURN_PICS, new ArrayList<NameObject>(mAdapter.mMapChoosed.values()));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	protected class PictureAdapter extends SetBaseAdapter<NameObject> {

		/** Picked pictures by path, in pick order. */
		final Map<String, NameObject> mMapChoosed = new LinkedHashMap<String, NameObject>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imfriend_choosepicture_item, parent, false);
			}
			NameObject pic = (NameObject) getItem(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
			// Thumbnails are loaded square, at a third of the screen width.
			int width = XApplication.getScreenWidth() / 3;
			XApplication.setBitmap(iv, pic.getId(), width, width, 0);
			// The check mark's selected state follows the pick map, so notifyDataSetChanged
			// redraws it.
			convertView.findViewById(R.id.ivCheck).setSelected(mMapChoosed.containsKey(pic.getId()));
			return convertView;
		}
	}
}
