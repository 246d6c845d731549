/*
 * Dialog fragment that shows a hint text with OK and cancel buttons, reports the choice as true or
 * false to OnOkCancelSelResultListener, and then dismisses. It extends the platform
 * android.app.DialogFragment rather than the support version. The hint text is saved and restored
 * through the instance state. The callback comes from the constructor or from a hosting activity
 * that implements the interface.
 */
package com.ixlatra.o2o.common.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixlatra.o2o.common.R;

//弹出窗口实现“ok cacel”确认框提示功能
public class PopOkCancelFragmentDialog extends DialogFragment{
	public interface OnOkCancelSelResultListener{ 
		void onOkCancelSelect(boolean result); 
	}
	private OnOkCancelSelResultListener mCallBack;
	private static final String KEY_HIT_TEXT = "hitText";
	private String mHitText = "";
	/** Used when the system recreates the dialog; the callback is then the activity, if it listens. */
	public PopOkCancelFragmentDialog(){ }
	public PopOkCancelFragmentDialog(OnOkCancelSelResultListener callBack){mCallBack = callBack; }
	/**
	 * Must be called before the dialog is shown; after recreation the text comes from the saved
	 * state.
	 */
	public void setHitText(String text){ mHitText = text; }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_HIT_TEXT, mHitText);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState != null){ mHitText = savedInstanceState.getString(KEY_HIT_TEXT, ""); }
		// A constructor callback takes priority over the activity.
		if(mCallBack == null && getActivity() instanceof OnOkCancelSelResultListener){
			mCallBack = (OnOkCancelSelResultListener)getActivity();
		}
		// The title feature must be requested before content is set, which happens after
		// onCreateView, so the dialog shows no title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_ok_cancel_dialog, container);
		//根据mHitText设置提示语
		TextView hintTextView = (TextView) view.findViewById(R.id.hint_text);
		if(hintTextView!=null){ hintTextView.setText(mHitText); }
		
		final Button confirmbutton =(Button) view.findViewById(R.id.confirm_btn);
		confirmbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabling the tapped button before the callback stops a second tap on it from
				// reporting again while the dialog closes.
				confirmbutton.setEnabled(false);
				// instanceof is false for null, so this also covers a missing callback.
				if(mCallBack instanceof OnOkCancelSelResultListener){
					mCallBack.onOkCancelSelect(true);
				}
				dismiss();
			}
		});
		
		final Button cancelbutton =(Button) view.findViewById(R.id.cancel_btn);
		cancelbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Same guard as confirm, reporting false instead.
					cancelbutton.setEnabled(false);
					if(mCallBack instanceof OnOkCancelSelResultListener){
						mCallBack.onOkCancelSelect(false);
					}
					dismiss();
				}
			});
		return view;
	}
}
