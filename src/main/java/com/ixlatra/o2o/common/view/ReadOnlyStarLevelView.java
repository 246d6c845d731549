/*
 * Star rating display whose read-only flag picks the small star drawables. The flag is set before
 * the star layout is inflated into this view as child 0.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixlatra.o2o.common.R;

public class ReadOnlyStarLevelView extends StarLevelView {

	public ReadOnlyStarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReadOnly = true;
		LayoutInflater.from(context).inflate(R.layout.star_level_view, this, true);
	}
}
