/*
 * Serializable teacher record with id, name, phone, teacher type, avatar URL and gender, built
 * from values or from a JSON object; toString shows the name.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Teacher implements Serializable{
    private int mId;
    private String mName = "";
    private String mPhone = "";
    private String mTeacherType = "";
    /**
     * Unlike the other strings this field has no default, so it stays null if JSON reading fails
     * before the avatar key is read.
     */
    private String mAvatarUrl;
    private String mGender = "";

    public Teacher(int id, String name, String phone, String teacherType, String avatarUrl, String gender) {
        mId = id;
        mName = name;
        mPhone = phone;
        mTeacherType = teacherType;
        mAvatarUrl = avatarUrl;
        mGender = gender;
    }

    /**
     * The avatar URL comes from the avatar key. A null object throws NullPointerException, and a
     * JSONException is only printed.
     */
    public Teacher(JSONObject jsonData) {
        try {
            mId = jsonData.optInt(JToken.TOKEN_ID);
            mName = CommonUtils.getJSONString(jsonData, JToken.TOKEN_NAME);
            mPhone = CommonUtils.getJSONString(jsonData, JToken.TOKEN_PHONE);
            mTeacherType = CommonUtils.getJSONString(jsonData, JToken.TOKEN_TEACHER_TYPE);
            mAvatarUrl = CommonUtils.getJSONString(jsonData, JToken.TOKEN_AVATAR);
            mGender = CommonUtils.getJSONString(jsonData, JToken.TOKEN_GENDER);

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

    public String getPhone() {
        return mPhone;
    }

    public String getGender() {
        return mGender;
    }

    public String getTeacherType() {
        return mTeacherType;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Returns the name alone, so two teachers with the same name print the same.
     */
    @Override
    public String toString() {
        return getName();
    }
}
