/*
 * A course as shown on a schedule: its actual start and duration, scheduled start and end, status,
 * and whether a teacher comment exists. It is built from arguments or from a JSON object whose
 * times are epoch milliseconds. The time helpers turn the start into weekday numbers, fractional
 * hours and HH:mm text, and hasWaitOverTime compares a waiting course's start with the current
 * clock. Status ids use CourseDetailEntry's constants.
 */
package com.ixlatra.o2o.common.entity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseEntry {	
    private int mEntryId = 0;
    protected String mEntryName = "";
    private Calendar mStartTime;
    private Calendar mScheduleStartTime;
    private Calendar mScheduledEndTime;
    private int mDuration = 0;
    private int mStatusId = 0;
    private String mStatusName = "";
    private String mType = "";
    private int mScheduleDuration = 0;
    private boolean mIsTeacherCommentSet;

    /**
     * With this constructor the schedule fields stay null or zero; only the JSON constructor sets
     * them.
     */
    public CourseEntry(int entryId, String entryName, Calendar startTime, 
            int duration, int statusId, String statusName, String type, boolean isTeacherCommentSet) {
        mEntryId = entryId;
        mEntryName = entryName;
        mStartTime = startTime;
        mDuration = duration;
        mStatusId = statusId;
        mStatusName = statusName;
        mType = type;
        mIsTeacherCommentSet = isTeacherCommentSet;
    }

    public CourseEntry(JSONObject jsonObject) {
        try {
            mEntryId = jsonObject.optInt("id");

            // optLong gives 0 for a missing time, which puts the Calendar at the epoch rather than
            // leaving it null.
            mStartTime = Calendar.getInstance();
            mStartTime.setTimeInMillis(jsonObject.optLong("startTime"));        

            mScheduleStartTime = Calendar.getInstance();
            mScheduleStartTime.setTimeInMillis(jsonObject.optLong("scheduledStartTime"));  
            
            mScheduledEndTime = Calendar.getInstance();
            mScheduledEndTime.setTimeInMillis(jsonObject.optLong("scheduledEndTime"));  
            
            // The millisecond difference is divided down to whole hours and truncated, so 5400000
            // ms gives 1.
            mScheduleDuration = (int) (jsonObject.optLong("scheduledEndTime") - jsonObject.optLong("scheduledStartTime"))/3600000;
            
            mDuration = jsonObject.optInt("timeDuration");

            JSONObject statusJson = jsonObject.optJSONObject("status");
            if(statusJson != null) {
                mStatusId = statusJson.optInt("id");

                // getString throws when "name" is missing, and the catch then leaves mStatusName,
                // mType and mIsTeacherCommentSet at their defaults.
                mStatusName = statusJson.getString("name");
            }

            mType = jsonObject.optString("type");
            
            mIsTeacherCommentSet = jsonObject.optBoolean("isTeacherCommentSet");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getEntryId() {
        return mEntryId;
    }

    public String getEntryName() {
        return mEntryName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }
    
    public Calendar getScheduleStartTime() {
        return mScheduleStartTime;
    }

    public int getDuration() {
        return mDuration;
    }
    
    public int getScheduleDuration() {
        return mScheduleDuration;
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

    public boolean isCommentSet() {
        return false;
    }
    
    public boolean isTeacherCommentSet() {
        return mIsTeacherCommentSet;
    }
    
    public void setStartTime(long now) {
        // A new Calendar is created, so any Calendar returned earlier by getStartTime does not
        // change.
        mStartTime = Calendar.getInstance();
        mStartTime.setTimeInMillis(now);
    }

    public boolean isActive() {
        return mStatusId == CourseDetailEntry.COURSE_STATUS_ONGOING // 已开课
                || mStatusId == CourseDetailEntry.COURSE_STATUS_WAITING; // 待开课
    }

    public boolean hasWaitOverTime(long overTimeMillis) {
        // Only waiting courses can be overdue. For example, a start at 10:00, a check at 10:20 and
        // an overTimeMillis of 900000 (15 minutes) give true.
        if(mStatusId == CourseDetailEntry.COURSE_STATUS_WAITING) {
            Calendar now = Calendar.getInstance();
            return now.getTimeInMillis() - mStartTime.getTimeInMillis() > overTimeMillis;
        }
        return false;
    }
 
    public void changeStatus(int statusId) {
        mStatusId = statusId;
    }

    public Calendar getEndTime() {
        // Cloning leaves mStartTime unchanged; 9:30 plus a duration of 90 minutes gives 11:00.
        Calendar endTime = (Calendar) mStartTime.clone();
        endTime.add(Calendar.MINUTE, mDuration);
        return endTime;
    }

    public int getDayOfWeek() {
        int dayOfWeek = mStartTime.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. After subtracting 1, Monday is 1 and
        // Sunday's 0 becomes 7, which matches CourseCalendar's Monday-first week.
        dayOfWeek -= 1; // 0 = SUNDAY
        if (dayOfWeek == 0)
            dayOfWeek = 7;
        return dayOfWeek;
    }

    public float getTimeOfDay() {
        int hour = mStartTime.get(Calendar.HOUR_OF_DAY);
        int minute = mStartTime.get(Calendar.MINUTE);
        // 14:30 gives 14.5.
        return hour + minute / 60.0f;
    }
    
    public float getScheduleTimeOfDay() {
        int hour = mScheduleStartTime.get(Calendar.HOUR_OF_DAY);
        int minute = mScheduleStartTime.get(Calendar.MINUTE);
        return hour + minute / 60.0f;
    }
    
    public String getTime24String() {
        int hour = mStartTime.get(Calendar.HOUR_OF_DAY);
        int minute = mStartTime.get(Calendar.MINUTE);
        // Both parts are zero-padded, so 9:05 gives "09:05".
        return String.format("%02d:%02d", hour, minute);
    }
    
    public String getScheduleTime24String() {
        int hour = mScheduleStartTime.get(Calendar.HOUR_OF_DAY);
        int minute = mScheduleStartTime.get(Calendar.MINUTE);
        return String.format("%02d:%02d", hour, minute);
    }

}
