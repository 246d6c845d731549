/*
 * Reads one wallet transaction from JSON into its date, payer name, amount and trade type. A
 * missing key leaves its default of 0 or null.
 */
package com.ixlatra.o2o.teacher.mywallet;

import com.ixlatra.o2o.common.CommonUtils;

import org.json.JSONObject;

public class AccoutInfo {
	
	private long mDate;
	private String mPayerName;
	private int mSumCount;
	private  int tradeType;
	
	public AccoutInfo(JSONObject data) {
		if (data != null) {
			try {
				if (data.has("tradingType")) {
					String trading_type = data.optString("tradingType");
					try {
						// A value that is not a number, such as "abc", gives 0, the same as a
						// missing key.
						tradeType = Integer.parseInt(trading_type);
					} catch (Exception e) {
						tradeType = 0;	
					}
				}
				if (data.has("transPrice")) {
					mSumCount = data.optInt("transPrice");
				}
				if (data.has("createdDate")) {
					mDate = data.optLong("createdDate");
				}

				if (data.has("name")) {
					mPayerName = data.optString("name");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public String getPayerName() {
		return mPayerName;
	}

	public long getDateLong() {
		return mDate;
	}

	/**
	 * Formats mDate with two spaces between the date and the time.
	 */
	public String getDate() {
		String date = CommonUtils.utcMillisecondFormat(mDate,
				"yyyy-MM-dd  HH:mm");
		return date;
	}

	public int getSumCount() {
		return mSumCount;
	}
	
	public int getTradeType(){
		return tradeType;
	}
}
