package com.ixlatra.o2o.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the apps' LeanCloud push receivers; the shared part has nothing to do, the app's
 * receiver handles the push.
 */
public class AVOSPushReceiver extends BroadcastReceiver {

	/**
	 * Does nothing here; an app's receiver subclass overrides this to handle the push.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
