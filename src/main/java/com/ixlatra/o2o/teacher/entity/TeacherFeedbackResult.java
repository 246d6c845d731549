/*
 * Holds a server reply about lesson feedback: whether the teacher gets paid, an error code and a
 * description. It maps two error codes to named checks.
 */
package com.ixlatra.o2o.teacher.entity;

import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.ResponseStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFeedbackResult {
    private boolean mGetPaid;
    private int mErrorCode;
    private String mDescription = "";

    public TeacherFeedbackResult(JSONObject jsonObject) {
        try {
            // optBoolean and optInt give false and 0 for missing keys. If getJSONString throws,
            // the description keeps its initial empty value.
            mGetPaid = jsonObject.optBoolean("getPaid");
            mErrorCode = jsonObject.optInt("errorCode");
            mDescription = CommonUtils.getJSONString(jsonObject, "description");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public TeacherFeedbackResult(boolean getPaid, int errorCode,
            String description) {
        mGetPaid = getPaid;
        mErrorCode = errorCode;
        mDescription = description;
    }

    public boolean isGetPaid() {
        return mGetPaid;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * True only when the error code equals the appealed-lesson status; isOverTime does the same
     * for the status that means the appeal time has passed.
     */
    public boolean isAppealed() {
        return mErrorCode == ResponseStatusCode.LESSON_IS_APPEALED;
    }

    public boolean isOverTime() {
        return mErrorCode == ResponseStatusCode.LESSON_OVER_APPEAL_TIME;

    }

    public String toString() {
        return mDescription;
    }
}
