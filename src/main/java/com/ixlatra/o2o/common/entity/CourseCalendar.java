/*
 * Holds one Monday-to-Sunday week as a start and end Calendar, moves it a week at a time, and
 * produces labels for its header and day columns. The no-argument constructor picks the week that
 * contains today. toNextWeek and toPrevWeek move both ends together and record the swipe
 * direction. The per-day helpers shift mStartDate in place and then move it back, so it is
 * unchanged when they return.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CourseCalendar {
	public static final int SWIPE_NONE = 0;
	public static final int SWIPE_LEFT = 1;
	public static final int SWIPE_RIGHT = 2;
	private Calendar mStartDate;
	private Calendar mEndDate;
	private int mSwipe = SWIPE_NONE;
	
	public CourseCalendar() {
		Calendar today = Calendar.getInstance();
		// Converts the weekday to a count of days since Monday. Calendar numbers Sunday 1 and
		// Monday 2, so Sunday is first raised to 8. For example, Wednesday (4) gives 2 and Sunday
		// gives 6.
		int startDay = today.get(Calendar.DAY_OF_WEEK);
		if(startDay == Calendar.SUNDAY) {
			startDay = Calendar.SATURDAY + 1;
		}
		startDay -= Calendar.MONDAY;
		
		mStartDate = new GregorianCalendar();
		mEndDate = new GregorianCalendar();
		int todayYear = today.get(Calendar.YEAR);
		int todayMonth = today.get(Calendar.MONTH);
		int todayDay = today.get(Calendar.DAY_OF_MONTH);
		// The week runs from the start of Monday to the end of Sunday.
		mStartDate.set(todayYear, todayMonth, todayDay, 0, 0, 0);
		mStartDate.add(Calendar.DAY_OF_MONTH, -startDay);
		mEndDate.set(todayYear, todayMonth, todayDay, 23, 59, 59);
		// For a Wednesday, the start moves back 2 days and the end moves forward 4, landing on
		// Sunday.
		mEndDate.add(Calendar.DAY_OF_MONTH, 6 - startDay);	
	}
	
	public CourseCalendar(Calendar startDate, Calendar endDate) {
	    // The default week is set first, so a null argument keeps the current week. Both dates are
	    // cloned, so later changes made by the caller do not move this week.
	    this();
	    if(startDate != null && endDate != null) {
	        mStartDate = (Calendar)startDate.clone();
	        mEndDate = (Calendar)endDate.clone();
	    }
	}
	
	public void toNextWeek() {
		mStartDate.add(Calendar.DAY_OF_MONTH, 7);
		mEndDate.add(Calendar.DAY_OF_MONTH, 7);
		// SWIPE_LEFT marks a move to the next week and SWIPE_RIGHT a move back; the value stays
		// SWIPE_NONE until one of them is called.
		mSwipe = SWIPE_LEFT;
	}
	
	public void toPrevWeek() {
		mStartDate.add(Calendar.DAY_OF_MONTH, -7);
		mEndDate.add(Calendar.DAY_OF_MONTH, -7);
		mSwipe = SWIPE_RIGHT;
	}	
	
	public Calendar getStartDate() {
		return mStartDate;
	}
	
	public Calendar getEndDate() {
		return mEndDate;
	}
	
	public int getSwipe() {
		return mSwipe;
	}
	
	public String getTitle() {
		String monthTitle =  String.format("%d/%d-%d/%d", mStartDate.get(Calendar.MONTH) + 1, 
				mStartDate.get(Calendar.DAY_OF_MONTH),
				mEndDate.get(Calendar.MONTH) + 1,
				mEndDate.get(Calendar.DAY_OF_MONTH));	
		
		
		Calendar today = Calendar.getInstance();
		// The end bound is 23:59:59, so any moment on the Sunday still counts as inside the
		// current week.
		if(today.compareTo(mStartDate) >= 0 
				&& today.compareTo(mEndDate) <= 0) {
			monthTitle = String.format("本周(%s)",monthTitle);
		}
		
		return monthTitle;
	}
	
	public String getDayOfMonthTitle(int dayOfWeek) {		
		// dayOfWeek 1 is the Monday. Adding dayOfWeek - 1 and then its negation returns mStartDate
		// to where it was.
		mStartDate.add(Calendar.DAY_OF_MONTH, dayOfWeek - 1);		
		int dayOfMonth = mStartDate.get(Calendar.DAY_OF_MONTH);
		mStartDate.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek);
		return String.valueOf(dayOfMonth);
	}
	
	public boolean isToday(int dayOfWeek) {
		Calendar today = Calendar.getInstance();
		mStartDate.add(Calendar.DAY_OF_MONTH, dayOfWeek - 1);	
		boolean isToday = (today.get(Calendar.YEAR)== mStartDate.get(Calendar.YEAR))
				&& (today.get(Calendar.MONTH) == mStartDate.get(Calendar.MONTH))
				&& (today.get(Calendar.DAY_OF_MONTH) == mStartDate.get(Calendar.DAY_OF_MONTH));		
		mStartDate.add(Calendar.DAY_OF_MONTH,  1 - dayOfWeek);
		return isToday;
	}
	
	public static String getDayOfWeekTitle(int dayOfWeek) {		
		// Indexes 0 through 7 are accepted; anything else gives an empty string without touching
		// the resources.
		if(dayOfWeek < 0 || dayOfWeek > 7) {
			return "";
		}
		String[] dayOfWeekLabels = AppController.getInstance().getResources().getStringArray(R.array.week_day_labels);
		return dayOfWeekLabels[dayOfWeek];
	}
	
}
