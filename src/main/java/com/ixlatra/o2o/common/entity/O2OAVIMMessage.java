/*
 * Models a message with scope, type, data, time and push fields, built either from values or from
 * JSON. fromJSON reads the scope and passes the object to the matching subclass constructor, and
 * each of those calls the JSON constructor here first.
 */
package com.ixlatra.o2o.common.entity;

import com.ixlatra.o2o.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class O2OAVIMMessage {
    public static final String SCOPE_LESSON = "lesson";
    public static final String SCOPE_ARRANGEMENT = "arrangement";
    public static final String SCOPE_STATUS = "status";

    private String mScope = "";
    private String mType = "";
    private String mData = "";
    private long mTime;
    private String mPush = "";

    public O2OAVIMMessage(String scope, String type, String data, long time, String push) {
        this.mScope = scope;
        this.mType = type;
        this.mData = data;
        this.mTime = time;
        this.mPush = push;
    }

    /**
     * A null object leaves every field at its default: empty strings and time 0. If getJSONString
     * throws partway, fields read before it keep their values, the rest stay at their defaults,
     * and the exception is only printed.
     */
    public O2OAVIMMessage(JSONObject jsonData) {
        if (jsonData != null) {
            try {
                mScope = CommonUtils.getJSONString(jsonData, JToken.TOKEN_SCOPE);
                mType = jsonData.optString(JToken.TOKEN_TYPE);
                mData = CommonUtils.getJSONString(jsonData, JToken.TOKEN_DATA);
                mTime = jsonData.optLong(JToken.TOKEN_TIME);
                mPush = CommonUtils.getJSONString(jsonData, JToken.TOKEN_PUSH);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public String getScope() {
        return mScope;
    }

    public String getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }

    public long getTime() {
        return mTime;
    }

    public String getPush() {
        return mPush;
    }


    /**
     * Returns null when jsonData is null, because optString then throws and the catch swallows it;
     * the same happens if a subclass constructor throws. Status scope and unknown scopes get the
     * base class.
     */
    public static O2OAVIMMessage fromJSON(JSONObject jsonData) {
        O2OAVIMMessage message = null;

        try {

            String scope = jsonData.optString(JToken.TOKEN_SCOPE);

            if (SCOPE_ARRANGEMENT.equals(scope)) {
                message = new ArrangementAVIMMessage(jsonData);
            } else if (SCOPE_LESSON.equals(scope)) {
                message = new LessonAVIMMessage(jsonData);
            } else {
                message = new O2OAVIMMessage(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }
}
