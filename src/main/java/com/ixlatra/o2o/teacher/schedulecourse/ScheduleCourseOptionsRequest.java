/*
 * Gets the scheduling choices through the teacher request manager, which takes no parameters here.
 * It forwards the raw JSONObject or the VolleyError to the caller's listener without parsing
 * either.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;

import org.json.JSONObject;

/**
 * 排课选项请求类，请求学生和授课地址等排课下拉框的内容
 *
 */
public class ScheduleCourseOptionsRequest {

    public void request(final ResponseListener listener) {

        O2OJsonRequest jsonObjectRequest = TeacherJsonRequestManager.getTeacherInstance().scheduleCourseOptionsRequest(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                listener.onErrorResponse(error);
            }
        });

        // The request is only built and never sent until commit puts it on the shared queue.
        jsonObjectRequest.commit();
    }
}
