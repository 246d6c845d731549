/*
 * Shows a teacher's weekly availability as an eight-column grid and lets each cell be toggled on
 * the server. On creation it loads the slots once into the shared PersonalInfoSet cache, with a
 * loading dialog that stays up until a reply ends it; later views are built from that cache. A tap
 * flips the cell on screen at once and then sends a create or delete request for that slot's
 * server id. The reply either flips the cached copy to match or redraws from the cache. A
 * transport failure clears both cache and grid, and taps are refused until a later load reply
 * clears the error flag.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.O2OGridView;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o_teacher.R;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class PersonalTimeFragment extends FragmentV4UMengAnalytics
{
	private View mRootView;
	private O2OGridView mGridView;
	private LayoutInflater mInflater;
	
	/**
	 * Set by a failed load or update request. While true, grid taps only show a toast; a later
	 * successful reply clears it.
	 */
	private boolean mIsNetError = false;
	private boolean mIsUpdateDataInProcess = false;
	/**
	 * Created by setUpdateDateStart and dismissed by setUpdateDateEnd; null until a load starts.
	 */
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the cache is already filled, no request is sent and onCreateView draws the cached
		// slots.
		upTimeSlotInfoFromNet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.fragment_available_time, container, false);
		createWeekDayBar();
		createGridView();

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A load still in flight is dropped with its dialog; a new fragment loads again.
		AppController.getInstance().cancelPendingRequests(PersonalTimeFragment.class.getSimpleName());
		// Keeps the current error flag while dismissing any loading dialog, so the dialog does not
		// outlive the fragment.
		setUpdateDateEnd(mIsNetError);
	}

	private void createWeekDayBar()
	{
		// Only indices 1 to 7 are read; the first title cell, above the time-label column, stays
		// empty.
		String[] labels = AppController.getInstance().getResources().getStringArray(R.array.week_day_labels);
		
		ViewGroup weekDayBar = (ViewGroup) mRootView.findViewById(R.id.week_day_title);
		
		Calendar c = Calendar.getInstance();
		int dayofWeek = c.get(Calendar.DAY_OF_WEEK);
		// Eight title cells line up with the grid's eight columns.
		for (int i = 0; i < 8; i++)
		{
			TextView dayTitleView = createDayTitleView(weekDayBar);
			if (i > 0)
			{
				dayTitleView.setText(labels[i]);
				// Calendar.DAY_OF_WEEK runs from 1 for Sunday; the cells run Monday (1) to
				// Sunday (7), so Monday (2) highlights i == 1 and Sunday (1) i == 7.
				if(i == (dayofWeek + 5) % 7 + 1)
				{
					dayTitleView.setTextColor(getActivity().getResources().getColor(R.color.open_item_back));
				}
				else
				{
					dayTitleView.setTextColor(getActivity().getResources().getColor(com.ixlatra.o2o.common.R.color.normal_text_black));
				}
			}
		}
	}

	private TextView createDayTitleView(ViewGroup viewGroup)
	{
		// Inflating with a root attaches the new item and returns the root, not the item, so the
		// item is found at the child count taken before inflating.
		int childIndex = viewGroup.getChildCount();
		mInflater.inflate(R.layout.weekday_title_item, viewGroup);
		TextView dayTitleView = (TextView) viewGroup.getChildAt(childIndex);

		return dayTitleView;
	}

	private void createGridView()
	{
		int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Eight equal columns: on a 1080-pixel-wide screen each cell is 135 pixels, which the
		// adapter draws 132 square.
		int cellWidth = scrWidth / 8;

		mGridView = (O2OGridView) mRootView.findViewById(R.id.grid_time);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// An empty array makes the adapter start with all 120 cells clear; cached slots, when
		// present, are shown right away instead.
		int[] tmpArray = new int[0];
		Arrays.fill(tmpArray, 0);
		if(PersonalInfoSet.getInstance().isTimeSlotInfoUpdate())
		{
			tmpArray = PersonalInfoSet.getInstance().getTimeSlotInfo().getDispalyResult();
		}
		mGridView.setAdapter(new PersonalTimeGridAdapter(tmpArray, cellWidth, getActivity()));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// After a failed request the grid holds no slot data, so taps are refused rather
				// than sent.
				if(PersonalTimeFragment.this.mIsNetError)
				{
					Toast hint_toast = Toast.makeText(getActivity(), "网络异常，请稍后再试！", Toast.LENGTH_SHORT);
					hint_toast.setGravity(Gravity.CENTER, 0, 0);
					hint_toast.show();
				}
				else
				{
					updateTimeSlotState(position);
				}
			}
		});
	}
	
	//---------------------------------------------------------------------//
	//用于从网络更新时间段信息
	//---------------------------------------------------------------------//
	private void upTimeSlotInfoFromNet()
	{
		
		// Loads only when the shared cache is not filled, so a fragment created later reuses the
		// cached slots without a request.
		if(!PersonalInfoSet.getInstance().isTimeSlotInfoUpdate())
		{
			O2OJsonRequest myTimeSlotRequest = TeacherJsonRequestManager.getTeacherInstance()
			.createMyTimeSlotRequest(new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject json)
				{
					O2OJsonResponse res = new O2OJsonResponse(json);
					if (res.isSuccessful())
					{
						PersonalTimeFragment.this.restoreOriginFragment();
						PersonalInfoSet.getInstance().updateTimeSlotInfo(res.getData());
						PersonalTimeFragment.this.upDateDisplayContent();
						PersonalTimeFragment.this.setUpdateDateEnd(false);
					}
					else
					{
						// A reply the server marks unsuccessful ends the load without setting the
						// error flag, so taps stay allowed, and shows the exception view whose
						// click retries.
						PersonalTimeFragment.this.setUpdateDateEnd(false);
						PersonalTimeFragment.this.upDateDisplayContent();
						PersonalTimeFragment.this.showNetworkExceptionFragment();
					}
				}
			}, 
			new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A transport failure sets the error flag and empties both cache and grid, so
					// nothing stale can be toggled until a retry loads again.
					PersonalTimeFragment.this.setUpdateDateEnd(true);
					PersonalTimeFragment.this.clearDisplayAndLocalData();
					PersonalTimeFragment.this.showNetworkExceptionFragment();					
				}
				
			});
			// The tag lets onDestroy cancel this request. The dialog opens after commit, but
			// Volley delivers replies later on the main thread, so setUpdateDateEnd still finds it
			// to dismiss.
			myTimeSlotRequest.commit(PersonalTimeFragment.class.getSimpleName());
			setUpdateDateStart();
		}
	}
	
	private void setUpdateDateStart()
	{
		String msg_hit = getActivity().getString(com.ixlatra.o2o.common.R.string.personal_netreq_inprocess);
		mLoadingDialog = ProgressDialog.show(getActivity(), "", msg_hit, true);
		this.mIsUpdateDataInProcess = true;
	}
	
	private void setUpdateDateEnd(boolean error)
	{
		this.mIsUpdateDataInProcess = false;
		this.mIsNetError = error;
		if(this.mLoadingDialog != null && this.mLoadingDialog.isShowing())
		{
			this.mLoadingDialog.dismiss();
		}
	}
	
	private void updateTimeSlotState(int displayPosition)
	{
		// Accepts the 120 grid positions, 15 rows of 8, numbered 0 to 119.
		if(displayPosition >= 0 && displayPosition < 120)
		{
			// Without cached data there is no server id to send.
			if(!PersonalInfoSet.getInstance().isTimeSlotInfoUpdate())
			{
				Toast.makeText(getActivity(), "数据正在更新，请您耐心等待", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				// The cell is flipped on screen before the request is sent; a failed reply, or a
				// cell without a slot, redraws from the cached data, which were not flipped.
				updateSingleDisplayUnit(displayPosition);
				TimeSlotInfo tmpSlotInfo = PersonalInfoSet.getInstance().getTimeSlotInfo();
				int curState = tmpSlotInfo.getUsableState(displayPosition);
				int realID = tmpSlotInfo.getRealID(displayPosition);
				// Time-label cells (positions 0, 8, 16 and so on) never have a slot, because slot
				// positions are never multiples of 8, so tapping one ends here.
				if(curState == -1 || realID == -1)
				{
					upDateDisplayContent();
					Toast.makeText(getActivity(), "时间段数据获取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
					return;
				}
				String operation;
				// An available slot (state 1) is removed from the schedule; an unavailable one is
				// added.
				if(curState == 1)
				{
					operation = "delete";
				}
				else
				{
					operation = "create";
				}
				O2OJsonRequest myTimeSlotUpdateRequest = TeacherJsonRequestManager.getTeacherInstance()
				.createUpdateTimeSlotRequest(new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject json)
					{
						O2OJsonResponse res = new O2OJsonResponse(json);
						PersonalTimeFragment.this.mIsNetError = false;
						if(res.isSuccessful())
						{
							// The reply echoes the sent slot ids; flipping those units in the
							// cache makes it agree with the cell already flipped on screen.
							PersonalInfoSet.getInstance().getTimeSlotInfo().reverseUsableState(json);
						}
						else
						{
							Toast.makeText(getActivity(), R.string.personal_timeslot_wrong, Toast.LENGTH_SHORT).show();
							upDateDisplayContent();
						}
					}
				}, 
				new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Unlike an unsuccessful reply, which undoes only this cell, a transport
						// failure drops all local data.
						PersonalTimeFragment.this.mIsNetError = true;
						PersonalTimeFragment.this.clearDisplayAndLocalData();
						Toast.makeText(getActivity(), R.string.message_network_exception, Toast.LENGTH_SHORT).show();
					}
					
				}, realID, operation);
				myTimeSlotUpdateRequest.commit();
			}
		}
	}
	//-------------------------------------------------------------------//
	
	private void upDateDisplayContent()
	{
		// Does nothing when the cache is empty, leaving the grid as it is.
		if(PersonalInfoSet.getInstance().isTimeSlotInfoUpdate())
		{
			int[] tmpArray = PersonalInfoSet.getInstance().getTimeSlotInfo().getDispalyResult();
			PersonalTimeGridAdapter adapter = (PersonalTimeGridAdapter)mGridView.getAdapter();
			// Clearing the single-cell mark first makes getView rebuild every cell instead of
			// reusing recycled views.
			adapter.setRefreshAllItems();
			adapter.reFillDataSourse(tmpArray);
			adapter.notifyDataSetChanged();
		}

	}	
	
	private void updateSingleDisplayUnit(int position)
	{
		// Position 0 is the corner time-label cell and is left alone.
		if(position > 0 && position < 120)
		{
			PersonalTimeGridAdapter adapter = (PersonalTimeGridAdapter)mGridView.getAdapter();
			adapter.refreshSelectItem(position);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void clearDisplayAndLocalData()
	{
		PersonalInfoSet.getInstance().resetTimeSlotInfo();
		// Must be exactly 120 long, or reFillDataSourse keeps the old contents.
		int[] tmpArray = new int[120];
		Arrays.fill(tmpArray, 0);
		PersonalTimeGridAdapter adapter = (PersonalTimeGridAdapter)mGridView.getAdapter();
		adapter.setRefreshAllItems();
		adapter.reFillDataSourse(tmpArray);
		adapter.notifyDataSetChanged();
	}
	
	private void showNetworkExceptionFragment()
	{
		// The click starts the load again, which sends a request only if the cache is still not
		// filled.
		super.showNetworkExceptionFragment(new View.OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				PersonalTimeFragment.this.upTimeSlotInfoFromNet();			
			}
			
		});
	}
}
