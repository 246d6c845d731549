package com.ixlatra.o2o.common.view;

import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Activity base that reports each activity's sessions to UMeng analytics.
 */
public class ActionBarActivityUMengAnalytics extends ActionBarActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Called after super so the activity is resumed before its session starts; paired with
		// onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
