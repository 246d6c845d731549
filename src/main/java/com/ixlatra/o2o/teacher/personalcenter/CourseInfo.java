/*
 * Parses one course entry from JSON: the course name from a nested "course" object, the grade name
 * from a nested "grade" object, and a top-level integer "price". Getters expose these values, plus
 * a combined grade-and-name label and a type label chosen from the course type.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfo  {

    /**
     * 课程名
     */
    private String mCourseName = null;

    /**
     * 年级名
     */
    private String mCourseGrade = null;

    /**
     * 课程类型
     */
    private int mCourseType = 0;

    /**
     * 课程单价
     */
    private int mCourseCost = 0;

    /**
     * 从接口数据解析课程信息
     */
    public CourseInfo(JSONObject data) {
        // Unlike the opt reads, getString and getInt throw JSONException when a value cannot be
        // read as the requested type. The catch ends parsing at that point, so fields after the
        // failing key keep their defaults.
        if (data != null) {
            try {
                if (data.has("course")) {
                    JSONObject course_obj = data.optJSONObject("course");
                    if (course_obj != null) {
                        if (course_obj.has("name")) {
                            mCourseName = course_obj.getString("name");
                        }
                    }
                }
                if (data.has("grade")) {
                    JSONObject grade_obj = data.optJSONObject("grade");
                    if (grade_obj != null) {
                        if (grade_obj.has("name")) {
                            mCourseGrade = grade_obj.getString("name");
                        }
                    }
                }
                if (data.has("price")) {
                    // Example: "price": "abc" throws here, and mCourseCost stays 0.
                    mCourseCost = data.getInt("price");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCourseName() {
        return mCourseName;
    }

    public String getCourseGrade() {
        return mCourseGrade;
    }

    public String getFullCourseName() {
        // A missing part is left out; for example, a null grade and the name "数学" give "数学".
        return (mCourseGrade == null ? "" : mCourseGrade) + (mCourseName == null ? "" : mCourseName);
    }

    public int getCourseType() {
        return mCourseType;
    }

    public String getCourseTypeName() {
        // Only a type of 0 maps to "正式课"; every other value gives "首次课".
        return ((mCourseType == 0) ? "正式课" : "首次课");
    }

    public int getCourseCost() {
        return mCourseCost;
    }
}
