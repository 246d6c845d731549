/*
 * Tells whether a start time plus a duration in hours ends after the end time, comparing in whole
 * minutes.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

public class ScheduleCourseUtils {
	
	public static boolean isBeyondTimeRange(long startTime , long endTime, int duration){
		long s = startTime/(60*1000) + duration * 60;
		long e = endTime/(60*1000);
		return s - e > 0;
	}

}
