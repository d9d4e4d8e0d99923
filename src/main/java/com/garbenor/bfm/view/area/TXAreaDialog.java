/*
 * The constructor takes the area tree from a static cache, filled once per process, and fills the
 * province wheel. updateCities then cascades into the city and district wheels. A province or city
 * change resets the wheels to its right to their first item. The positive button dismisses and
 * reports the current names; the negative button only dismisses.
 */
package com.garbenor.bfm.view.area;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.wheel.OnWheelChangedListener;
import com.garbenor.bfm.view.wheel.WheelView;
import com.garbenor.bfm.view.wheel.adapters.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-anchored province / city / district picker. The areas come from res/raw/appview_area.txt:
 * one name a line, provinces at the left edge, their cities one tab in, the cities' districts two
 * tabs in. Changing a wheel rebuilds the wheels to its right.
 */
public class TXAreaDialog extends Dialog implements OnWheelChangedListener {

	public interface OnAreaChooseEndListener {
		void onAreaChooseEnd(String province, String city, String district);
	}

	/**
	 * Tree node: provinces hold cities and cities hold districts, while districts have no
	 * children.
	 */
	private static class Area {
		final String mName;
		final List<Area> mChildren = new ArrayList<Area>();

		Area(String name) {
			mName = name;
		}
	}

	/**
	 * Shared by every dialog and read from the raw file once, on the first getProvinces.
	 */
	private static List<Area> sProvinces;

	private final Context mContext;
	private final TextView mTextViewTitle;
	private final TextView mBtnPositive;
	private final TextView mBtnNegative;
	private final WheelView mWheelViewProvince;
	private final WheelView mWheelViewCity;
	private final WheelView mWheelViewDistrict;
	private final List<Area> mProvinces;
	private boolean mDistrictHide;
	private OnAreaChooseEndListener mOnAreaChooseEndListener;

	public TXAreaDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.appview_area_dialog);
		mTextViewTitle = (TextView) findViewById(R.id.appview_area_title);
		mBtnPositive = (TextView) findViewById(R.id.appview_area_positive);
		mBtnNegative = (TextView) findViewById(R.id.appview_area_negative);
		mWheelViewProvince = (WheelView) findViewById(R.id.appview_area_province);
		mWheelViewCity = (WheelView) findViewById(R.id.appview_area_city);
		mWheelViewDistrict = (WheelView) findViewById(R.id.appview_area_district);
		mBtnPositive.setText(R.string.ok);
		mBtnNegative.setText(R.string.cancel);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The names come from the wheels' positions when the button is tapped. The
				// district is null if its wheel is hidden.
				if (mOnAreaChooseEndListener != null) {
					mOnAreaChooseEndListener.onAreaChooseEnd(getProvinceName(), getCityName(),
							mDistrictHide ? null : getDistrictName());
				}
			}
		});
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Window window = getWindow();
		window.setWindowAnimations(R.style.popup_animation_date);
		window.setGravity(Gravity.BOTTOM);

		mProvinces = getProvinces(context);
		mWheelViewProvince.setVisibleItems(7);
		mWheelViewCity.setVisibleItems(7);
		mWheelViewDistrict.setVisibleItems(7);
		mWheelViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, names(mProvinces)));
		// The district wheel gets no listener because no other wheel depends on it.
		mWheelViewProvince.addChangingListener(this);
		mWheelViewCity.addChangingListener(this);
		// Fills the city and district wheels for the province wheel's current item.
		updateCities();
	}

	@Override
	public void show() {
		super.show();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}

	public void setPositiveButton(String text) {
		mBtnPositive.setText(text);
	}

	public void setNegativeButton(String text) {
		mBtnNegative.setText(text);
	}

	public void setPositiveBtnColor(int color) {
		mBtnPositive.setTextColor(color);
	}

	public void setNegativeBtnColor(int color) {
		mBtnNegative.setTextColor(color);
	}

	/**
	 * Hides the district wheel; the listener then gets null for the district.
	 */
	public void setDistrictHide(boolean hide) {
		mDistrictHide = hide;
		mWheelViewDistrict.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setOnAreaChooseEndListener(OnAreaChooseEndListener listener) {
		mOnAreaChooseEndListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWheelViewProvince) {
			updateCities();
		} else if (wheel == mWheelViewCity) {
			updateDistricts();
		}
	}

	private void updateCities() {
		// Needs a non-empty province list and cities under the current province. Otherwise get
		// throws IndexOutOfBoundsException here or in getCity.
		mWheelViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names(getProvince().mChildren)));
		// Resetting to 0 before updateDistricts makes getCity read an index that exists in the new
		// city list; the old index could exceed it.
		mWheelViewCity.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		mWheelViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names(getCity().mChildren)));
		mWheelViewDistrict.setCurrentItem(0);
	}

	private Area getProvince() {
		return mProvinces.get(mWheelViewProvince.getCurrentItem());
	}

	private Area getCity() {
		return getProvince().mChildren.get(mWheelViewCity.getCurrentItem());
	}

	private String getProvinceName() {
		return getProvince().mName;
	}

	private String getCityName() {
		return getCity().mName;
	}

	private String getDistrictName() {
		List<Area> districts = getCity().mChildren;
		int index = mWheelViewDistrict.getCurrentItem();
		// A city without districts gives null instead of an exception.
		return index < districts.size() ? districts.get(index).mName : null;
	}

	private static String[] names(List<Area> areas) {
		String[] names = new String[areas.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).mName;
		}
		return names;
	}

	/**
	 * Synchronized, so dialogs built on different threads share one read of the file.
	 */
	private static synchronized List<Area> getProvinces(Context context) {
		if (sProvinces == null) {
			sProvinces = readAreas(context);
		}
		return sProvinces;
	}

	private static List<Area> readAreas(Context context) {
		List<Area> provinces = new ArrayList<Area>();
		InputStream is = context.getResources().openRawResource(R.raw.appview_area);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			Area province = null;
			Area city = null;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped. depth is counted on the untrimmed line because trim
				// also strips the tabs.
				String name = line.trim();
				if (name.length() == 0) {
					continue;
				}
				int depth = 0;
				// Only leading tabs count, so a line indented with spaces is a province.
				while (depth < line.length() && line.charAt(depth) == '\t') {
					depth++;
				}
				Area area = new Area(name);
				// Lines "A", "\tB", "\t\tC" make C a district of city B in province A. Depth 3 or
				// more, or a child line before any parent, is dropped.
				if (depth == 0) {
					province = area;
					provinces.add(area);
				} else if (depth == 1 && province != null) {
					city = area;
					province.mChildren.add(area);
				} else if (depth == 2 && city != null) {
					city.mChildren.add(area);
				}
			}
		} catch (IOException e) {
			// The areas read before the error are kept and returned.
			e.printStackTrace();
		} finally {
			try {
				// Closing the raw stream in finally ends the reader built on it, whether or not
				// reading failed.
				is.close();
			} catch (IOException e) {
			}
		}
		return provinces;
	}
}
