/*
 * Shows the photos of one friend-circle record full-screen in a swipeable pager, starting at the
 * page given in the intent and keeping a "current / total" indicator in step as the user swipes.
 * Each page is a zoomable PhotoView filled from that photo's getPic() value. A long press on the
 * visible page opens a menu that saves the cached image to the phone or reports the record. Every
 * touch is also fed to a gesture detector, so a confirmed single tap closes the screen. Callers
 * build the extras with getBundle, and onCreate reads them before any view is built.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.SimpleOnGestureListenerImpl;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class LookPicActivity extends XBaseActivity implements ViewPager.OnPageChangeListener,
		View.OnLongClickListener, GestureDetector.OnDoubleTapListener {

	public static final String Key_Pos = "key_pos";
	public static final String Key_Record = "key_record";
	private ViewPager vp;
	private int pos;
	private FriendCircleRecord record;
	private TextView tvPos;
	private PicAdapter picAdapter;
	private Dialog longPressDialog;
	private GestureDetector gestureDetector;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.activity_lookpic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getParamsForActivity();
		initViews();
		longPressDialog = createLongPressDialog();
		gestureDetector = new GestureDetector(this, new SimpleOnGestureListenerImpl());
		gestureDetector.setOnDoubleTapListener(this);
	}

	private void getParamsForActivity() {
		// A missing position falls back to the first page.
		pos = getIntent().getIntExtra(Key_Pos, 0);
		record = (FriendCircleRecord) getIntent().getSerializableExtra(Key_Record);
		// The record is required because the page count, the indicator and both menu actions all
		// read it.
		if (record == null)
			throw new IllegalArgumentException("record是必传参数，可以参考getBundle()");
	}

	private void initViews() {
		vp = (ViewPager) findViewById(R.id.vp);
		tvPos = (TextView) findViewById(R.id.tvPos);
		picAdapter = new PicAdapter();
		// The page count is set before setAdapter so the pager sees the right number of pages when
		// it first lays out.
		picAdapter.setPageCount(record.getPhotos().size());
		vp.setAdapter(picAdapter);
		vp.setCurrentItem(pos);
		vp.setOnPageChangeListener(this);
		// The indicator is 1-based: pos 2 with 5 photos passes 3 and 5 to the look_pic_indicator
		// format.
		tvPos.setText(getString(R.string.look_pic_indicator, pos + 1, record.getPhotos().size()));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		tvPos.setText(getString(R.string.look_pic_indicator, position + 1, record.getPhotos().size()));
	}

	private class PicAdapter extends CommonPagerAdapter {

		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			View v = convertView;
			// A view is built only when none is offered for reuse, so the long-click listener
			// attached here stays on recycled pages too.
			if (v == null) {
				PhotoView pv = new PhotoView(LookPicActivity.this);
				pv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				pv.setOnLongClickListener(LookPicActivity.this);
				v = pv;
			}
			// The image is set on every call, including reused views, so a recycled page never
			// keeps the previous photo.
			XApplication.setBitmap((ImageView) v, record.getPhotos().get(position).getPic(),
					R.drawable.default_pic);
			return v;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// The pager keeps neighbouring pages alive with the same listener, so only a long press on
		// the page now shown opens the menu.
		if (v == picAdapter.findViewFromPos(vp.getCurrentItem())) {
			longPressDialog.show();
			return true;
		}
		return false;
	}

	private Dialog createLongPressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.look_pic_save));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.look_pic_complain));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "which" is the row index in the menu, so 0 is save, 1 is report and 2 (cancel)
				// falls through and only closes the dialog.
				if (which == 0) {// 保存
					// Saving reads the file the image loader cached for the current photo and
					// decodes it through the application's bitmap cache.
					File file = XApplication.getImageLoader().getDiscCache()
							.get(record.getPhotos().get(vp.getCurrentItem()).getPic());
					Bitmap bitmap = BFMApplication.getBitmapFromCache(file.getAbsolutePath());
					FCUtils.savePicToPhone(bitmap, LookPicActivity.this);
				} else if (which == 1) {// 举报
					// Reporting targets the whole record by its id, not the single photo.
					FCUtils.getInstance().inform(LookPicActivity.this,
							record.getId());
				}
			}
		});
		return builder.create();
	}

	public static Bundle getBundle(int pos, FriendCircleRecord record) {
		Bundle b = new Bundle();
		b.putInt(Key_Pos, pos);
		b.putSerializable(Key_Record, record);
		return b;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes; its result is ignored and the event still goes through
		// normal dispatch, so swiping and zooming keep working.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Fires only for a tap that did not turn into a double tap.
		finish();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

}
