/*
 * Holds a course's integer id, fixed when it is constructed.
 */
package com.ixlatra.o2o.common.entity;

public class Course {
	private int mId = 0;

	public Course(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
