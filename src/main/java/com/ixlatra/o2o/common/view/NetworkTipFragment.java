package com.ixlatra.o2o.common.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlatra.o2o.common.R;

/**
 * Shows a network error message with a reload button in place of content that failed to load.
 */
public class NetworkTipFragment extends Fragment {
	private String mReloadText = "";
	private View.OnClickListener mReloadListener;

	/**
	 * Called before the fragment is added; an empty text keeps the button's own label.
	 */
	public void setReloadButton(String text, View.OnClickListener l) {
		// Only stored; onCreateView applies them, so a call after the view exists changes nothing
		// on screen.
		mReloadText = text;
		mReloadListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_network_tip, container, false);
		Button reloadButton = (Button) rootView.findViewById(R.id.reload_button);
		if (!TextUtils.isEmpty(mReloadText)) {
			reloadButton.setText(mReloadText);
		}
		// A null listener leaves the button with no click action.
		reloadButton.setOnClickListener(mReloadListener);
		return rootView;
	}
}
