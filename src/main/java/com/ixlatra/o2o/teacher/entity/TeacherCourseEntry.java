/*
 * Adapts the shared course list entry for a teacher: the entry is named after the student, and its
 * comment flag reports whether the student's comment is set.
 */
package com.ixlatra.o2o.teacher.entity;

import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.entity.CourseEntry;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCourseEntry extends CourseEntry {
    private boolean mIsStudentCommentSet;

    /**
     * isCommentSet fills the student flag, while isTeacherCommentSet goes to the base class.
     */
    public TeacherCourseEntry(int entryId, String entryName,
            Calendar startTime, int duration, int statusId, String statusName,
            String type, boolean isCommentSet, boolean isTeacherCommentSet) {
        super(entryId, entryName, startTime, duration, statusId, statusName,
                type, isTeacherCommentSet);
        mIsStudentCommentSet = isCommentSet;
    }

    public TeacherCourseEntry(JSONObject jsonData) {
        super(jsonData);

        try {
            // Replaces whatever name the base constructor parsed with the student's name.
            mEntryName = CommonUtils.getJSONString(jsonData, "studentName");
            mIsStudentCommentSet = jsonData.optBoolean("isStudentCommentSet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCommentSet() {
        return mIsStudentCommentSet;
    }
}
