/*
 * Adds a settable name; equality and hash stay on the id alone, while compareTo orders by name, so
 * equal objects can compare nonzero.
 */
package com.garbenor.core;

/**
 * A model with an id and a name, sorted by name.
 */
public class NameObject extends IDObject implements Comparable<NameObject>{
	private static final long serialVersionUID = 1L;

	protected String mName;

	public NameObject(String id){
		super(id);
	}

	public NameObject(String id,String name){
		super(id);
		mName = name;
	}

	public String getName(){
		return mName;
	}

	public void setName(String name){
		mName = name;
	}

	@Override
	public int compareTo(NameObject another) {
		// A null name counts as empty and sorts first.
		String n1 = mName == null ? "" : mName;
		String n2 = another.mName == null ? "" : another.mName;
		return n1.compareTo(n2);
	}
}
