/*
 * Holds one week's slots parsed from a server reply, keyed by grid position, and turns them into
 * the 120-value state array that the grid draws. Before sending an update, the fragment looks up a
 * cell's state and server id here. After a successful update, it flips the cached units whose ids
 * the reply echoes.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotInfo
{
	private int[] mTimeSlotResult = new int[120];
	/**
	 * Keyed by display position; a later result with the same position replaces the earlier one.
	 */
	private HashMap<Integer, TimeSlotUnit> mDetailSlotInfo;

	public TimeSlotInfo(JSONObject data)
	{
		Arrays.fill(mTimeSlotResult, 0);
		mDetailSlotInfo = new HashMap<Integer, TimeSlotUnit>();
		
		if (data != null)
		{
			try
			{
				if (data.has("results"))
				{
					JSONArray result_array = data.optJSONArray("results");
					if(result_array != null)
					{
						int array_size = result_array.length();
						JSONObject unit_obj;
						TimeSlotUnit tmpUnit;
						for(int i=0; i < array_size; i++)
						{
							unit_obj = result_array.getJSONObject(i);
							tmpUnit = new TimeSlotUnit(unit_obj);
							if(tmpUnit.getDisplayPositionID() != -1)
							{
								mDetailSlotInfo.put(tmpUnit.getDisplayPositionID(), tmpUnit);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				// A malformed entry stops parsing; units read before it are kept.
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Rebuilds the array from the map on each call and returns that same array, so a caller that
	 * keeps it sees it overwritten by the next call. Cells with no slot stay 0.
	 */
	public int[] getDispalyResult()
	{
		//操作目标初始化
		Arrays.fill(mTimeSlotResult, 0);
		
		Iterator<Map.Entry<Integer, TimeSlotUnit>> iter = mDetailSlotInfo.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<Integer, TimeSlotUnit> entry = iter.next();
			
			Integer disPlayID = entry.getKey();
			TimeSlotUnit tmpUnit = entry.getValue();
			
			if(disPlayID > 0 && disPlayID < 120)
			{
				mTimeSlotResult[disPlayID] = tmpUnit.getUseble();
			}
		}
		
		return mTimeSlotResult;
	}	
	
	public void setUsableState(int disPlayPosition, int state)
	{
		if(mDetailSlotInfo.containsKey(disPlayPosition))
		{
			mDetailSlotInfo.get(disPlayPosition).setUseble(state);
		}
	}
	
	public void reverseUsableState(JSONObject json)
	{
		if(json != null)
		{
			int[] real_ids = new int[0];
			if(json.has("requesterInformation"))
			{
				JSONObject req_obj = json.optJSONObject("requesterInformation");
				if(req_obj != null && req_obj.has("receivedParams"))
				{
					JSONObject req_param_obj = req_obj.optJSONObject("receivedParams");
					if(req_param_obj != null && req_param_obj.has("timeRangeId"))
					{
						// Each listed id flips every unit with that id, so an id listed twice
						// flips back to where it was.
						JSONArray id_array = req_param_obj.optJSONArray("timeRangeId");
						int size = id_array.length();
						real_ids = new int[size];
						for(int i=0; i<size; i++)
						{
							real_ids[i] = id_array.optInt(i);
						}
					}
				}
			}
			
			for(int i=0, size = real_ids.length; i<size; i++)
			{
				Iterator<Map.Entry<Integer, TimeSlotUnit>> iter = mDetailSlotInfo.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<Integer, TimeSlotUnit> entry = iter.next();
					TimeSlotUnit tmpUnit = entry.getValue();
					if(tmpUnit.getRealID() == real_ids[i])
					{
						tmpUnit.reverseUseble();
					}
				}
			}
		}
	}
	
	public int getUsableState(int disPlayPosition)
	{
		// -1 means there is no slot at this position, which the fragment treats as an error.
		int state = -1;
		if(mDetailSlotInfo.containsKey(disPlayPosition))
		{
			state = mDetailSlotInfo.get(disPlayPosition).getUseble();
		}
		return state;
	}
	
	public int getRealID(int disPlayPosition)
	{
		int realID = -1;
		if(mDetailSlotInfo.containsKey(disPlayPosition))
		{
			realID = mDetailSlotInfo.get(disPlayPosition).getRealID();
		}
		return realID;
	}
}
