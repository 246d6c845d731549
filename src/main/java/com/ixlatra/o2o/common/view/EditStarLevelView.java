/*
 * Makes a star rating editable by tapping. Each star in the inflated large layout is tagged with
 * its 1-based level, and a tap on a star sets that level and reports the old and new levels to the
 * listener.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlatra.o2o.common.R;

public class EditStarLevelView extends StarLevelView {
	private OnStarLevelChangeListener mStarLevelChangeListener;
	
	public interface OnStarLevelChangeListener {
		public void onChange(int oldLevel, int newLevel);
	}

	public EditStarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.large_star_level_view, this, true);
		
		ViewGroup parentView = (ViewGroup)getChildAt(0);
		
		for (int index = 0; index < MAX_STAR_LEVEL; ++index) {
			ImageView starView = (ImageView)parentView.getChildAt(index);
			// The star at index 0 stands for level 1, so the last star is MAX_STAR_LEVEL.
			starView.setTag(Integer.valueOf(index + 1));
			
			starView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int starLevel = (Integer)view.getTag();
					
					// Tapping the star for the current level changes nothing, and the listener is
					// not called.
					if (starLevel != getStarLevel()) {
						int oldLevel = getStarLevel();
						setStarLevel(starLevel);
						
						if (mStarLevelChangeListener != null) {
							mStarLevelChangeListener.onChange(oldLevel, starLevel);
						}
					}
				}
			});
		}
	}
	
	public void setOnStarLevelChangeListener(OnStarLevelChangeListener l) {
		mStarLevelChangeListener = l;
	}
}
