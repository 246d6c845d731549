/*
 * Callback pair through which schedule-course requests deliver a JSON reply or a Volley error.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 排课请求的回调接口
 *
 */
public interface ResponseListener {

    void onResponse(JSONObject response);

    void onErrorResponse(VolleyError error);
}
