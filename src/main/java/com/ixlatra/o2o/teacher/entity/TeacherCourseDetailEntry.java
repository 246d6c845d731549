/*
 * Extends the shared course detail with what a teacher sees: the student, the parent's phone and
 * goals, an assistant's contact, and the payment amount. An entry is built either from explicit
 * values or from a JSON object. In the JSON case the base class parses the common fields and this
 * class reads the payment and the optional nested objects. Parent and Assistant are small
 * read-only holders that can also be parsed from JSON.
 */
package com.ixlatra.o2o.teacher.entity;

import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.entity.Student;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCourseDetailEntry extends CourseDetailEntry {
    public static class Assistant {
        private String mName;

        private String mPhone;

        public Assistant(String name, String phone) {
            mName = name;
            mPhone = phone;
        }

        /**
         * Reads both fields through CommonUtils.getJSONString. If that throws JSONException, the
         * trace is printed and any field not yet read stays null, so callers must handle a null
         * name or phone.
         */
        public Assistant(JSONObject jsonObject) {
            try {
                mName = CommonUtils.getJSONString(jsonObject, "name");
                mPhone = CommonUtils.getJSONString(jsonObject, "phone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getName() {
            return mName;
        }

        public String getPhone() {
            return mPhone;
        }

        /**
         * Returns only the name, so string concatenation or any other implicit conversion of an
         * Assistant shows its name.
         */
        public String toString() {
            return getName();
        }

    }

    public static class Parent {
        private String mPhone;
        private String mLearningGoal;
        private String mTeacherRequirement;

        public Parent(String phone, String learningGoal,
                String teacherRequirement) {
            mPhone = phone;
            mLearningGoal = learningGoal;
            mTeacherRequirement = teacherRequirement;
        }

        /**
         * The same failure rule as Assistant holds: on JSONException, the field that failed and
         * any after it stay null.
         */
        public Parent(JSONObject jsonObject) {
            try {
                mPhone = CommonUtils.getJSONString(jsonObject, "phone");
                mLearningGoal = CommonUtils.getJSONString(jsonObject,
                        "learningGoal");
                mTeacherRequirement = CommonUtils.getJSONString(jsonObject,
                        "teacherRequirement");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getPhone() {
            return mPhone;
        }

        public String getLearningGoal() {
            return mLearningGoal;
        }

        public String getTeacherRequirement() {
            return mTeacherRequirement;
        }

        /**
         * Returns only the phone; the learning goal and the teacher requirement must be read
         * through their getters.
         */
        public String toString() {
            return getPhone();
        }

    }

    private Student mStudent;
    private Parent mParent;
    private Assistant mAssistant;
    private int mPayment;

    public TeacherCourseDetailEntry(int entryId, String gradeName,
            String courseName, String location, Calendar startTime,
            int duration, int statusId, String statusName, String type,
            String cancelReason, int userRating, String userComment,
            String teacherComment, Student student, Parent parent,
            Assistant assistant, int payment) {
        super(entryId, gradeName, courseName, location, startTime, duration,
                statusId, statusName, type, cancelReason, userRating,
                userComment, teacherComment);
        mStudent = student;
        mParent = parent;
        mAssistant = assistant;
        mPayment = payment;
    }

    public TeacherCourseDetailEntry(JSONObject jsonData) {
        super(jsonData);

        // optInt yields 0 when "payment" is absent or cannot be read as a number, so a missing
        // payment reads as zero.
        mPayment = jsonData.optInt("payment");
        // Each nested object is optional. When its key is missing, the matching field stays null,
        // so getStudent, getParent and getAssistant may all return null.
        JSONObject studentObject = jsonData.optJSONObject("student");
        if (studentObject != null) {
            mStudent = new Student(studentObject);
        }
        JSONObject parentObject = jsonData.optJSONObject("parent");
        if (parentObject != null) {
            mParent = new Parent(parentObject);
        }
        JSONObject assistantObject = jsonData.optJSONObject("assistant");
        if (assistantObject != null) {
            mAssistant = new Assistant(assistantObject);
        }
    }

    public Student getStudent() {
        return mStudent;
    }

    public Parent getParent() {
        return mParent;
    }

    public Assistant getAssistant() {
        return mAssistant;
    }

    public int getPayment() {
        return mPayment;
    }

    /**
     * Puts the yuan sign before the whole amount; for example, a payment of 150 gives "¥150", with
     * no decimals added.
     */
    public String getPaymentString() {
        return String.format("¥%d", mPayment);
    }
}
