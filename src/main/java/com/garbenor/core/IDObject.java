package com.garbenor.core;

import java.io.Serializable;

/**
 * Base of the models: an object known by its id. Two objects of the same class with the same id
 * are equal.
 */
public class IDObject implements Serializable{
	private static final long serialVersionUID = 1L;

	protected String mId;

	public IDObject(String id){
		mId = id;
	}

	public String getId(){
		return mId;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null || o.getClass() != getClass()){
			return false;
		}
		String id = ((IDObject)o).mId;
		return mId == null ? id == null : mId.equals(id);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
