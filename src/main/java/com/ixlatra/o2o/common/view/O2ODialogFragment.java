package com.ixlatra.o2o.common.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The loading dialog that O2ODialogManager shows while a screen waits for its data.
 */
public class O2ODialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Indeterminate, as loading has no known progress; the message reads "Loading…".
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载…");
		return dialog;
	}
}
