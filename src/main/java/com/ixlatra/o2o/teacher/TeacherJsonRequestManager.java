/*
 * Builds the teacher app's Volley requests for lessons, schedules, time slots, the account log and
 * withdrawals. Each factory formats a URL from the inherited mBaseUrl and mServiceVersion and
 * wraps it in an O2OJsonRequest with an HTTP method, a tag string and the caller's listeners. Some
 * factories also add POST fields. The methods only build requests and never send them. A single
 * eagerly created instance registers itself as the base class's sInstance, and initialize sets the
 * app name on it.
 */
package com.ixlatra.o2o.teacher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.teacher.schedulecourse.GetCourseTimeParams;

import org.json.JSONObject;

public class TeacherJsonRequestManager extends O2OJsonRequestManager
{
    /**
     * Created when the class loads. Its constructor stores it in the base sInstance, so both
     * getInstance and getTeacherInstance return this one object.
     */
    private static TeacherJsonRequestManager sSoleInstance = new TeacherJsonRequestManager();

    /**
     * These POST field keys are used by createUpdateTimeSlotRequest and createRefundMonyRequest.
     */
    public static final String FIELD_KEY_OPERATION = "operation";
    public static final String FIELD_KEY_REASON = "reason";

    public static final String FIELD_KEY_TRANSEPRICE = "transPrice";
    public static final String FIELD_KEY_TIMERANGE = "timeRangeId";

    /**
     * Hides the base static getInstance and returns the same sole instance.
     */
    public static O2OJsonRequestManager getInstance()
    {
        return getTeacherInstance();
    }

    protected TeacherJsonRequestManager()
    {
        // This assignment is what makes the base class's static accessor see the teacher manager.
        sInstance = this;
    }

    public static TeacherJsonRequestManager getTeacherInstance()
    {
        return sSoleInstance;
    }

    @Override
    public void initialize(JSONObject config)
    {
        super.initialize(config);

        // Sets the app name on the sole instance after the base initialization has returned.
        sSoleInstance.mAppName = "teacher";
    }

    public O2OJsonRequest createCancelLessonRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId)
    {
        // A service version of 1 and an id of 42 give "<base>/1/lesson/42/cancel". The start and
        // end requests follow the same pattern.
        String url = String.format("%s/%d/lesson/%d/cancel", mBaseUrl, mServiceVersion, courseEntryId);

        // A POST with no body fields, tagged "cancelLesson".
        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "cancelLesson", listener, errorListener);

        return request;
    }

    public O2OJsonRequest createStartLessonRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId)
    {
        String url = String.format("%s/%d/lesson/%d/start", mBaseUrl, mServiceVersion, courseEntryId);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "startLesson", listener, errorListener);

        return request;
    }

    public O2OJsonRequest createEndLessonRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId)
    {
        String url = String.format("%s/%d/lesson/%d/end", mBaseUrl, mServiceVersion, courseEntryId);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "endLesson", listener, errorListener);

        return request;
    }

    /**
     Description:老师基本信息请求
     */
    public O2OJsonRequest createTeacherBasicInfoRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // A GET with no query string, so it returns whatever the server gives for the current
        // session's user.
        String url = String.format("%s/%d/user", mBaseUrl, mServiceVersion);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "teacherinfo", listener, errorListener);

        return request;
    }
    /**
     Description:我的课程
     */
    public O2OJsonRequest createMyCourseRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = String.format("%s/%d/teacher/course", mBaseUrl, mServiceVersion);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "mycourse", listener, errorListener);

        return request;
    }
    /**
     Description:我的时间段请求
     */
    public O2OJsonRequest createMyTimeSlotRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = String.format("%s/%d/teacher/time", mBaseUrl, mServiceVersion);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "mytime", listener, errorListener);

        return request;
    }
    /**
     Description:更新时间段
     */
    public O2OJsonRequest createUpdateTimeSlotRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeRangeId, String operation)
    {
        // Uses the same path as the time slot read, and only the method separates them. The POST
        // carries the operation and the range id.
        String url = String.format("%s/%d/teacher/time", mBaseUrl, mServiceVersion);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "mytime", listener, errorListener);
        // The id is sent as a decimal string, so 7 becomes "7". The operation string is passed on
        // unchanged.
        String TiemRangeStr = String.format("%d",timeRangeId);
        request.putPostString(FIELD_KEY_OPERATION,operation);
        request.putPostString(FIELD_KEY_TIMERANGE,TiemRangeStr);
        return request;
    }
    /**
    Description:我的帐户和余空
    */
    public O2OJsonRequest createMyAccoutSumRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // A GET tagged "mytime", the same tag as the time slot requests.
        String url = String.format("%s/%d/teacherAccount", mBaseUrl, mServiceVersion);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "mytime", listener, errorListener);

        return request;
    }
    /**
     Description:获取支出明细
     */
    public O2OJsonRequest createMyAccoutLogRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int page, int pageSize, int accoutID)
    {
        // The account id comes first in the query, even though it is the last parameter. For
        // example, page 2, size 20 and account 5 give
        // "?teacherAccountId=5&pageIndex=2&pageSize=20".
        String url = String.format("%s/%d/teacherAccountLog?teacherAccountId=%d&pageIndex=%d&pageSize=%d", mBaseUrl, mServiceVersion, accoutID, page, pageSize);

        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "mytime", listener, errorListener);

        return request;
    }
    /**
     * 新建一堂课
     */
    public O2OJsonRequest createLessonRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = String.format("%s/%d/lesson", mBaseUrl, mServiceVersion);


        // A POST with no fields added here, so the body is whatever O2OJsonRequest sends by
        // default.
        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "createLessonRequest", listener, errorListener);

        return request;
    }
    /**
     * 获取某一天所有的时间段进行课程安排
     */

    public O2OJsonRequest getCourseTimeRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,GetCourseTimeParams params)
    {
        // The three values are put into the query as they are, through %s, so a null value becomes
        // the text "null".
        String url = String.format("%s/%d/lesson/time?startDate=%s&endDate=%s&studentId=%s", mBaseUrl, mServiceVersion,params.getStartDate(),params.getEndDate(),params.getStudentId());


        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "getCourseTimeRequest", listener, errorListener);

        return request;
    }

    /**
     * 获取课程安排下拉框的内容
     */

    public O2OJsonRequest scheduleCourseOptionsRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // A GET for the choices of the scheduling drop-downs, with no parameters.
        String url = String.format("%s/%d/lesson/options", mBaseUrl, mServiceVersion);


        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "scheduleCourseOptionsRequest", listener, errorListener);

        return request;
    }

    /**
     * 可以提现的金额
     */

    public O2OJsonRequest createRefundRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {

        // A GET for the amount available to withdraw.
        String url = String.format("%s/%d/getWithdrawals", mBaseUrl, mServiceVersion);


        O2OJsonRequest request = new O2OJsonRequest(Request.Method.GET, url, "createRefundRequest", listener, errorListener);

        return request;
    }

    /**
     * 提现金额
     */

    public O2OJsonRequest createRefundMonyRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,int account)
    {

        String url = String.format("%s/%d/withdrawals", mBaseUrl, mServiceVersion);


        // The amount goes in as an integer POST field under "transPrice".
        O2OJsonRequest request = new O2OJsonRequest(Request.Method.POST, url, "createRefundMonyRequest", listener, errorListener);
        request.putPostInteger(FIELD_KEY_TRANSEPRICE, account);
        return request;
    }

}
