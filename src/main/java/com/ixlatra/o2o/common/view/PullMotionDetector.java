/*
 * Measures a drag: a down event records the raw screen point, and each later move and the final up
 * report the offset from that point to the listener, with the up ending the gesture.
 */
package com.ixlatra.o2o.common.view;

import android.view.MotionEvent;

public class PullMotionDetector {
	public interface PullListener {
		void onMove(float dx, float dy);
		void onUp(float dx, float dy);
	}
	private boolean mTouchDown = false;
	private float mFirstY = 0;
	private float mFirstX = 0;
	private PullListener mL;
	
	public PullMotionDetector(PullListener listener) {
		mL = listener;
	}
	
	/**
	 * Always returns true, so every event is claimed, and a move or up with no earlier down is
	 * ignored. For example, a down at (100,200) and an up at (130,150) gives onUp(30,-50).
	 */
	public boolean onTouch(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDown = true;
			mFirstX = e.getRawX();
			mFirstY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (mTouchDown) {
				if(mL != null) {
					mL.onUp(e.getRawX()-mFirstX, e.getRawY()-mFirstY);
				}
				mTouchDown = false;
			}
		} else if(e.getAction() == MotionEvent.ACTION_MOVE) {
			if(mTouchDown) {
				if(mL != null) {
					mL.onMove(e.getRawX()-mFirstX, e.getRawY()-mFirstY);
				}
			}
		}
		return true;
	}
}
