/*
 * Shows a form for a cooperation application: name, contact, address and a project type picked
 * from a drop-down list. Tapping the type label toggles the list with an animation, and picking an
 * item writes it into the label and toggles the list again. OK trims all four fields, requires
 * name, address and project to be non-empty, and then needs BUtils.checkPhoneNumber to accept the
 * contact. Only then does it call the listener and dismiss; otherwise the dialog stays open. The
 * isFromMy flag adds a fourth project option.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CooperationDialog extends Dialog implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	protected EditText mEditTextName;
	protected EditText mEditTextContact;
	protected EditText mEditTextAddr;
	protected TextView mTextViewProjectType;
	protected ListView mListViewProject;
	
	private OnInputInfoCompleteListener mOnInputInfoCompleteListener;
	protected TextView mBtnOk,mBtnCancel;
	
	/**
	 * Same strings, in the same order, as the adapter holds, so a list position indexes here
	 * directly.
	 */
	private List<String> mListProjectType = new ArrayList<String>();
	private ItemAdapter mProjectItemAdapter;
	/**
	 * Read by initView to decide the options, so it must be set before initView runs.
	 */
	private boolean mIsFromMy = false;
	
	protected Context mContext;
	
	public CooperationDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.xdialog_cooperation);
		initView();
	}
	
	public CooperationDialog(Context context,boolean isFromMy) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.xdialog_cooperation);
		// Set before initView, which is what makes the extra option appear.
		mIsFromMy = isFromMy;
		initView();
	}
	
	/**
	 * A non-empty default counts as a chosen project in checkInput.
	 */
	public CooperationDialog setDefaultText(String defString){
		mTextViewProjectType.setText(defString);
		return this;
	}

	private void initView(){
		mEditTextName = (EditText) findViewById(R.id.et_name);
		mEditTextContact = (EditText) findViewById(R.id.et_contact);
		mEditTextAddr = (EditText) findViewById(R.id.et_addr);
		mTextViewProjectType = (TextView) findViewById(R.id.tv_project_type);
		mListViewProject = (ListView) findViewById(R.id.lv_project);
		mBtnOk = (TextView) findViewById(R.id.btnOK);
		mBtnCancel = (TextView) findViewById(R.id.btnCancel);
		mBtnOk.setText(R.string.activity_btn_cooperation);
		mBtnCancel.setText(R.string.btn_cancel);
		
		mListProjectType.add(mContext.getString(R.string.cooperation_apply_activities));
		mListProjectType.add(mContext.getString(R.string.cooperation_apply_advertising));
		mListProjectType.add(mContext.getString(R.string.cooperation_apply_agency));
		// The list has four options when opened with isFromMy true, three otherwise.
		if(mIsFromMy){
			mListProjectType.add(mContext.getString(R.string.cooperation_apply_mail));
		}
		
		mProjectItemAdapter = new ItemAdapter();
		mProjectItemAdapter.replaceAll(mListProjectType);
		mListViewProject.setAdapter(mProjectItemAdapter);
		
		mListViewProject.setOnItemClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mTextViewProjectType.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}
	
	public CooperationDialog setOnInputInfoCompleteListener(OnInputInfoCompleteListener l){
		mOnInputInfoCompleteListener = l;
		return this;
	}
	
	/**
	 * Reuses recycled row views and always resets their text, so a reused row never shows a stale
	 * label.
	 */
	private static class ItemAdapter extends SetBaseAdapter<String>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_pay_item);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_pay_item);
			tvName.setText(mListObject.get(position));
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position maps straight into mListProjectType because the adapter was filled from it.
		mTextViewProjectType.setText(mListProjectType.get(position));
		setListViewVisibility(mListViewProject, mTextViewProjectType);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnOK){
			String name = mEditTextName.getText().toString().trim();
			String contact = mEditTextContact.getText().toString().trim();
			String addr = mEditTextAddr.getText().toString().trim();
			String project = mTextViewProjectType.getText().toString().trim();
			// checkInput runs first, and short-circuit evaluation skips the phone check when a
			// required field is empty.
			if(checkInput(name, contact, addr, project) && BUtils.checkPhoneNumber(contact)){
				if(mOnInputInfoCompleteListener != null){
					mOnInputInfoCompleteListener.OnInputComplete(name, contact, addr, project);
				}
				dismiss();
			}
		}else if(id == R.id.tv_project_type){
			setListViewVisibility(mListViewProject, mTextViewProjectType);
		}else if(id == R.id.btnCancel){
			this.dismiss();
		}
	}
	
	/**
	 * Checks name, then address, then project, and shows a toast only for the first empty one; the
	 * contact is not examined here.
	 */
	private boolean checkInput(String name,String num,String addr,String project){
		boolean result = false;
		if(TextUtils.isEmpty(name)){
			ToastManager.getInstance(mContext).show(R.string.cooperation_apply_toast_name);
		}else if(TextUtils.isEmpty(addr)){
			ToastManager.getInstance(mContext).show(R.string.cooperation_apply_toast_addr);
		}else if(TextUtils.isEmpty(project)){
			ToastManager.getInstance(mContext).show(R.string.cooperation_apply_toast_project);
		}else{
			result = true;
		}
		return result;
	}
	
	// Toggles the project list and the arrow shown beside the project type
	private void setListViewVisibility(ListView mListView,TextView mTextView){
		// Only INVISIBLE opens the list; any other state, VISIBLE or GONE, takes the hide path.
		// The arrow flips to point up while the list is open.
		if(mListView.getVisibility() == View.INVISIBLE){
			BUtils.startShowTopAnimation(mListView);
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_pay_arrow_pullup, 0);
		}else{
			BUtils.startHideTopAnimation(mListView);
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_pay_arrow, 0);
		}
	}
	
	public interface OnInputInfoCompleteListener{
		public void OnInputComplete(String name,String num,String addr,String project);
	}
}
