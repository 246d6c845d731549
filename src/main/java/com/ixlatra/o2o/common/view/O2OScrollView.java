/*
 * ScrollView that reports its vertical scroll offset to a listener while touched and after the
 * finger lifts. Each touch event reports the current offset. On ACTION_UP, a handler starts
 * polling getScrollY and re-posts itself every 5 ms while the value keeps changing, so fling
 * motion is reported until it settles. lastScrollY is shared by the touch path and the polling
 * loop.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class O2OScrollView extends ScrollView {
	 private OnScrollListener onScrollListener;
	 public O2OScrollView(Context context) {
	  super(context,null);
	 }

	 public O2OScrollView(Context context, AttributeSet attrs) {
	  
	  super(context, attrs, 0);
	 }

	 public O2OScrollView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	 }
	 /**
	  * 设置滚动接口
	  * @param onScrollListener
	  */
	 public void setOnScrollListener(OnScrollListener onScrollListener) {
	  this.onScrollListener = onScrollListener;
	  
	 }

	 /**
	  * 滚动的回调接口
	  *
	  */
	 public interface OnScrollListener{
	  /**
	   * 回调方法， 返回O2OScrollView滑动的Y方向距离
	   * @param scrollY
	   */
	  public void onScroll(int scrollY);
	 }
	 
	 
	 
	 private int lastScrollY;
	 
	 /**
	  * A Handler built without a looper binds to the creating thread's looper, here the UI thread
	  * that constructs the view.
	  */
	 private Handler handler = new Handler() {
	  public void handleMessage(Message msg) {
	   
	   int scrollY = O2OScrollView.this.getScrollY();

	      //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
	      if(lastScrollY != scrollY){
	    lastScrollY = scrollY;    
	    handler.sendMessageDelayed(handler.obtainMessage(), 5);
	          }
	      if(onScrollListener != null){
	    onScrollListener.onScroll(scrollY);
	   }   
	   
	  };
	 };
	 
	 
	 @Override
	 public boolean onTouchEvent(MotionEvent ev) {
	  if(onScrollListener != null){
	   // Recording the offset here lets the first poll after the finger lifts tell whether
	   // scrolling continued.
	   onScrollListener.onScroll(lastScrollY = this.getScrollY());
	  }
	  
	  switch(ev.getAction()){
	  case MotionEvent.ACTION_UP:
	   // The first poll runs 20 ms after the finger lifts.
	   handler.sendMessageDelayed(handler.obtainMessage(), 20);
	     break;

	  }
	  return super.onTouchEvent(ev);
	 }
	 
	}
