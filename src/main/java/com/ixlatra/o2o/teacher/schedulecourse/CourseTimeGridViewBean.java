/*
 * Serializable holder for one course entry in a time grid: a day value plus start and end values
 * kept in three forms, long times, int hours and long hours. It has only plain getters and setters
 * with no checks or derived values.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import java.io.Serializable;

/**
 * 表格中课程信息
 */
public class CourseTimeGridViewBean implements Serializable {

    /**
     * Day value of the grid column the entry belongs to; it is stored as given.
     */
    private int viewDay;

    /**
     * Nothing here keeps the three start/end pairs consistent with each other, so callers must set
     * every pair they later read.
     */
    private long startTime;//开始时间
    private long endTime;//结束时间

    private int startHourInt;//开始时间
    private int endHourInt;//结束时间

    private long startHourLong;//开始时间
    private long endHourLong;//结束时间

    public int getViewDay() {
        return viewDay;
    }

    public void setViewDay(int viewDay) {
        this.viewDay = viewDay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStartHourInt() {
        return startHourInt;
    }

    public void setStartHourInt(int startHourInt) {
        this.startHourInt = startHourInt;
    }

    public int getEndHourInt() {
        return endHourInt;
    }

    public void setEndHourInt(int endHourInt) {
        this.endHourInt = endHourInt;
    }

    public long getStartHourLong() {
        return startHourLong;
    }

    public void setStartHourLong(long startHourLong) {
        this.startHourLong = startHourLong;
    }

    public long getEndHourLong() {
        return endHourLong;
    }

    public void setEndHourLong(long endHourLong) {
        this.endHourLong = endHourLong;
    }
}
