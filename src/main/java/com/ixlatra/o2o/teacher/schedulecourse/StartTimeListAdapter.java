/*
 * Feeds the start-time choices into the picker's list, one row per entry, and shows a check icon
 * on each row whose label equals the selected time passed in. The list is held by reference, so it
 * reflects the caller's list as it stands when rows are drawn.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.teacher.schedulecourse.StartTimeBean.StartTimeInfo;
import com.ixlatra.o2o_teacher.R;

import java.util.List;

public class StartTimeListAdapter extends BaseAdapter {
	
	private String timeText;
	private List<StartTimeInfo> timeInfos;
	
	public StartTimeListAdapter() {
		super();
		init();
	}
	
	public StartTimeListAdapter(String timeText, List<StartTimeInfo> timeInfos) {
		super();
		this.timeText = timeText;
		this.timeInfos = timeInfos;
		init();
	}

	private void init(){
	}

	@Override
	public int getCount() {
		return timeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return timeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row from the application context on every call, without reusing convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(AppController.getInstance(), R.layout.dialog_timelength_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.text_id);
		View choseIcon = view.findViewById(R.id.chose_icon);
		StartTimeInfo info = timeInfos.get(position);
		text.setText(info.getName());
		// timeText must be non-null here, because equals is called on it; the match is on exact
		// label text.
		if(timeText.equals(info.getName())){
			choseIcon.setVisibility(View.VISIBLE);
		}else{
			choseIcon.setVisibility(View.GONE);
		}
		return view;
	}

}
