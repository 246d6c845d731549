/*
 * Dialog fragment that shows a hint text with a single confirm button. A tap notifies the hosting
 * activity if it implements OnUserClickListener, then dismisses. The hint text is saved and
 * restored through the instance state under KEY_HIT_TEXT. There is no constructor callback, so the
 * only listener is the activity.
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

//弹出窗口实现提示功能
public class PopTipFragmentDialog extends DialogFragment{
	public interface OnUserClickListener { void onUserClickTipButton(); }
	private static final String KEY_HIT_TEXT = "hitText";
	private String mHitText = "";
	public PopTipFragmentDialog(){ }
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState != null){ mHitText = savedInstanceState.getString(KEY_HIT_TEXT, ""); }
		// The title feature must be requested before content is set, which happens after
		// onCreateView, so the dialog shows no title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_tip_dialog, container);
		//根据mHitText设置提示语
		TextView hit_text_tv = (TextView) view.findViewById(R.id.hit_text);
		if(hit_text_tv!=null){ hit_text_tv.setText(mHitText); }
		
		Button confirmbutton =(Button) view.findViewById(R.id.confirm_btn);
			confirmbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// If the activity does not implement the interface, or is null, the tap only
					// dismisses.
					if(getActivity() instanceof OnUserClickListener){
							((OnUserClickListener)getActivity()).onUserClickTipButton();
					}
					dismiss();
				}
			});
		return view;
	}
}
