/*
 * Keeps a star rating from 0 to 5 and shows it by swapping images on the ImageViews inside the
 * first child, which subclasses must inflate.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlatra.o2o.common.R;

public abstract class StarLevelView extends LinearLayout {
	protected boolean mReadOnly = false;
	
	public static final int MIN_STAR_LEVEL = 0;
	public static final int MAX_STAR_LEVEL = 5;
	private int mStarLevel;
	
	public StarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getStarLevel() {
		return mStarLevel;
	}
	
	public void setStarLevel(int starLevel) {
		// Out-of-range values are clamped, so 7 becomes 5 and -1 becomes 0.
		if(starLevel > MAX_STAR_LEVEL) {
			starLevel = MAX_STAR_LEVEL;
		} else if(starLevel < MIN_STAR_LEVEL) {
			starLevel = MIN_STAR_LEVEL;
		}
		ViewGroup starWrapper = (ViewGroup) this.getChildAt(0);
		// Only stars between the old and new level change: going from 2 to 4 lights indices 2 and
		// 3. The shown images must therefore already match mStarLevel, which starts at 0.
		if(starLevel > mStarLevel) {
			for(int i=mStarLevel; i<starLevel; i++) {
				ImageView iv = (ImageView)starWrapper.getChildAt(i);
				iv.setImageResource(mReadOnly ? R.drawable.selected_star : R.drawable.selected_star_large);
			}
		} else if(starLevel < mStarLevel) {
			for(int i=starLevel; i<mStarLevel; i++) {
				ImageView iv = (ImageView)starWrapper.getChildAt(i);
				iv.setImageResource(mReadOnly ? R.drawable.unselected_star : R.drawable.unselected_star_large);
			}
		}
		mStarLevel = starLevel;
	}
	
	
}
