/*
 * Holds a contact's id, name and profile fields. It is built either from an id and name or from a
 * JSON object, whose remaining fields are copied by JsonParseUtils.parse. Equality and hash code
 * depend only on the user id, so lists and adapters treat two instances with the same id as the
 * same contact.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends NameObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String age;
	private int status_quo;
	/**
	 * Stays MALE when the JSON has no usable sex value.
	 */
	private Sex sex = Sex.MALE;
	private String city;
	private int grade;
	private String sign;
	
	public Contacts(String user_id, String name) {
		super(user_id, name);
	}
	
	public Contacts(JSONObject jsonObject) throws JSONException {
		 // getString throws JSONException if user_id or name is absent, so both keys are required.
		 super(jsonObject.getString("user_id"), jsonObject.getString("name"));
		 
		 JsonParseUtils.parse(jsonObject, this);
		 
		 // The sex value arrives as a numeric string. Any exception from parsing or mapping it is
		 // swallowed, which leaves the MALE default.
		 if(jsonObject.has("sex") && !TextUtils.isEmpty(jsonObject.getString("sex"))){
			 try {
				 int sexInt = Integer.valueOf(jsonObject.getString("sex"));
				 sex = Sex.valueOf(sexInt);
			} catch (Exception e) {
			}
		 }
	}
	
	public String getUser_id() {
		return mId;
	}
	
	public String getName(){
		return mName;
	}

	public Sex getSex() {
		return sex;
	}

	public String getCity() {
		return city;
	}

	public String getAge() {
		return age;
	}

	public int getStatus_quo() {
		return status_quo;
	}

	public int getGrade() {
		return grade;
	}
	
	public String getGradeStr() {
		// Appends the grade to the xinyong string resource; with grade 5 the result is that text
		// followed by "5".
		return new StringBuilder(XApplication.getApplication().getString(R.string.xinyong)).append(grade).toString();
	}
	
	public String getSign() {
		return sign;
	}

	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		
		if(o instanceof Contacts){
			Contacts compareUid = (Contacts)o;
			String user_id = compareUid.getUser_id();
			// Only a non-empty id on the other contact can match, so contacts with empty ids are
			// equal only to themselves.
			if(!TextUtils.isEmpty(user_id) && user_id.equals(mId)){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id hashes to 0.
		return mId == null ? 0 : mId.hashCode();
	}
	
	

}
