package com.ixlatra.o2o.common.view;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment base that reports each fragment as a page to UMeng analytics, named by its class.
 */
public class FragmentV4UMengAnalytics extends O2OFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Named by the runtime subclass, so each subclass counts as its own page; start and end
		// use the same name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
