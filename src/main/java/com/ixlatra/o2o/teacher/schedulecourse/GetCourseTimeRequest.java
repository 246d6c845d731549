/*
 * Asks the teacher request manager for a time-slot request built from params. It wraps the
 * caller's listener in two Volley callbacks that pass the reply or the error straight through,
 * then commits the request.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;

import org.json.JSONObject;

/**
 * 可排课时间段请求类，请求某个学生在一段日期内可以排课的时间段
 *
 */
public class GetCourseTimeRequest {

    public void request(GetCourseTimeParams params, final ResponseListener listener) {

        O2OJsonRequest jsonObjectRequest = TeacherJsonRequestManager.getTeacherInstance().getCourseTimeRequest(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                listener.onErrorResponse(error);
            }
        }, params);

        // Each call sends a new request; commit with no argument tags it with the tag fixed when
        // the request was built.
        jsonObjectRequest.commit();
    }
}
