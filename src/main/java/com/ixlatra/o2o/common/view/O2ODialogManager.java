/*
 * Keeps at most one O2ODialogFragment on screen through a static reference. show always dismisses
 * the previous dialog first, and dismiss clears the reference even when the fragment is no longer
 * attached.
 */
package com.ixlatra.o2o.common.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class O2ODialogManager {
	
	static private O2ODialogFragment df = null;
	
	static public void show(FragmentActivity activity){
		dismiss();
		if(activity != null && activity.getSupportFragmentManager() != null){
			df = new O2ODialogFragment();
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			
			df.show(ft, "dialog");
		}
	}
	
	static public void dismiss(){
		if(df != null && df.getFragmentManager() != null){
			df.dismiss();
		}
		df = null;
	}

}
