/*
 * ListView whose height is measured with the largest size a MeasureSpec can hold, so it reports
 * the height of all its items instead of scrolling inside itself.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class O2OListView extends ListView {
	
	public O2OListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public O2OListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public O2OListView(Context context) {
		super(context);
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpece) {
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field that sits below the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
