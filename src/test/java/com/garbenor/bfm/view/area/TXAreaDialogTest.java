/*
 * Shows TXAreaDialog in a plain activity with a listener that stores each chosen province, city
 * and district in mChosen. One test sets the wheels directly and the other drags the province
 * wheel with synthetic touches. Both press confirm and check the names reported, which follow from
 * the dialog's item order.
 */
package com.garbenor.bfm.view.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class TXAreaDialogTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<String[]> mChosen = new ArrayList<String[]>();

	private TXAreaDialog showDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TXAreaDialog dialog = new TXAreaDialog(activity);
		dialog.setOnAreaChooseEndListener(new TXAreaDialog.OnAreaChooseEndListener() {
			@Override
			public void onAreaChooseEnd(String province, String city, String district) {
				mChosen.add(new String[]{province, city, district});
			}
		});
		dialog.show();
		// Idling lets the dialog lay out, which gives the wheels the height the drag test
		// measures.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void wheelChoiceReachesTheListener() {
		TXAreaDialog dialog = showDialog();
		WheelView province = (WheelView) dialog.findViewById(R.id.appview_area_province);
		WheelView city = (WheelView) dialog.findViewById(R.id.appview_area_city);
		WheelView district = (WheelView) dialog.findViewById(R.id.appview_area_district);

		// Positions 2, 1 and 4 map to Zhejiang, Ningbo and Yinzhou.
		province.setCurrentItem(2);
		city.setCurrentItem(1);
		district.setCurrentItem(4);
		dialog.findViewById(R.id.appview_area_positive).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(1, mChosen.size());
		assertEquals("Zhejiang", mChosen.get(0)[0]);
		assertEquals("Ningbo", mChosen.get(0)[1]);
		assertEquals("Yinzhou", mChosen.get(0)[2]);
	}

	@Test
	public void draggingTheWheelUpPicksTheNextProvinceAndResetsTheCity() {
		TXAreaDialog dialog = showDialog();
		// With the district hidden, the listener gets null as the district.
		dialog.setDistrictHide(true);
		WheelView province = (WheelView) dialog.findViewById(R.id.appview_area_province);
		WheelView city = (WheelView) dialog.findViewById(R.id.appview_area_city);
		city.setCurrentItem(0);
		province.setCurrentItem(3);
		// The city is moved off 0 after the province is set, so only the province change can bring
		// it back to 0.
		city.setCurrentItem(2);
		int itemHeight = province.getHeight() / province.getVisibleItems();
		assertTrue(itemHeight > 0);

		// one item and a bit upwards: the next province, then the wheel settles on it
		float x = province.getWidth() / 2f;
		float y = province.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		province.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 100 ms apart end 1.2 item heights above the centre; with items 40 px high the
		// finger ends 48 px up.
		for (int i = 1; i <= 10; i++) {
			province.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					y - itemHeight * 1.2f * i / 10, 0));
		}
		province.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - itemHeight * 1.2f, 0));
		// A second of idling lets the wheel finish scrolling and settle on the nearest item.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		// Province 3 becomes 4 and the city resets to 0, giving Guangdong and Guangzhou.
		assertEquals(4, province.getCurrentItem());
		assertEquals(0, city.getCurrentItem());
		dialog.findViewById(R.id.appview_area_positive).performClick();
		assertEquals("Guangdong", mChosen.get(0)[0]);
		assertEquals("Guangzhou", mChosen.get(0)[1]);
		assertNull(mChosen.get(0)[2]);
	}
}
