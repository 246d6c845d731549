/*
 * Backs the 120-cell availability grid, 15 rows of 8, from its own copy of slot states. Column 0
 * of each row shows an hour label, and any other cell is marked when its value is 1. The fragment
 * either replaces the whole copy and calls setRefreshAllItems, or flips one cell with
 * refreshSelectItem, and then notifies the grid.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.R;

import java.util.Arrays;

public class PersonalTimeGridAdapter extends BaseAdapter
{
	private Context mContext;
	private int mCellWidth;
	private int mCurSelItem = 0;

	/**
	 * Callers' arrays are copied in, so changes to theirs do not show until they are passed in
	 * again.
	 */
	private int[] mTimeslot = new int[120];
	private String[] mTimeLable;

	public PersonalTimeGridAdapter(int[] timeslot, int cellWidth, Context context)
	{
		Arrays.fill(mTimeslot, 0);
		// An array of any other length, such as the fragment's empty start array, leaves every
		// cell at 0.
		if(timeslot.length == 120)
		{
		    System.arraycopy(timeslot, 0, mTimeslot, 0, timeslot.length);
		}
		mCellWidth = cellWidth;
		mContext = context;
		mTimeLable = mContext.getResources().getStringArray(R.array.time_slot);
	}
	
	public void reFillDataSourse(int[] timeslot)
	{
		if(timeslot.length == 120)
		{
		    System.arraycopy(timeslot, 0, mTimeslot, 0, timeslot.length);
		}
	}

	@Override
	public int getCount()
	{
		return mTimeslot.length;
	}

	@Override
	public Object getItem(int position)
	{
		return mTimeslot[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View view = null;
	    if(position < 0 || position >= mTimeslot.length)
	    {
	    	return view;
	    }
	    
	    // After refreshSelectItem, the first call for a different position that has a recycled
	    // view returns that view unchanged and clears the mark. Every other call builds a fresh
	    // cell, which draws the current value.
	    if (mCurSelItem != 0 && convertView != null && mCurSelItem != position)
		{
	    		mCurSelItem = 0;
	    		view = convertView;
		}
		else
		{
			TextView timelableView = null;
			if (position % 8 == 0)
			{
				view = View.inflate(AppController.getInstance(), com.ixlatra.o2o_teacher.R.layout.grid_item_sliderbar, null);
				timelableView = (TextView) view.findViewById(com.ixlatra.o2o_teacher.R.id.item_time_text);
				// The label is chosen by row: position 16 is row 2 and shows mTimeLable[2].
				int line = position / 8;
				timelableView.setText(mTimeLable[line]);
			}
			else
			{
				view = View.inflate(AppController.getInstance(), com.ixlatra.o2o_teacher.R.layout.grid_item_usabletime, null);
				timelableView = (TextView) view.findViewById(com.ixlatra.o2o_teacher.R.id.item_state_view);
			}

			// 设置每个小格子的大小为屏幕的宽度/8减3
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mCellWidth - 3, mCellWidth - 3);
			timelableView.setLayoutParams(lp);

			// 0-取消 0位空 1...设置
			if (mTimeslot[position] == 1 && position % 8 != 0)
				timelableView.setBackground(mContext.getResources().getDrawable(com.ixlatra.o2o_teacher.R.drawable.grid_time_slot_select));
		}

		return view;
	}
	
	public void refreshSelectItem(int position)
	{
		if(position > 0 && position < mTimeslot.length)
		{
			if (mTimeslot[position] == 1)
				mTimeslot[position] = 0;
			else
				mTimeslot[position] = 1;
			
			mCurSelItem = position;
		}
	}
	
	public void setRefreshAllItems()
	{
		mCurSelItem = 0;		
	}

	static class ViewHolder
	{
		TextView timeStateView;
	}

}
