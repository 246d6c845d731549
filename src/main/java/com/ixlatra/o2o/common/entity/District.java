/*
 * Groups course locations under a named district. The children array is kept as given, not copied,
 * and toString shows the name.
 */
package com.ixlatra.o2o.common.entity;

public class District {
	private String mName = "";
	private CourseLocation[] mChildren;
	
	public District(String name, CourseLocation[] children) {
		mName = name;
		mChildren = children;
	}
	
	public String getName() {
		return mName;
	}
	
	public CourseLocation[] getChildren() {
		return mChildren;
	}
	
	public String toString() {
		return getName();
	}	
}
