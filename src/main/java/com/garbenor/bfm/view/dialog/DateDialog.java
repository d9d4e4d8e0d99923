/*
 * Shows a dialog at the bottom of the screen with three linked wheels for picking a year, month
 * and day no later than today, and reports the choice as a "year-month-day" string. Changing the
 * year wheel rebuilds the month list, which in turn rebuilds the day list. Each list runs newest
 * first and is reset to its first entry. The mCurrent fields hold the selected labels, and getNum
 * turns them back into numbers when OK fires the listener.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.wheel.OnWheelChangedListener;
import com.garbenor.bfm.view.wheel.WheelView;
import com.garbenor.bfm.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DateDialog extends Dialog implements OnWheelChangedListener{
	
	/**
	 * Read once at construction, so the "today" used to cap months and days stays fixed for as
	 * long as the dialog lives.
	 */
	protected GregorianCalendar mGregorianCalendar = new GregorianCalendar();
	protected ArrayList<String> mYears = new ArrayList<String>();
	protected ArrayList<String> mMonths = new ArrayList<String>();
	protected ArrayList<String> mDays = new ArrayList<String>();
	
	protected Context mContext;
	protected WheelView mWheelViewYear;
	protected WheelView mWheelViewMonth;
	protected WheelView mWheelViewDay;
	protected TextView mBtnPositive;
	protected TextView mBtnNegative;
	protected String mCurrentYear;
	protected String mCurrentMonth;
	protected String mCurrentDay;
	private OnDateChooseEndListener mOnDateChooseEndListener;
	/**
	 * Views are looked up first because initView and initData both use them; the window is sent to
	 * the bottom with its own animation before the wheels are filled.
	 */
	public DateDialog(Context context) {
		super(context,R.style.dialog);
		setContentView(R.layout.xdialog_date);
		mContext = context;
		mWheelViewYear = (WheelView) findViewById(R.id.wv_year);
		mWheelViewMonth = (WheelView) findViewById(R.id.wv_month);
		mWheelViewDay = (WheelView) findViewById(R.id.wv_day);
		mBtnPositive = (TextView) findViewById(R.id.btnOK);
		mBtnNegative = (TextView) findViewById(R.id.btnCancel);
		mWheelViewYear.addChangingListener(this);
		mWheelViewMonth.addChangingListener(this);
		mWheelViewDay.addChangingListener(this);
		initView();
		setCanceledOnTouchOutside(true);
		
		Window window = getWindow();
		window.setWindowAnimations(R.style.popup_animation_date);
		window.setGravity(Gravity.BOTTOM);
		initData();
	}
	
	@Override
	public void show() {
		super.show();
		// Applied after super.show() so the dialog spans the full screen width and is only as tall
		// as its content.
		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public DateDialog setOnDateChooseEndListener(OnDateChooseEndListener listener){
		mOnDateChooseEndListener = listener;
		return this;
	}
	
	protected void initView(){
		mBtnPositive.setText(mContext.getString(R.string.ok));
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(mOnDateChooseEndListener!=null){
					// Numbers are not zero-padded, e.g. labels for 2023, 7 and 5 give "2023-7-5".
					String date = new StringBuilder(getNum(mCurrentYear)+"").append("-").append(getNum(mCurrentMonth)).append("-").append(getNum(mCurrentDay)).toString();
					mOnDateChooseEndListener.onDateChooseEnd(date);
				}
			}
		});
		mBtnNegative.setText(mContext.getString(R.string.cancel));
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	protected void initData(){
		initYearData();
		mWheelViewYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mYears.toArray(new String[0])));
		mWheelViewYear.setVisibleItems(7);
		mWheelViewMonth.setVisibleItems(7);
		mWheelViewDay.setVisibleItems(7);
		updateMonthData();
		updateDayDate();
	}
	
	protected void initYearData(){
		int nowYear = mGregorianCalendar.get(GregorianCalendar.YEAR);
		// Descending order puts the current year at index 0, which is why mCurrentYear starts as
		// mYears.get(0).
		for(int i=nowYear;i>=1900;i--){
			mYears.add(new StringBuilder(String.valueOf(i)).append(mContext.getString(R.string.year)).toString());
		}
		
		mCurrentYear = mYears.get(0);
	}
	
	protected void updateMonthData(){
		int pCurrent = mWheelViewYear.getCurrentItem();
		mCurrentYear = mYears.get(pCurrent);
		
		mMonths.clear();
		int nowYear = mGregorianCalendar.get(GregorianCalendar.YEAR);
		// In the current year only months up to today's are offered; e.g. in May the list is 5, 4,
		// 3, 2, 1, each with the month suffix.
		if(nowYear==getNum(mCurrentYear)){
			int nowMonth = mGregorianCalendar.get(GregorianCalendar.MONTH)+1;
			constructList(mMonths, nowMonth, R.string.month);
		}else{
			constructList(mMonths, 12, R.string.month);
		}
		mWheelViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMonths.toArray(new String[0])));
		// Resetting to index 0 selects the highest month offered before the day list is rebuilt
		// from it.
		mWheelViewMonth.setCurrentItem(0);
		updateDayDate();
	}
	
	protected void updateDayDate(){
		int pCurrent = mWheelViewMonth.getCurrentItem();
		mCurrentMonth = mMonths.get(pCurrent);
		
		mDays.clear();
		int nowYear = mGregorianCalendar.get(GregorianCalendar.YEAR);
		int nowMonth = mGregorianCalendar.get(GregorianCalendar.MONTH)+1;
		// Only the current year and month are capped at today's day; other months get their
		// calendar length, and February is checked for leap years.
		if(nowYear==getNum(mCurrentYear)&&nowMonth==getNum(mCurrentMonth)){
			int nowDay = mGregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			constructList(mDays, nowDay, R.string.ri);
		}else{
			int cm = getNum(mCurrentMonth);
			if(cm==1||cm==3||cm==5||cm==7||cm==8||cm==10||cm==12){
				constructList(mDays, 31, R.string.ri);
			}else if(cm==4||cm==6||cm==9||cm==11){
				constructList(mDays, 30, R.string.ri);
			}else if(cm==2){
				if(BUtils.isLeapYear(getNum(mCurrentYear))){
					constructList(mDays, 29, R.string.ri);
				}else{
					constructList(mDays, 28, R.string.ri);
				}
			}
		}
		mWheelViewDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDays.toArray(new String[0])));
		mWheelViewDay.setCurrentItem(0);
		// Kept in step with the wheel reset above, since onChanged only updates mCurrentDay when
		// the day wheel itself moves.
		mCurrentDay = mDays.get(0);
	}

	/**
	 * Drops the last character, the one-character suffix, and parses the rest; e.g. 12 followed by
	 * the month suffix yields 12. Labels must therefore end in exactly one suffix character.
	 */
	protected int getNum(String value){
		return Integer.valueOf(value.substring(0,value.length()-1));
	}
	
	/**
	 * Appends labels from top down to 1, so index 0 always holds top; with top 3 it adds 3, 2, 1,
	 * each followed by the suffix string.
	 */
	protected void constructList(List<String> list,int top,int suffixId){
		for(int i=top;i>=1;i--){
			list.add(new StringBuilder(String.valueOf(i)).append(mContext.getString(suffixId)).toString());
		}
	}
	
	public interface OnDateChooseEndListener{
		public void onDateChooseEnd(String date);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A year change cascades to months and days, a month change rebuilds only the days, and a
		// day change just records the new label.
		if(wheel== mWheelViewYear){
			updateMonthData();
		}else if(wheel== mWheelViewMonth){
			updateDayDate();
		}else if(wheel== mWheelViewDay){
			mCurrentDay = mDays.get(newValue);
		}
	}
}
