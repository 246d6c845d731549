/*
 * Serializable parent record with id, name, phone, avatar and gender, built from values or from a
 * JSON object; toString shows the name.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent implements Serializable{
    private int mId;
    private String mName = "";
    private String mPhone = "";
    private String mAvatar = "";
    private String mGender = "";


    /**
     * Arguments are stored unchecked, so a null replaces the empty-string defaults and toString
     * can then return null.
     */
    public Parent(int id, String name, String phone, String avatar, String gender) {
        mId = id;
        mName = name;
        mPhone = phone;
        mAvatar = avatar;
        mGender = gender;
    }

    /**
     * There is no null check, so a null object throws NullPointerException, which the
     * JSONException catch does not handle; a missing id becomes 0.
     */
    public Parent(JSONObject jsonObject) {
        try {
            mId = jsonObject.optInt(JToken.TOKEN_ID);
            mName = CommonUtils.getJSONString(jsonObject, JToken.TOKEN_NAME);
            mPhone = CommonUtils.getJSONString(jsonObject, JToken.TOKEN_PHONE);
            mAvatar  = CommonUtils.getJSONString(jsonObject, JToken.TOKEN_AVATAR );
            mGender = CommonUtils.getJSONString(jsonObject, JToken.TOKEN_GENDER);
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

    public String getAvatar() {
        return mAvatar;
    }

    public String getGender() {
        return mGender;
    }

    @Override
    public String toString() {
        return getName();
    }
}
