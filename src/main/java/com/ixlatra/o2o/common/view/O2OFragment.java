/*
 * Base fragment with shared helpers: swapping itself for a network tip fragment and back, a modal
 * loading dialog, a confirm-then-call flow, and setters for views found under mRootView.
 * Subclasses must assign mRootView before using the view setters, because every lookup goes
 * through it. mNetworkTipFragment is the state that links showNetworkExceptionFragment and
 * restoreOriginFragment.
 */
package com.ixlatra.o2o.common.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.R;

public class O2OFragment extends Fragment {
	private ProgressDialog mLoadingDialog;
	private NetworkTipFragment mNetworkTipFragment;
	protected View mRootView;
	
	protected void showNetworkExceptionFragment(View.OnClickListener l) {
		if (mNetworkTipFragment != null) {
			// On a repeat call the existing tip fragment is shown again and the new listener l is
			// not applied; only the first creation sets the reload button.
			getActivity().getSupportFragmentManager().beginTransaction().hide(this).show(mNetworkTipFragment).commit();
		} else {
			mNetworkTipFragment = new NetworkTipFragment();
			mNetworkTipFragment.setReloadButton("", l);
			// The tip fragment goes into R.id.container, so the hosting activity's layout needs a
			// view with that id.
			getActivity().getSupportFragmentManager().beginTransaction().hide(this).add(R.id.container, mNetworkTipFragment).commit();
		}
	}

	protected void restoreOriginFragment() {
		if (mNetworkTipFragment != null) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(mNetworkTipFragment).show(this).commit();
			// Clearing the field means the next failure builds a new tip fragment carrying the
			// listener passed at that time.
			mNetworkTipFragment = null;
		}
	}
	
	protected void startLoadingProgress(String hint) {
		// Creates a new indeterminate dialog with an empty title on each call and overwrites the
		// field.
		mLoadingDialog = ProgressDialog.show(getActivity(), "", hint, true); 
	}
	
	public void stopLoadingProgress() {
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			// The field is cleared only when the dialog was still showing; otherwise it stays
			// until the next startLoadingProgress replaces it.
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	 protected void promptCallConfirmDialog(final String phone){
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getActivity(), R.string.cannot_call_to_empty_phone, Toast.LENGTH_SHORT).show();
			}else{
				PopDailConfirmFragmentDialog dialog = new PopDailConfirmFragmentDialog(new PopDailConfirmFragmentDialog.OnDailSelResultListener(){
	
					@Override
					public void onUserDailSelect(boolean result) {
						if(result){
							// ACTION_CALL places the call directly rather than opening the dialer,
							// and it runs only after the user confirms.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
							startActivity(intent);
						}
						
					}});
				dialog.setPhoneNumber(phone);
				// The dialog is tagged with the activity's simple class name.
				dialog.show(getActivity().getSupportFragmentManager(), getActivity().getClass().getSimpleName());
			}
		}
	 
	protected void setTextView(int viewId , String text){
		TextView textView = (TextView) mRootView.findViewById(viewId);
		textView.setText(text);
	} 
	protected void setImageView(int viewId , int resId){
		ImageView imageView = (ImageView) mRootView.findViewById(viewId);
		imageView.setImageResource(resId);
		
	}
	protected void setImageView(int viewId , String imageUrl, int defaultResId){
		ImageView imageView = (ImageView) mRootView.findViewById(viewId);
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		// The same default image is used both while loading and when loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultResId, defaultResId);
		imageLoader.get(imageUrl,listener);
		
	}
	protected void setViewVisible(int viewId , boolean visible){
		View view = mRootView.findViewById(viewId);
		
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		
	}
}
