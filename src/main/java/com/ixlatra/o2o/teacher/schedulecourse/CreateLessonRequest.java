/*
 * Singleton that sends the create-lesson POST through TeacherJsonRequestManager and keeps at most
 * one request of its own pending. Each request call first cancels the previous one, posts only the
 * parameters that are non-empty, always adds type "normal", and commits. Replies and errors are
 * forwarded unchanged to the caller's ResponseListener.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;

import org.json.JSONObject;

/**
 * 排课请求类，该类将提供请求服务器排课功能
 * 该类是单例模式，保证每次只有一次请求
 *
 */
public class CreateLessonRequest{

    private static CreateLessonRequest instance = null;

    /**
     * The request most recently built; set back to null by cancel.
     */
    private O2OJsonRequest jsonObjectRequest;

    private CreateLessonRequest() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized CreateLessonRequest getInstance() {
        if (instance == null) {
            instance = new CreateLessonRequest();
        }
        return instance;
    }

    public void request(CreateLessonParams param, final ResponseListener listener){

        // Cancelling comes before the null check, so even a null param drops the pending request.
        cancel();

        if (param == null) {
            return;
        }

        // Adapts Volley's separate success and error listeners to the single ResponseListener
        // passed in.
        jsonObjectRequest = TeacherJsonRequestManager.getTeacherInstance().createLessonRequest(new Response.Listener<JSONObject>() {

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

        // Null or empty values are left out, so the server receives no key at all for them.
        if (!TextUtils.isEmpty(param.getStartTime())) {
            jsonObjectRequest.putPostString("startTime", param.getStartTime());
        }

        if (!TextUtils.isEmpty(param.getEndTime())) {
            jsonObjectRequest.putPostString("endTime", param.getEndTime());
        }

        if (!TextUtils.isEmpty(param.getDistrictId())) {
            jsonObjectRequest.putPostString("districtId", param.getDistrictId());
        }

        if (!TextUtils.isEmpty(param.getTeacherStudentId())) {
            jsonObjectRequest.putPostString("teacherStudentId", param.getTeacherStudentId());
        }

        //排课类型："normal" 普通排课
        jsonObjectRequest.putPostString("type", "normal");

        // Nothing is sent until commit, after all fields are set.
        jsonObjectRequest.commit();
    }

    public void cancel() {
        if (jsonObjectRequest != null) {

            jsonObjectRequest.cancel();
            // Clearing the field makes a second cancel call a no-op.
            jsonObjectRequest = null;
        }
    }
}
