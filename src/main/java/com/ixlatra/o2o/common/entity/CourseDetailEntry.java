/*
 * A single course session with its grade, subject, place, start time, duration, status and
 * comments, filled either field by field or from a server JSON object. cancel, start, finish and
 * invalidate change the status, and isActive treats waiting and ongoing as active. The string
 * helpers build Chinese display text from these fields and show "待定" where a time or duration is
 * unknown.
 */
package com.ixlatra.o2o.common.entity;

import android.text.TextUtils;

import com.ixlatra.o2o.common.CommonUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailEntry {
	/**
	 * Status ids stored in mStatusId; 0 means no status or an invalidated one.
	 */
	public static final int COURSE_STATUS_WAITING = 1;
	public static final int COURSE_STATUS_ONGOING = 2;
	public static final int COURSE_STATUS_FINISHED = 3;
	public static final int COURSE_STATUS_CANCELLED = 4;
	
	public final static String COURSE_TYPE_NORMAL = "normal"; // 正式课
	public final static String COURSE_TYPE_TRIAL  = "first";  // 首次课
	
	private int mCourseEntryId = 0;
	private String mGradeName = "";
	private String mCourseName = "";
	private String mLocation = "";
	private Calendar mStartTime;
	private int mDuration = 0;
	private int mStatusId = 0;
	private String mStatusName = "";
	private String mType = ""; // 课程类型
	private String mCancelReason = ""; // 取消原因
	private int mUserRating = 0;
	private String mUserComment = "";
	private String mTeacherComment = "";
	
	public CourseDetailEntry(int courseEntryId, String gradeName,
			String courseName, String location, Calendar startTime,
			int duration, int statusId, String statusName, 
			String type, String cancelReason,
			int userRating, String userComment,
			String teacherComment) {
		mCourseEntryId = courseEntryId;
		mGradeName = gradeName;
		mCourseName = courseName;
		mLocation = location;
		mStartTime = startTime;
		mDuration = duration;
		mStatusId = statusId;
		mStatusName = statusName;
		mType = type;
		mCancelReason = cancelReason;
		mUserRating = userRating;
		mUserComment = userComment;
		mTeacherComment = teacherComment;
	}
	
	/**
	 * A missing "status" object leaves the status unset. mCancelReason is never read from JSON.
	 */
	public CourseDetailEntry(JSONObject jsonObject) {
		try {
			// A JSONException from any CommonUtils reader stops parsing at that point, so every
			// later field keeps its initial value. Missing numeric keys give 0 through optInt.
			mCourseEntryId = jsonObject.optInt("id");
			mGradeName = CommonUtils.getJSONString(jsonObject, "gradeName");
			mCourseName = CommonUtils.getJSONString(jsonObject, "courseName");
			mStartTime = CommonUtils.getJSONUTCTime(jsonObject, "startTime");
			mDuration = jsonObject.optInt("timeDuration");
			mLocation = CommonUtils.getJSONString(jsonObject, "location");
			
			JSONObject statusJson = jsonObject.optJSONObject("status");
			if(statusJson != null) {
		    	mStatusId = statusJson.optInt("id");
		    	mStatusName = CommonUtils.getJSONString(statusJson,"name");
			}
	    	

	    	// optString returns "" for a missing key, so mType is never null on this path.
	    	mType = jsonObject.optString("type");
	    	mUserRating = jsonObject.optInt("userRating");
	    	// Both comments are URL-decoded after they are read.
	    	mUserComment = CommonUtils.URLDecode(CommonUtils.getJSONString(jsonObject, "userComment"));
	    	mTeacherComment = CommonUtils.URLDecode(CommonUtils.getJSONString(jsonObject, "teacherComment"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getCourseEntryId() {
		return mCourseEntryId;
	}
	
	public String getGradeName() {
		return mGradeName;
	}
	
	public String getCourseName() {
		return mCourseName;
	}
	
	public String getCourseFullName() {
		return mGradeName + mCourseName;
	}
	
	public String getLocation() {
		return mLocation;
	}
	
	public Calendar getStartTime() {
		return mStartTime;
	}
	
	public int getDuration() {
		return mDuration;
	}
	
	public int getStatusId() {
		return mStatusId;
	}
	
	public String getStatusName() {
		return mStatusName;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getCancelReason() {
	    // A null or empty reason shows as "无".
	    return TextUtils.isEmpty(mCancelReason)?"无":mCancelReason;
	}
	
	public void cancel(String cancelReason) {
		mStatusId = COURSE_STATUS_CANCELLED;
		mCancelReason = cancelReason;
	}
	
	public void start() {
		mStatusId = COURSE_STATUS_ONGOING;
		// Starting also resets the start time to the current moment.
		mStartTime =  Calendar.getInstance();
	}
	
	public void finish() {
		mStatusId = COURSE_STATUS_FINISHED;
	}
	
	public void invalidate() {
		// 0 matches none of the status constants, so isActive becomes false.
		mStatusId = 0;
	}
	
	public boolean isActive() {
		return mStatusId == COURSE_STATUS_ONGOING 
				|| mStatusId == COURSE_STATUS_WAITING;

	}
	
	public int getUserRating() {
		return mUserRating;
	}
	
	public void setUserRating(int rating) {
		mUserRating = rating;
	}
	
	public String getUserComment() {
		return mUserComment;
	}
	
	public void setUserComment(String comment) {
		mUserComment = comment;
	}
	
	public String getTeacherComment() {
		return mTeacherComment;
	}
	
	public void setTeacherComment(String comment) {
		mTeacherComment = comment;
	}
	
	public String getCourseStartTimeString() {
		String startTimeString;
		if(mStartTime == null) {
			startTimeString = "待定";
		} else {
			// Calendar months are zero-based, hence month + 1. Minutes are padded to two digits,
			// so 9:05 shows as "9:05" rather than "9:5".
			int month = mStartTime.get(Calendar.MONTH);
			int day = mStartTime.get(Calendar.DAY_OF_MONTH);
			int hour = mStartTime.get(Calendar.HOUR_OF_DAY);
			int minute = mStartTime.get(Calendar.MINUTE);
			int year = mStartTime.get(Calendar.YEAR);

			startTimeString = String.format("%d年%d月%d日    %d:%02d", 
					year, month + 1, day, hour, minute);
		}
		
		return startTimeString;
	}
	
	public String getCourseDurationString() {
		// mDuration is in minutes. For example, 90 gives 1 hour and 30 minutes.
		float hourDuration = (float)mDuration/60.0f;
		int hour = (int)hourDuration;
		int minute = mDuration - hour*60;
		
		String durationString = "";
		// 45 gives "45分钟", 120 gives "2小时", and 0 gives "待定".
		if(hour > 0 && minute > 0) {
			durationString = String.format("%d小时%d分钟", hour, minute);
		} else if(hour > 0) {
			durationString = String.format("%d小时", hour);
		} else if(minute > 0) {
			durationString = String.format("%d分钟", minute);
		} else {
			durationString = "待定";
		}
		

		// mType must be non-null here because equals is called on it. A trial course gets "(首次课)"
		// appended.
		if(mType.equals(COURSE_TYPE_TRIAL)) {
			durationString = String.format("%s(首次课)", durationString);			
		} 

		return durationString;
	}
	
	public String getCourseTypeName() {
		String  courseTypeName = "";
		// Calling equals on the constant lets a null mType, like any unknown type, fall through to
		// "".
		if(COURSE_TYPE_NORMAL.equals(mType)) {
			courseTypeName = "正式课";
		} else if(COURSE_TYPE_TRIAL.equals(mType)) {
			courseTypeName = "首次课";
		}
		return courseTypeName;
	}
	
	public String getCourseInfo() {
		StringBuilder courseInfoString = new StringBuilder();
		if(mStartTime != null) {
			int month = mStartTime.get(Calendar.MONTH);
			int day = mStartTime.get(Calendar.DAY_OF_MONTH);
			int hour = mStartTime.get(Calendar.HOUR_OF_DAY);
			int minute = mStartTime.get(Calendar.MINUTE);			

			// Hours 0 to 11 are 上午, 12 is 中午, 13 to 17 are 下午 and 18 onward are 晚上, with the last
			// two shifted to 12-hour form. For example, 19:30 becomes "晚上7:30".
			String timeSlot = "上午";	
			if(hour >= 18) {
				timeSlot = "晚上";	
				hour -= 12;
			} else if(hour  > 12) {
				timeSlot = "下午";
				hour -= 12;
			} else if( hour == 12 ) {
				timeSlot = "中午";
			}
			
			
			courseInfoString.append(String.format("%d月%d日%s%d:%02d",
					month + 1, day, timeSlot, hour, minute));
		}
		
		// The location is added only after a time part, so with no start time the text begins
		// directly with "有堂".
		if(courseInfoString.length() > 0 && !TextUtils.isEmpty(mLocation)  ) {
			courseInfoString.append(",在");
			courseInfoString.append(mLocation);
		}
		courseInfoString.append("有堂");
		
		// Unknown types add nothing after "有堂".
		if(mType.equals(COURSE_TYPE_TRIAL)) {
			courseInfoString.append("首次课");		
		} else if(mType.equals(COURSE_TYPE_NORMAL)) {
			courseInfoString.append("正式课");
		}
		return courseInfoString.toString();
	}
	
	
}
