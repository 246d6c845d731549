/*
 * Lists the states of an arrangement record, each with a numeric id and a string value, and
 * converts server data back into a state. fromId and fromJSONObject map by number, and fromString
 * maps by text. All three return INVALID rather than null for anything they cannot match.
 */
package com.ixlatra.o2o.common.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 约课记录状态类
 */
public enum ArrangementStatus {
    INVALID(0, "invalid"),                  // 未知状态
    NEW(1, "new"),                          // 新建
    DISPATCHING(2, "dispatching"),          // 派单中
    PICKING(3, "picking"),                  // 联系助教获取意见
    CHOOSING(4, "choosing"),                // 等待用户选择助教
    CHOOSING_SUCCESS(5, "choosing_success"),// 用户已选择助教
    PICKING_FAILED(6, "picking_failed"),    // 智能派单被拒绝
    CONTACTING(7, "contacting"),            // 选择助教后联系中
    NEGOTIATION_FAILDED(8,"negotiation_failed"),// 协商失败
    SUCCESS(9, "success"),                  // 成功
    CANCEL(10, "cancel"),                   // 取消
    CONTACT_TIMEOUT(11,"contact_timeout");  //与助教联系超时，相当于拒绝
    
    /**
     * The numbers 0 to 11 are unique across the constants, and they are what fromId reads back.
     */
    private int mId;
    private String mValue;
    
    private ArrangementStatus(int id, String value) {
        mId = id;
        mValue = value;
    }
    
    public int getId() {
        return mId;
    }
    
    public String getValue() {
        return mValue;
    }
    
    /**
     * 通过状态Id得到状态实体对象
     */
    public static ArrangementStatus fromId(int id) {
        // Only 1 to 11 map to real states; 0, negatives and anything above 11 give INVALID. For
        // example, 7 gives CONTACTING.
        switch (id) {
            case 1:
                return NEW;
            case 2:
                return DISPATCHING;
            case 3:
                return PICKING;
            case 4:
                return CHOOSING;
            case 5:
                return CHOOSING_SUCCESS;
            case 6:
            	return PICKING_FAILED;
            case 7:
                return CONTACTING;
            case 8:
                return NEGOTIATION_FAILDED;
            case 9:
                return SUCCESS;
            case 10:
                return CANCEL;
            case 11:
                return CONTACT_TIMEOUT;
            default:
                return INVALID;
        }
    }
    
    public static ArrangementStatus fromString(String value) {
        // TextUtils.isEmpty covers both null and "", so no equals call below ever runs on null.
        if(TextUtils.isEmpty(value)) {
            return INVALID;
        } else if(value.equals("new")) {
            return NEW;
        } else if(value.equals("dispatching")) {
            return DISPATCHING;
        } else if(value.equals("picking")) {
            return PICKING;
        } else if(value.equals("choosing")) {
            return CHOOSING;
        } else if(value.equals("choosing_success")) {
            return CHOOSING_SUCCESS;
        } else if(value.equals("picking_failed")) {
        	return PICKING_FAILED;
        } else if(value.equals("contacting")) {
            return CONTACTING;
        } else if(value.equals("negotiation_failed")) {
            return NEGOTIATION_FAILDED;
        } else if(value.equals("success")) {
            return SUCCESS;
        } else if(value.equals("CANCEL")) {
            return CANCEL;
        } else if(value.equals("CONTACT_TIMEOUT")) {
            return CONTACT_TIMEOUT;
        } 
        return INVALID;
    }
    
    /**
     * 通过json对象构造状态实体对象
     */
    public static ArrangementStatus fromJSONObject(JSONObject jsonObject) {
        if(jsonObject == null) {
            return INVALID;
        }
        try {
            // optInt returns 0 for a missing or non-numeric "id", which fromId turns into INVALID,
            // so an object without an id still yields a state.
            int id = jsonObject.optInt("id");
            return fromId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID;
    }
}
