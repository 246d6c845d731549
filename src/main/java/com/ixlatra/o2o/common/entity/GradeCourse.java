/*
 * Holds a grade, a course and their levels, all fixed at construction, with a key built from the
 * two ids.
 */
package com.ixlatra.o2o.common.entity;

public class GradeCourse {
    private String mKey = "";
    private Grade mGrade;
    private Course mCourse;
    private GradeCourseLevel[] mLevels;

    public GradeCourse(Grade grade, Course course, GradeCourseLevel[] levels) {
        mGrade = grade;
        mCourse = course;

        mLevels = levels;

        // Grade 3 and course 12 give the key "3_12"; a null grade or course throws here.
        mKey = String.format("%d_%d", grade.getId(), course.getId());
    }

    public String getKey() {
        return mKey;
    }

    public Grade getGrade() {
        return mGrade;
    }

    public Course getCourse() {
        return mCourse;
    }

    public GradeCourseLevel[] getLevels() {
        return mLevels;
    }
}
