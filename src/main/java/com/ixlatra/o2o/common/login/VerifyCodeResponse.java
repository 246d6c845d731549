/*
 * Reads the "template" and "result" strings from a verify-code reply's data object. Success needs
 * result "success" and a non-empty template, and a template of "register" or "reset" tells the
 * caller which flow the number needs.
 */
package com.ixlatra.o2o.common.login;

import android.text.TextUtils;

import com.ixlatra.o2o.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeResponse {
    private static final String TEAMPLATE_REGISTER = "register";
    private static final String TEAMPLATE_RESET = "reset";

    private String mTemplate;
    private String mResult;

    public VerifyCodeResponse(JSONObject jsonData) {
        // A JSONException leaves unread fields null, which makes isSuccessful return false.
        try {
            mTemplate = CommonUtils.getJSONString(jsonData, "template");
            mResult = CommonUtils.getJSONString(jsonData, "result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccessful() {
        return !TextUtils.isEmpty(mTemplate)
                && !TextUtils.isEmpty(mResult)
                && "success".equals(mResult);
    }

    public boolean needReset() {
        return TEAMPLATE_RESET.equals(mTemplate);
    }

    public boolean needRegister() {
        return TEAMPLATE_REGISTER.equals(mTemplate);
    }
}
