/*
 * Builds Volley JSON requests for each server endpoint from a shared base URL and service version,
 * so every URL takes the form base/version/path. initialize or one of the two setters must run
 * first, because each factory method reads mBaseUrl and mServiceVersion at the moment it is
 * called, and requests built earlier keep their old URL. Each factory wraps the caller's success
 * and error listeners in a new O2OJsonRequest with the HTTP method, the URL and a per-endpoint
 * label, and returns it unsent. getDefaultErrorListener supplies a ready-made error handler that
 * shows a toast and logs the error message.
 */
package com.ixlatra.o2o.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class O2OJsonRequestManager {

	/**
	 * Keys for request fields; inside this class only FIELD_KEY_APP_TYPE is used, by the login and
	 * register requests.
	 */
	public static final String FIELD_KEY_APP_TYPE = "type";
	public static final String FIELD_KEY_VERIFY_CODE = "code";
	public static final String FIELD_KEY_PASSWORD = "password";
	public static final String FIELD_KEY_USER_COMMENT = "userComment";
	public static final String FIELD_KEY_USER_RATING = "userRating";
	public static final String FIELD_KEY_PHONE = "phone";
	public static final String FIELD_KEY_END_DATE = "endDate";
	public static final String FIELD_KEY_START_DATE = "startDate";
	public static final String FIELD_KEY_CANCEL_REASON = "reason";
	public static final String FIELD_KEY_TEACHER_COMMENT = "teacherComment";
	public static final String FIELD_KEY_TEACHER_ID = "teacherId";
	public static final String FIELD_KEY_ID = "id";
	public static final String FIELD_KEY_HEADER = "header";

	/**
	 * Shared URL parts read by every factory method; they stay null and 0 until initialize or a
	 * setter runs.
	 */
	protected String mBaseUrl;
	protected int mServiceVersion;
	protected String mAppName;
	
	protected O2OJsonRequestManager(){
		
	}
	
	protected static O2OJsonRequestManager sInstance;		
	/**
	 * Returns the static sInstance as it stands; this class itself never assigns it.
	 */
	public static O2OJsonRequestManager getInstance(){
		return sInstance;
	}
	
	/**
	 * Sets fixed defaults without reading conf; the empty mAppName means login and register send
	 * an empty type value.
	 */
	public void initialize(JSONObject conf){
		mBaseUrl = "http://203.0.113.10:7368";
		mServiceVersion = 1;
		mAppName = "";
		
	}
	
	/**
	 * The base URL is stored before the version is parsed, so a non-numeric version such as "v1"
	 * throws NumberFormatException after mBaseUrl has already changed.
	 */
	public void setBaseUrlAndServiceVersion(String baseUrl, String serviceVersion) {

		mBaseUrl = baseUrl;
		mServiceVersion = Integer.parseInt(serviceVersion);

	}
	public void setTestUrlAndServiceVersion() {

		mBaseUrl = "http://203.0.113.20:8080";
		mServiceVersion = 1;

	}
	
	public O2OJsonRequest createBasicInfoRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = String.format("%s/%d/info", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"info",
			listener,
			errorListener);		
		return request;
	}

	public O2OJsonRequest createLoginRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/user/login", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"login",
			listener,
			errorListener);
		// Login and register are the only requests that add a post field in this class; the others
		// leave the body to the caller.
		request.putPostString(FIELD_KEY_APP_TYPE, mAppName);
		return request;
	}

	public O2OJsonRequest createLoginOutRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/user/logout", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"logout",
			listener,
			errorListener);		
		return request;
	}

	public O2OJsonRequest createRegisterRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/user/register", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"register",
			listener,
			errorListener);
		request.putPostString(FIELD_KEY_APP_TYPE, mAppName);
		return request;
	}

	public O2OJsonRequest createVerifyCodeRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String phone){

		// The phone is inserted into the path as given, without URL encoding; a null phone becomes
		// the text "null" in the URL.
		String url = String.format("%s/%d/user/verify/%s", mBaseUrl, mServiceVersion, phone );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"verify",
			listener,
			errorListener);		
		return request;	
	}	
	
	public O2OJsonRequest createListLessonRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = String.format("%s/%d/lesson", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"list_lesson",
			listener,
			errorListener);		
		return request;
	}
	
	public O2OJsonRequest createLessonDetailRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId){
		
		// courseEntryId 42 gives ".../1/lesson/42"; the feedback and appeal requests append one
		// more segment to that same path.
		String url = String.format("%s/%d/lesson/%d", mBaseUrl, mServiceVersion, courseEntryId );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"lesson_detail",
			listener,
			errorListener);		
		return request;	
	}

	public O2OJsonRequest createLessonFeedbackRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId){
		
		String url = String.format("%s/%d/lesson/%d/feedback", mBaseUrl, mServiceVersion, courseEntryId );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"feedback",
			listener,
			errorListener);		
		return request;	
	}

	public O2OJsonRequest createLessonAppealRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int courseEntryId){
		
		String url = String.format("%s/%d/lesson/%d/appeal", mBaseUrl, mServiceVersion, courseEntryId );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"appeal",
			listener,
			errorListener);		
		return request;	
	}

	public O2OJsonRequest createUseProFileRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/user", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"userinfo",
			listener,
			errorListener);
		return request;
	}

	//order
	public O2OJsonRequest createRechargeRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int value){
		
		// The amount travels in the path, not the body: value 100 gives ".../1/order/100".
		String url = String.format("%s/%d/order/%d", mBaseUrl, mServiceVersion, value );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"recharge",
			listener,
			errorListener);		
		return request;	
	}
	
	//teacher
	public O2OJsonRequest createRecentLessonsRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/teacher/lesson/recent", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"recentLessons",
			listener,
			errorListener);		
		return request;
	}
	
	public O2OJsonRequest createTeacherInfoRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String phone){
		
		String url = String.format("%s/%d/teacher/phone/%s", mBaseUrl, mServiceVersion, phone );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"teacherInfoByPhone",
			listener,
			errorListener);		
		return request;
	}
	
	//arrangement
	public O2OJsonRequest createApplyCourseRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/arrangement", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"applyCourse",
			listener,
			errorListener);
		return request;
	}
	
	public O2OJsonRequest cancelApplyCourseRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int arrangementId){
		
		// Cancelling is a POST to the arrangement's own path plus "/cancel", while
		// createArrangementRequest reads the same arrangement with a GET and no suffix.
		String url = String.format("%s/%d/arrangement/%d/cancel", mBaseUrl, mServiceVersion, arrangementId );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.POST,
			url,
			"cancelCourse",
			listener,
			errorListener);		
		return request;	
	}
	
	//arrangements of user
	public O2OJsonRequest createLockArrangementsRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){

		String url = String.format("%s/%d/user/locked", mBaseUrl, mServiceVersion );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"getLockArrangements",
			listener,
			errorListener);	
		return request;
	}

	//arrangement
	public O2OJsonRequest createArrangementRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int arrangementId){
		
		String url = String.format("%s/%d/arrangement/%d", mBaseUrl, mServiceVersion, arrangementId );
		O2OJsonRequest request = new O2OJsonRequest(
			Request.Method.GET,
			url,
			"getArrangement",
			listener,
			errorListener);		
		return request;	
	}

	/**
	 * The listener holds on to the given context for as long as any request using it is alive.
	 */
	public static Response.ErrorListener getDefaultErrorListener(final Context context, final String tag){
		Response.ErrorListener listener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, R.string.message_network_exception, Toast.LENGTH_SHORT).show();
				
				// Logging is skipped when the error has no message, so Log.d is never handed a
				// null message.
				if(null != error.getMessage()){
					Log.d(tag,error.getMessage());
				}
			}
		};
		
		return listener;
	}
		
}
