/*
 * Carries the four values of a scheduling request: start and end time, district id and
 * teacherStudentId. All four are strings, none is checked or formatted here, and a field never set
 * stays null.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

/**
 * 排课请求参数
 */
public class CreateLessonParams {

    private String startTime;
    private String endTime;
    private String districtId;
    private String teacherStudentId;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getTeacherStudentId() {
        return teacherStudentId;
    }

    public void setTeacherStudentId(String teacherStudentId) {
        this.teacherStudentId = teacherStudentId;
    }
}
