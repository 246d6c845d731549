/*
 * Serializable student profile holding contact details, school, grade, gender, description and
 * home address. It is built empty, from values, or from a JSON object whose keys come from JToken.
 * The grade is kept as an IdNamePair and exposed both whole and as a name.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Student implements Serializable {
    private int mId = 0;
    private String mName = "";
    private String mAvatarUrl = "";
    private String mPhone = "";
    private String mCharacteristic = "";
    private String mSchoolName = "";
    /**
     * Starts as a non-null pair, so getGradeName works after the empty constructor and when JSON
     * parsing stops before the grade is read.
     */
    private IdNamePair mGrade = new IdNamePair();
    private String mGender = "";
    private String mDescription = "";
    private String mHomeAddress = "";

    /**
     * Leaves every field at its default: id 0, empty strings and an empty grade pair.
     */
    public Student() {
    }

    public Student(int id, String name, String avatarUrl, String phone, String characteristic, String schoolName, IdNamePair grade, String gender, String description, String homeAddress) {
        mId = id;
        mName = name;
        mAvatarUrl = avatarUrl;
        mPhone = phone;
        mCharacteristic = characteristic;
        mSchoolName = schoolName;
        mGrade = grade;
        mGender = gender;
        mDescription = description;
        mHomeAddress = homeAddress;
    }

    /**
     * A null object throws NullPointerException, which is not caught here. A JSONException stops
     * reading, keeps the fields read so far and leaves the rest at their defaults.
     */
    public Student(JSONObject jsonData) {
        try {
            mId = jsonData.optInt(JToken.TOKEN_ID);
            mName = CommonUtils.getJSONString(jsonData, JToken.TOKEN_NAME);
            mAvatarUrl = CommonUtils.getJSONString(jsonData, JToken.TOKEN_AVATAR);
            mPhone = CommonUtils.getJSONString(jsonData, JToken.TOKEN_PHONE);
            mCharacteristic = CommonUtils.getJSONString(jsonData, JToken.TOKEN_CHARACTERISTIC);
            mSchoolName = CommonUtils.getJSONString(jsonData, JToken.TOKEN_SCHOOL_NAME);
            // optJSONObject gives null when grade is absent or not an object, and that null is
            // passed on to IdNamePair.
            mGrade = new IdNamePair(jsonData.optJSONObject(JToken.TOKEN_GRADE));
            mGender = CommonUtils.getJSONString(jsonData, JToken.TOKEN_GENDER);
            mDescription = CommonUtils.getJSONString(jsonData, JToken.TOKEN_DESCRIPTION);
            mHomeAddress = CommonUtils.getJSONString(jsonData, JToken.TOKEN_HOME_ADDRESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCharacteristic() {
        return mCharacteristic;
    }

    public String getSchool() {
        return mSchoolName;
    }

    /**
     * mGrade is null only if the value constructor was given null, in which case an empty name is
     * returned.
     */
    public String getGradeName() {
        return (mGrade == null) ? "" : mGrade.getName();
    }

    public IdNamePair getGrade() {
        return mGrade;
    }

    public String getGender() {
        return mGender;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getHomeAddress() {
        return mHomeAddress;
    }

    @Override
    public String toString() {
        return getName();
    }
}
