/*
 * Defines analytics events reported through MobclickAgent. Each event subclass sets its event id
 * in its constructor and exposes public string fields; the caller fills those fields and then
 * calls send, which first runs serialize to copy the fields into the event's key-value map and
 * then passes the id and map to MobclickAgent.onEvent. The UMENG_* constants are ready-made texts
 * for the result and reason fields.
 */
package com.ixlatra.o2o.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class O2OUMengDefine {
	
	/**
	 * Texts meant for the result and reason fields of the events below.
	 */
	public static final String UMENG_RESULT_SUCCESS = "success";
	public static final String UMENG_RESULT_FAIL = "fail";
	public static final String UMENG_REASON_FAIL_NETWORK = "network";
	public static final String UMENG_REASON_FAIL_RESPONSE = "response";
	public static final String UMENG_REASON_RECHARGEUMEVENT_FAIL_ERROR = "recharge fail";
	public static final String UMENG_REASON_RECHARGEUMEVENT_CANCEL_ERROR = "recharge cancel";	
	public static final String UMENG_REASON_RECHARGEUMEVENT_TN_ERROR = "tn error";	
	/**
	 * Both not-teacher constants hold the same text, so phone search and choice search report that
	 * outcome with an identical reason.
	 */
	public static final String UMENG_REASON_PHONESEARCHUMEVENT_NOT_TEACHER = "NotTeacher";
	public static final String UMENG_REASON_CHOICESEARCHUMEVENT_NOT_TEACHER = "NotTeacher";

	
	public static final String VERSION_KEY = "UMENG_VERSION";
	public static final String URL_KEY = "UMENG_URL";
	
    public static abstract class UMEventBase{
        private Context context;
        /**
         * Collects the attributes sent with the event; it lives as long as the event object, so a
         * second send reuses the map and rewrites each key with the current field value.
         */
        private Map<String,String> map_value = new HashMap<String, String>();
        /**
         * Each subclass constructor replaces this with its own event id before any send.
         */
        protected String eventId = new String("");

        public void addKeyValue(String k, String v)
        {
            // Null keys or values are dropped rather than stored, so setting an event field to
            // null leaves that attribute out of the map on a first send.
            if(k != null && v != null)
                map_value.put(k,v);
        }
        public void setContext(Context context)
        {
            this.context = context;
        }

        /**
         * Uses the context passed here and ignores any stored by setContext.
         */
        public void send(Context context)
        {
            serialize();
            MobclickAgent.onEvent(context, eventId, map_value);
        }
        /**
         * Depends on setContext having been called; otherwise the stored context is null when
         * handed to MobclickAgent.
         */
        public void send()
        {
            serialize();
            MobclickAgent.onEvent(context, eventId, map_value);
        }
        /**
         * Subclasses copy their fields into the map here; send calls it just before reporting, so
         * any field change made before send is included.
         */
        protected abstract void serialize();
    }


    public static class StartUpUMEvent extends UMEventBase{
        /**
         * Fields start as empty strings, so each attribute is sent as an empty value unless the
         * caller sets it.
         */
        public String phoneNumber = new String();
        public String result = new String();
        public String reason = new String();

        public StartUpUMEvent(){
            this.eventId = "StartUpUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("phoneNumber", phoneNumber);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }

    public static class LogoutUMEvent extends UMEventBase{
        public String phoneNumber = new String();
        public String result = new String();
        public String reason = new String();

        public LogoutUMEvent(){
            this.eventId = "LogoutUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("phoneNumber", phoneNumber);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }

    public static class LoginUMEvent extends UMEventBase{
        /**
         * autoLogin is a plain string like the others, so the caller decides its text form.
         */
        public String autoLogin = new String();
        public String phoneNumber = new String();
        public String result = new String();
        public String reason = new String();

        public LoginUMEvent(){
            this.eventId = "LoginUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("autoLogin", autoLogin);
            this.addKeyValue("phoneNumber", phoneNumber);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }

    public static class RegisterUMEvent extends UMEventBase{
        public String phoneNumber = new String();
        public String mode = new String();
        public String result = new String();
        public String reason = new String();

        public RegisterUMEvent(){
            this.eventId = "RegisterUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("phoneNumber", phoneNumber);
            this.addKeyValue("mode", mode);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }



    public static class PhoneSearchUMEvent extends UMEventBase{
        public String phoneNumber = new String();
        public String result = new String();
        public String reason = new String();

        public PhoneSearchUMEvent(){
            this.eventId = "PhoneSearchUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("phoneNumber", phoneNumber);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }
    
    

    /**
     * Carries the chosen search filters; each filter is sent under a key equal to its field name.
     */
    public static class ChoiceSearchUMEvent extends UMEventBase{
        public String course = new String();
        public String grade = new String();
        public String zone = new String();
        public String teacherLevel = new String();
        public String courseTime = new String();
        public String teacherSex = new String();
        public String result = new String();
        public String reason = new String();

        public ChoiceSearchUMEvent(){
            this.eventId = "ChoiceSearchUMEvent";
        }
        @Override
        protected void serialize()
        {
            this.addKeyValue("course", course);
            this.addKeyValue("grade", grade);
            this.addKeyValue("zone", zone);
            this.addKeyValue("teacherLevel", teacherLevel);
            this.addKeyValue("courseTime", courseTime);
            this.addKeyValue("teacherSex", teacherSex);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }
    
    
    
    /**
     * Ids and times are strings here, so callers convert numeric ids and time values to text
     * before setting them.
     */
    public static class ArrangeCourseUMEvent extends UMEventBase{
        public String studentId = new String();
        public String gradeId = new String();
        public String courseId = new String();
        public String addressId = new String();	
        public String startTime = new String();
        public String endTime = new String();
        public String result = new String();
        public String reason = new String();

        public ArrangeCourseUMEvent(){
            this.eventId = "ArrangeCourseUMEvent";
        }
        @Override
        protected void serialize()
        {
        	this.addKeyValue("studentId", studentId);
        	this.addKeyValue("gradeId", gradeId);
        	this.addKeyValue("courseId", courseId);
        	this.addKeyValue("addressId", addressId);
            this.addKeyValue("startTime", startTime);
            this.addKeyValue("endTime", endTime);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }
    
    
    public static class StartCourseUMEvent extends UMEventBase{
        public String studentId = new String();
        public String gradeCourse = new String();
        public String grade = new String();
        public String course = new String();
        public String result = new String();
        public String reason = new String();

        public StartCourseUMEvent(){
            this.eventId = "StartCourseUMEvent";
        }
        @Override
        protected void serialize()
        {
  
        	this.addKeyValue("studentId", studentId);
        	this.addKeyValue("gradeCourse", gradeCourse);
        	this.addKeyValue("grade", grade);
        	this.addKeyValue("course", course);
            this.addKeyValue("course", course);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }    
    
    /**
     * Carries the same attributes as StartCourseUMEvent, under a different event id.
     */
    public static class EndCourseUMEvent extends UMEventBase{
        public String studentId = new String();
        public String gradeCourse = new String();
        public String grade = new String();
        public String course = new String();
        public String result = new String();
        public String reason = new String();

        public EndCourseUMEvent(){
            this.eventId = "EndCourseUMEvent";
        }
        @Override
        protected void serialize()
        {
  
        	this.addKeyValue("studentId", studentId);
        	this.addKeyValue("gradeCourse", gradeCourse);
        	this.addKeyValue("grade", grade);
        	this.addKeyValue("course", course);
            this.addKeyValue("course", course);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }

    /**
     * money is a string, so the amount is reported in whatever text form the caller gives it.
     */
    public static class RechargeUMEvent extends UMEventBase{
        public String money = new String();
        public String result = new String();
        public String reason = new String();

        public RechargeUMEvent(){
            this.eventId = "RechargeUMEvent";
        }
        @Override
        protected void serialize()
        {
  
        	this.addKeyValue("money", money);
            this.addKeyValue("result", result);
            this.addKeyValue("reason", reason);
        }
    }
    
   
        
}
