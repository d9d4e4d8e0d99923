/*
 * Renders contacts with avatar, name and an optional checkbox, and leaves selection state to a
 * DataWatcher. getView asks the watcher whether each row is selected. Clicks on the name or the
 * checkbox go through onClick, where the watcher accepts or refuses the change. Without a watcher,
 * no click listeners are attached.
 */
package com.garbenor.bfm.ui.friendcircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.im.VCardProvider;

public class SelectPeopleAdapter extends SetBaseAdapter<Contacts> implements View.OnClickListener{
	/**
	 * Applied after the watcher branch in getView, so this flag alone decides the checkbox's final
	 * visibility.
	 */
	protected boolean showCheckBox = true;
	private DataWatcher dataWatcher;
	
	/**
	 * Callbacks from the host: dataIsSelected gives the checked state when a row is bound,
	 * canChangeCheck decides whether a click may take effect, and dataClick reports an accepted
	 * click.
	 */
	public interface DataWatcher{
		public boolean dataIsSelected(Contacts contacts);
		public boolean canChangeCheck(Contacts contacts);
		public void dataClick(Contacts contacts);
	}
	
	public void setDataWatcher(DataWatcher dataWatcher){
		this.dataWatcher = dataWatcher;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_selectpeopleitem, parent, false);
		}
		
		Contacts contacts = (Contacts)getItem(position);
		if(contacts != null){
			ImageView persontypehead = (ImageView)convertView.findViewById(R.id.persontypehead);
			TextView persontypename = (TextView)convertView.findViewById(R.id.persontypename);
			CheckBox check = (CheckBox)convertView.findViewById(R.id.check);
			
			if(dataWatcher == null){
				check.setVisibility(View.GONE);
			}else{
				check.setVisibility(View.VISIBLE);

				check.setChecked(dataWatcher.dataIsSelected(contacts));
				check.setOnClickListener(this);
				
				persontypename.setOnClickListener(this);
				// These tags link the name to its checkbox and the checkbox to its contact, so
				// onClick can find both from whichever view was clicked. They are set on every
				// bind because rows are recycled.
				persontypename.setTag(check);
				
				check.setTag(contacts);
			}
			if (!showCheckBox) {
				check.setVisibility(View.GONE);
			} else {
				check.setVisibility(View.VISIBLE);
			}
			
			VCardProvider.getInstance().setAvatar(persontypehead, contacts.getUser_id());
			persontypename.setText(contacts.getName());
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A tap on the name toggles the checkbox in code and then re-enters onClick with the
		// checkbox. setChecked does not fire the click listener, so both paths end in the same
		// watcher check.
		if(v.getId() == R.id.persontypename){
			CheckBox check = (CheckBox)v.getTag();
			if(check.isChecked()){
				check.setChecked(false);
			}else{
				check.setChecked(true);
			}
			onClick(check);
		}else if(v.getId() == R.id.check){
			if(dataWatcher != null){
				Contacts contacts = (Contacts)v.getTag();
				CheckBox check = (CheckBox)v;
				// When the watcher refuses the change, the box is set checked, whatever state the
				// click left it in.
				if(dataWatcher.canChangeCheck(contacts)){
					dataWatcher.dataClick(contacts);
				}else{
					check.setChecked(true);
				}
			}
		}
	}
	
	public void setShowCheckBox(boolean isShowCheckBox) {
		this.showCheckBox = isShowCheckBox;
		// Redraws all rows so the new flag reaches every visible checkbox.
		notifyDataSetChanged();
	}
	
}
