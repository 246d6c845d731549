/*
 * Parses the server's JSON envelope of status, message and data, and offers typed lookups into the
 * data object. A status of 1 counts as success; any other value, including the 0 left behind when
 * status is missing or not a number, does not. Every data accessor dereferences mData, so they
 * need a response whose data field is a JSON object.
 */
package com.ixlatra.o2o.common;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O2OJsonResponse {

		public static final String TOKEN_STATUS = "status";
		public static final String TOKEN_MESSAGE = "message";
		public static final String TOKEN_DATA = "data";

		public static final String TOKEN_RESULTS = "results";
		
		public static final int RESPONSE_SUCCESS_STATUS = 1;
		public static final int RESPONSE_FAILURE_STATUS = 10000;
		
		
		private int mStatus;
		private String mMessage;
		private JSONObject mData;
		
		public O2OJsonResponse(JSONObject rawJson){
			
			try {
				// getInt throws when status is absent or not numeric, so the catch leaves mStatus
				// at 0 and mMessage and mData null.
				mStatus = rawJson.getInt(TOKEN_STATUS);
				mMessage = rawJson.optString(TOKEN_MESSAGE);
				mData = rawJson.optJSONObject(TOKEN_DATA); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public int getStatus(){
			return mStatus;
		}

		public boolean isSuccessful(){
			return mStatus == RESPONSE_SUCCESS_STATUS;
		}
		
		public String getMessage(){
			return mMessage;
		}
		
		public JSONObject getData(){
			return mData;
		}		
		
		
		public String getString(String token){
			return mData.optString(token);
		}
		
		public int getInt(String token){
			return mData.optInt(token);
		}

		public boolean getBoolean(String token){
			return mData.optBoolean(token);
		}
		
		public Calendar getCalendar(String token){
			
			// A missing or non-numeric value reads as 0, which gives a Calendar at the epoch
			// rather than null.
			long timeInterval = mData.optLong(token);
			Calendar dateTime = Calendar.getInstance();
			dateTime.setTimeInMillis(timeInterval);			
			
			return dateTime;
		}
		

		public BigDecimal getDecimal(String token){
			// JSON null and absent keys both become "", which returns null; text such as "12.50"
			// becomes a BigDecimal, while non-numeric text throws NumberFormatException.
			String decString = mData.isNull(token) ? "" : mData.optString(token);
			return TextUtils.isEmpty(decString) ? null : new BigDecimal(decString);
		}
		
		public JSONArray getJSONArray(String token){
			return mData.optJSONArray(token);
		}
		
		public JSONObject getJSONObject(String token){
			return mData.optJSONObject(token);
		}

		
}
