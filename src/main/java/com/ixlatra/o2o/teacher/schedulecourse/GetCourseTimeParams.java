/*
 * Holds a time-slot query's date range and student id as three strings; each stays null until its
 * setter runs, and none is checked or formatted here.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

/**
 * 获取可排课时间段的请求参数
 */
public class GetCourseTimeParams {

    private String startDate;
    private String endDate;
    private String studentId;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
