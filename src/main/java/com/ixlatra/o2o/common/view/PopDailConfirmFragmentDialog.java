/*
 * Dialog fragment that asks the user to confirm calling a phone number, reports the choice through
 * OnDailSelResultListener, and then dismisses. The number must be set before the dialog is shown;
 * it is saved in the instance state and read back in onCreateView. The callback comes from the
 * constructor or, if none was given, from a hosting activity that implements the interface. With
 * neither, both buttons only dismiss.
 */
package com.ixlatra.o2o.common.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixlatra.o2o.common.R;

public class PopDailConfirmFragmentDialog extends DialogFragment{
	public interface OnDailSelResultListener{ 
		void onUserDailSelect(boolean result); 
	}
	private OnDailSelResultListener mCallBack = null;
	/**
	 * Used when the system recreates the dialog: the phone number comes back from the saved
	 * state, and the callback is then the activity, if it listens.
	 */
	public PopDailConfirmFragmentDialog(){
	}
	public PopDailConfirmFragmentDialog(OnDailSelResultListener callBack){
		mCallBack = callBack;
	}

	private static final String KEY_PHONE_NUMBER = "phoneNumber";
	private String mPhoneNumber = "";
	/**
	 * Must be called before the dialog is shown; after recreation the value comes from the saved
	 * state instead.
	 */
	public void setPhoneNumber(String text){
		mPhoneNumber = text;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PHONE_NUMBER, mPhoneNumber);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState != null){
			mPhoneNumber = savedInstanceState.getString(KEY_PHONE_NUMBER, "");
		}
		// A constructor callback takes priority over the activity.
		if(mCallBack == null && getActivity() instanceof OnDailSelResultListener){
			mCallBack = (OnDailSelResultListener)getActivity();
		}
		
		// The title feature must be requested before content is set, which DialogFragment does
		// after onCreateView, so the dialog shows no title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_select_dialog, container);
		//显示要拨打的电话号码
		TextView dail_number = (TextView) view.findViewById(R.id.phone_number);
		if(dail_number!=null){
			dail_number.setText(mPhoneNumber);
		}
		Button confirmbutton =(Button) view.findViewById(R.id.confirm_btn);
		confirmbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// instanceof is false for null, so this also covers a missing callback.
				if(mCallBack instanceof OnDailSelResultListener){
					mCallBack.onUserDailSelect(true);
				}
				dismiss();
			}
		});
		Button cancelbutton =(Button) view.findViewById(R.id.cancel_btn);
		 cancelbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(mCallBack instanceof OnDailSelResultListener){
						// Cancel reports false, then dismisses just like confirm.
						mCallBack.onUserDailSelect(false);
					}
					dismiss();
				}
			});
		return view;
	}
}
