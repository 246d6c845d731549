/*
 * A school venue with an id, name and address, built directly or from a JSON object. toString
 * returns the school name, so code that renders the object as text shows that name.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseLocation {
	private int mId = 0;
	private String mSchoolName = "";
	private String mSchoolLocation = "";
	
	public CourseLocation(int id, String schoolName, String schoolLocation) {
		mId = id;
		mSchoolName = schoolName;
		mSchoolLocation = schoolLocation;
	}
	
	public CourseLocation(JSONObject jsonObject) {
		try {
			// If a CommonUtils reader throws a JSONException, the remaining fields keep their
			// defaults.
			mId = jsonObject.optInt("id");
			mSchoolName = CommonUtils.getJSONString(jsonObject, "schoolName");
			mSchoolLocation = CommonUtils.getJSONString(jsonObject, "schoolLocation");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getId() {
		return mId;
	}
	
	public String getSchoolName() {
		return mSchoolName;
	}
	
	public String getSchoolLocation() {
		return mSchoolLocation;
	}
	
	public String toString() {
		return getSchoolName();
	}

}
