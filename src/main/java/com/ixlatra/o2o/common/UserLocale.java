/*
 * Keeps the signed-in user's phone, id, ticket and message key in one eagerly created singleton
 * and mirrors most of them into the "userLocale" preferences file, with free-form customized items
 * in a second file. initialize reloads stored values at start-up and, like every setter that
 * saves, needs AppController's application context. The password stays in memory only. setTicket
 * also installs the ticket as the common Authorization header on O2OJsonRequest, and logout clears
 * the session fields while keeping the phone.
 */
package com.ixlatra.o2o.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserLocale {
	
	private boolean mMockTest = false;
	
	private final static UserLocale sInstance = new UserLocale();
	private static final String SP_NAME = "userLocale";
	private static final String SP_NAME_CUSTOMIZATION = "customizedItems";
	private static final String SP_KEY_PHONE = "phone";
	private static final String SP_KEY_USER_ID = "userId";
	private static final String SP_KEY_TICKET = "ticket";
	private static final String SP_KEY_MESSAGE_KEY = "messageKey";
	
	private String mPhone;
	private String mPassword;
	private int mUserId;
	private String mTicket;
	private String mMessageKey;
	private Calendar mLoginTime;
	private HashMap<String, String> mCustomizedItems;
	
	private UserLocale(){
		mPhone = "";
		mPassword = "";
		mUserId = 0;
		mTicket = "";
		mMessageKey = "";
		mCustomizedItems = new HashMap<String, String>();
	}

	
	public void initialize(){

		mPhone = loadStringItem(SP_KEY_PHONE);
		mTicket = loadStringItem(SP_KEY_TICKET);
		mMessageKey = loadStringItem(SP_KEY_MESSAGE_KEY);
		
		mUserId = loadIntegerItem(SP_KEY_USER_ID);
		
		// Login time is not stored, so after a restart a saved ticket alone marks the user as
		// logged in, with the time taken as now.
		if(!TextUtils.isEmpty(mTicket))
			mLoginTime = Calendar.getInstance();
		
		loadCustomizedItems();	
	}


	public boolean isMockTest() {
		return mMockTest;
	}
	
	public void setMockTest(boolean mockTest) {
		this.mMockTest = mockTest;
	}
	

	public static UserLocale getInstance(){
		return sInstance;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
		this.saveItem(SP_KEY_PHONE, this.mPhone);
	}


	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}


	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
		this.saveItem(SP_KEY_USER_ID, String.valueOf(this.mUserId));
	}

	public void setTicket(String ticket) {
		mTicket = ticket;
		O2OJsonRequest.setCommonHeaderEntry("Authorization", ticket);
		this.saveItem(SP_KEY_TICKET, ticket);
	}

	public String getTicket() {
		return mTicket;
	}

	public String getMessageKey() {
		return mMessageKey;
	}
	
	public void setMessageKey(String messageKey) {
		mMessageKey = messageKey;
		this.saveItem(SP_KEY_MESSAGE_KEY, this.mMessageKey);
	}
	
	/**
	 * Both a login time and a non-empty ticket are required; setTicket alone does not set the
	 * time.
	 */
	public boolean isLogined(){
		return  mLoginTime != null && !TextUtils.isEmpty(mTicket);
	}
	
	public Calendar getLoginTime() {
		return mLoginTime;
	}

	public void setLoginTime(Calendar loginTime) {
		mLoginTime = loginTime;
	}


	public void logout(){
		mUserId = 0;
		mLoginTime = null;
		mTicket = "";
		mMessageKey = "";
		mPassword = "";
		
		this.saveItem(SP_KEY_TICKET, mTicket);
		this.saveItem(SP_KEY_MESSAGE_KEY, mMessageKey);
		// The phone is written back unchanged, so it survives logout for the next sign-in.
		this.saveItem(SP_KEY_PHONE, mPhone);
		this.saveItem(SP_KEY_USER_ID, "0");
	}
	
	private void saveItem(String key, String value){
		Context context = AppController.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);		
		// commit writes synchronously, so each saving setter blocks until the value is stored.
		editor.commit();
	}
	
	private String loadStringItem(String key){
		Context context = AppController.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	private int loadIntegerItem(String key){
		Context context = AppController.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// User ids are saved as strings; a missing key reads as 0, and a non-numeric stored value
		// makes parseInt throw.
		String s = sp.getString(key, "0");		
		return Integer.parseInt(s);
	}	
	
	private void loadCustomizedItems(){
		Context context = AppController.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_CUSTOMIZATION, Context.MODE_PRIVATE);
		Map<String,?> keys = sp.getAll();
		 
		for(String key : keys.keySet()){
			// Each stored value is turned into a string with toString, whatever type it was saved
			// as.
			mCustomizedItems.put(key, keys.get(key).toString());
		}
	}
	
	public void putCustomizedItem(String key, String value){
		
		Context context = AppController.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_CUSTOMIZATION, Context.MODE_PRIVATE);
		
		// Null values are stored as "", so getCustomizedItem cannot tell a null from an empty
		// value.
		if(null == value)
			value = "";
		
		Editor editor = sp.edit();
		editor.putString(key, value);		
		editor.commit();
		
		mCustomizedItems.put(key, value);
	}
	
	public String getCustomizedItem(String key){
		// Keys never stored come back as "" rather than null.
		return mCustomizedItems.containsKey(key) ? mCustomizedItems.get(key) : "";
	}
}
