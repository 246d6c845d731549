/*
 * Holds a teacher's profile parsed once from a JSON object. It reads name, gender, avatar and
 * phone from the top level, then id, teaching age, identity and type from a nested "teacher"
 * object, and level name, image URL and description from a "level" object inside that. Each field
 * is set only when its key is present, so absent keys leave strings null and ints at 0. Getters
 * return the stored values, except that gender is translated to Chinese and teaching age is
 * formatted with a year suffix.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import org.json.JSONObject;

public class BaseInfo {

    /**
     * 用户编号
     */
    private int mId;

    /**
     * 用户姓名
     */
    private String mName;

    /**
     * 用户性别
     */
    private String mGender;

    /**
     * 用户教龄
     */
    private int mTeachAge;

    /**
     * 用户手机号
     */
    private String mPhone;

    /**
     * 用户头像 URL
     */
    private String mPicUrl;

    /**
     * 用户标识
     */
    private String mIdentify;

    /**
     * 教师类型
     */
    private String mTeacherType;

    /**
     * 等级
     */
    private String mStarLevel;

    /**
     * 等级图片的 URL
     */
    private String mLevelUrl;

    /**
     * 等级描述
     */
    private String mLevelDescription;

    /**
     * 从接口数据解析基本信息
     */
    public BaseInfo(JSONObject data) {
        // A null object leaves every field at its default: null strings, and 0 for the id and
        // teaching age.
        if (data != null) {
            // The has() guard keeps a missing key at null instead of optString's empty-string
            // fallback. A key mapped to JSON null still passes has() and is stored as the text
            // "null", which the display code tests for.
            if (data.has("name")) {
                mName = data.optString("name");
            }
            if (data.has("gender")) {
                mGender = data.optString("gender");
            }
            if (data.has("avatar")) {
                mPicUrl = data.optString("avatar");
            }
            if (data.has("phone")) {
                mPhone = data.optString("phone");
            }
            if (data.has("teacher")) {
                // optJSONObject returns null when "teacher" is not an object, so the whole inner
                // block is skipped and the teacher fields keep their defaults.
                JSONObject teacher_obj = data.optJSONObject("teacher");
                if (teacher_obj != null) {
                    if (teacher_obj.has("id")) {
                        // optInt yields 0 for a value that cannot be read as a number.
                        mId = teacher_obj.optInt("id");
                    }
                    if (teacher_obj.has("teachingAge")) {
                        mTeachAge = teacher_obj.optInt("teachingAge");
                    }
                    if (teacher_obj.has("teachingIdentity")) {
                        mIdentify = teacher_obj.optString("teachingIdentity");
                    }
                    if (teacher_obj.has("teachingType")) {
                        mTeacherType = teacher_obj.optString("teachingType");
                    }
                    if (teacher_obj.has("level")) {
                        // Same guard as for "teacher": a non-object "level" leaves the three level
                        // fields null.
                        JSONObject level_obj = teacher_obj.optJSONObject("level");
                        if (level_obj != null) {
                            if (level_obj.has("name")) {
                                mStarLevel = level_obj.optString("name");
                            }
                            if (level_obj.has("image_url")) {
                                mLevelUrl = level_obj.optString("image_url");
                            }
                            if (level_obj.has("description")) {
                                mLevelDescription = level_obj.optString("description");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 when the teacher object or its id is missing.
     */
    public int getID(){
        return mId;
    }

    public String getName() { return mName; }

    /**
     * 转换为中文
     */
    public String getGender() {
        // Example: "female" gives "女" and "male" gives "男". Any other value, including null, is
        // returned unchanged, and the fragment then hides its gender icon.
        if ("female".equals(mGender))
            return "女";
        else if ("male".equals(mGender))
            return "男";
        return mGender;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPicUrl() { return mPicUrl; }

    public String getIdentify() {
        return mIdentify;
    }

    public String getTeacherType() {
        return mTeacherType;
    }

    public String getStartLevel() {
        return mStarLevel;
    }

    public String getLevelUrl() {
        return mLevelUrl;
    }

    public String getLevelDesc() { return mLevelDescription; }

    public String getTeachAge() {
        // Example: a teaching age of 5 gives "5年". A missing teachingAge gives "0年", never null.
        String teachYear = String.format("%d年", mTeachAge);
        return teachYear;
    }
}
