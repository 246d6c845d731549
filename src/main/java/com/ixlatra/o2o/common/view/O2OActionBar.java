/*
 * Installs a custom title view in the support action bar of the given activity and offers setters
 * for its title, back (left) button and right button. The constructor inflates the layout,
 * replaces the bar's standard home and title display with it, and wires the back button to finish
 * the activity. Every later setter finds its view inside that custom view by id, so they all rely
 * on the constructor having run. The back button is kept in a field, while the title and right
 * button are looked up again on each call.
 */
package com.ixlatra.o2o.common.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixlatra.o2o.common.R;

@SuppressLint("NewApi") 
public class O2OActionBar {
	
	private ActionBarActivity mOwnerActivity;
	private ActionBar mActionBar;
	private TextView backButton;
	
	@SuppressLint("InflateParams") 
	public O2OActionBar(ActionBarActivity ownerActivity) {
	
		mOwnerActivity = ownerActivity;
		// The custom view fills the whole bar in both directions and is centered.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		// Inflating with a null parent drops the layout root's own layout params, so lp supplies
		// them when the view is set on the bar.
		View viewTitleBar = ownerActivity.getLayoutInflater().inflate(R.layout.o2o_action_bar_title, null);
		mActionBar = ownerActivity.getSupportActionBar();
		mActionBar.setCustomView(viewTitleBar, lp);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, such as home and title,
		// so only the custom view shows.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		backButton = (TextView) mActionBar.getCustomView().findViewById(R.id.nav_back);
		// By default the back button closes the owning activity; setBackButtonOnClickListener, or
		// setLeftButton with a non-null listener, replaces this.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mOwnerActivity.finish();
			}
		});
	}
	
	public void setBackButtonOnClickListener(View.OnClickListener onClickListener) {
		backButton.setOnClickListener(onClickListener);
	}
	
	public void setTitle(String title) {
			TextView titleView = (TextView) mActionBar.getCustomView().findViewById(android.R.id.title);
			titleView.setText(title);
	}
	
	public void setTitle(int resId) {
		String title = mOwnerActivity.getResources().getString(resId);
		setTitle(title);
	}
	
	public void setDisplayBackButton(boolean display) {
		// This local lookup reaches the same nav_back view that the backButton field holds.
		TextView backButton = (TextView) mActionBar.getCustomView().findViewById(R.id.nav_back);
		backButton.setVisibility(display ? View.VISIBLE : View.GONE);
	}
	
	/**
	 *设置actionbar的右侧按钮
	 *
	 */
	public void setRightButton(String text, Drawable drawable, View.OnClickListener listener){
		// Each call hides the button first, and it becomes visible again only if text or a
		// drawable is given. For example, (null, null, listener) leaves it hidden with only the
		// listener attached. A null listener keeps whatever listener was set before.
		TextView rightButton = (TextView) mActionBar.getCustomView().findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(text)){
			rightButton.setText(text);
			rightButton.setVisibility(View.VISIBLE);
		}
		if(drawable != null){
			rightButton.setBackground(drawable);
			rightButton.setVisibility(View.VISIBLE);
		}
		if(listener != null){
			rightButton.setOnClickListener(listener);
		}
	}
	
	/**
	 *设置actionbar的左侧
	 *
	 */
	public void setLeftButton(String text, Drawable drawable, View.OnClickListener listener , boolean isShowDrawable,int textcolor){
		// Zero means keep the current color, so the fully transparent color 0x00000000 cannot be
		// set here.
		if(textcolor!=0){
			backButton.setTextColor(textcolor);
		}
		setLeftButton(text,drawable,listener,isShowDrawable);
	}
	
	/**
	 *设置actionbar的left的显示
	 *
	 */
	public void setLeftButtonShow(boolean isShow){
		if(isShow){
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 *设置actionbar的左侧
	 *
	 */
	public void setLeftButton(String text, Drawable drawable, View.OnClickListener listener , boolean isShowDrawable){
		// Visibility follows the same rule as the right button. If isShowDrawable is false, the
		// left drawable is cleared even when one was just passed, so (text, icon, null, false)
		// shows the text alone.
		backButton.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(text)){
			backButton.setText(text);
			backButton.setVisibility(View.VISIBLE);
		}
		if(drawable != null){
			backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			backButton.setVisibility(View.VISIBLE);
		}
		if(!isShowDrawable){
			backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		if(listener != null){
			backButton.setOnClickListener(listener);
		}
	}

}
