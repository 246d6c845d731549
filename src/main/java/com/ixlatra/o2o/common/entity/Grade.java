/*
 * A school grade with an id, a display name and a group label. toString returns the name, so a
 * Grade rendered as text shows its name.
 */
package com.ixlatra.o2o.common.entity;

public class Grade  {
	private int mId = 0;
	private String mName = "";
	private String mGroup = "";
	
	public Grade(int id, String name, String group) {
		mId = id;
		mName = name;
		mGroup = group;
	}
	

	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getGroup() {
		return mGroup;
	}
	
	public String toString() {
		return getName();
	}
	
}
