/*
 * Parses one server slot, an hour on one weekday with an availability flag, and maps it to a grid
 * position.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import org.json.JSONObject;

public class TimeSlotUnit
{
	//内部数据成员
	private int mDisplayPositonID = -1;
	/**
	 * Stays 0 when the reply has no id.
	 */
	private int mRealID = 0;
	private int mUseble = 0;
	private int mStartTime = 0;
	private int mEndTime = 0;
	private int mDayofWeek = 0;

	public TimeSlotUnit(JSONObject data)
	{
		if (data != null)
		{
			if(data.has("id"))
			{
				mRealID = data.optInt("id");
			}
			if(data.has("dayOfWeek"))
			{
				mDayofWeek = data.optInt("dayOfWeek");
			}
			if(data.has("hourOfDayStart"))
			{
				mStartTime = data.optInt("hourOfDayStart");
			}
			if(data.has("hourOfDayEnd"))
			{
				mEndTime = data.optInt("hourOfDayEnd");
			}
			mDisplayPositonID = decideDisplayPosition(mDayofWeek, mStartTime, mEndTime);
			boolean isusable = false;
			if(data.has("isAvailable"))
			{
				isusable = data.optBoolean("isAvailable");
			}
			if(isusable)
			{
				// Availability is stored as 1 or 0, the values the grid draws.
				mUseble = 1;
			}
			else
			{
				mUseble = 0;
			}
			
		}
	}
	
	public int getRealID()
	{
		return mRealID;
	}
	
	public int getDisplayPositionID()
	{
		return mDisplayPositonID;
	}
	
	public void setUseble(int state)
	{
		mUseble = state;
	}
	
	public int getUseble()
	{
		return mUseble;
	}
	
	public void reverseUseble()
	{
		if(mUseble == 1)
		{
			mUseble = 0;
		}
		else
		{
			mUseble = 1;
		}
	}

	public static int decideDisplayPosition(int dayOfWeek, int starTime, int endTime)
	{
		int ret = -1;
		
		// Only one-hour slots starting at hours 8 to 22 on days 1 to 7 get a position. Others get
		// -1, and TimeSlotInfo drops them.
		if ((starTime >= 8) && (starTime <= 22) && (endTime >=9) && (endTime <= 23)
			&& (dayOfWeek >= 1) && (dayOfWeek <= 7)	&& ((endTime - starTime) == 1))
		{
			// The row is the start hour minus 8 and the column is the day: day 3 from 10 to 11
			// gives (10-8)*8+3 = 19, and the largest, 22 on day 7, gives 119.
			ret = (starTime - 8) * 8 + dayOfWeek;
		}

		return ret;
	}
	
}
