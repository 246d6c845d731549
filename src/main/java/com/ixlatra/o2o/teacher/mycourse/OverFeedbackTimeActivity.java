package com.ixlatra.o2o.teacher.mycourse;

import android.os.Bundle;
import android.widget.TextView;

import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o_teacher.R;

/**
 * Shown after a teacher comment is accepted without pay: the boolean extra "appeal" tells whether
 * the lesson was appealed; otherwise its feedback time is over.
 */
public class OverFeedbackTimeActivity extends ActionBarActivityUMengAnalytics {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_feedback_time);

		TextView textView = (TextView) findViewById(R.id.over_feedback_text);
		// A missing extra counts as false, so the screen then says the feedback time is over.
		if (getIntent().getBooleanExtra("appeal", false)) {
			textView.setText(R.string.over_feedback_appealed);
		} else {
			textView.setText(R.string.over_feedback_time_over);
		}
	}
}
