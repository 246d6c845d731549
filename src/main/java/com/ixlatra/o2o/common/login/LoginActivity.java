/*
 * Shows a phone-and-password login screen and posts the credentials as a login request. On success
 * it stores the returned session values in UserLocale, broadcasts a "login" action and closes with
 * RESULT_OK. The activity reads optional prefill values, a return target and a required flag from
 * its launch intent, and hands the first three to PlaceholderFragment, which owns the form. The
 * fragment validates input, disables the submit button while a request is pending, re-enables it
 * on failure and reports each outcome through its analytics event. When login is required, Back
 * must be pressed twice within two seconds, and the activity then finishes with an exitApp extra.
 */
package com.ixlatra.o2o.common.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.O2OUMengDefine;
import com.ixlatra.o2o.common.R;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;

import java.util.Calendar;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends ActionBarActivityUMengAnalytics {
	
	/**
	 * Intent extra keys read in onCreate. return_target is also written back into the result
	 * intent so the caller can learn where to go after login.
	 */
	public static final String EXTRA_NAME_DEFAULT_PHONE = "phone";
	public static final String EXTRA_NAME_DEFAULT_PASSWORD = "password";
	public static final String EXTRA_NAME_EXIT_APP = "exitApp";
	public static final String EXTRA_NAME_REQUIRED = "required";
	public static final String EXTRA_NAME_RETURN_TARGET = "return_target";
	public static final int REQUEST_CODE = 1;
	
	/**
	 * Time in milliseconds of the last Back press that only showed the press-again toast. It
	 * starts at 0, so the first press is always treated as the first of a pair.
	 */
	private long mLastExitTime;
	
	/**
	 * Set from the required extra. When true, the back button is hidden and Back goes through the
	 * double-press exit in onKeyDown.
	 */
	private boolean mRequiredToUseApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		O2OActionBar actionBar = new O2OActionBar(this);
		actionBar.setTitle(R.string.title_activity_login);

		Intent intent = getIntent();
		String defaultPhone = intent.getStringExtra(EXTRA_NAME_DEFAULT_PHONE);
		String defaultPassword = intent.getStringExtra(EXTRA_NAME_DEFAULT_PASSWORD);
		String returnTarget = intent.getStringExtra(EXTRA_NAME_RETURN_TARGET);
		mRequiredToUseApp = intent.getBooleanExtra(EXTRA_NAME_REQUIRED, false);
		if (mRequiredToUseApp) {
			actionBar.setDisplayBackButton(false);
		}

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, so adding it again would stack a second form.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(returnTarget, defaultPhone, defaultPassword)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		// The home button just finishes without setting a result, so the caller receives
		// RESULT_CANCELED.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}
	/**
	 * Fragment holding the login form.
	 */
	public static class PlaceholderFragment extends FragmentV4UMengAnalytics {

		/**
		 * Only the return target survives recreation. Phone and password start as null when the
		 * system rebuilds the fragment through the no-argument constructor.
		 */
		private static final String KEY_RETURN_TARGET = "returnTarget";
		/**
		 * One event object is reused for every attempt. login() resets its fields before each
		 * request so values from an earlier try are not reported again.
		 */
		O2OUMengDefine.LoginUMEvent umEvent = new O2OUMengDefine.LoginUMEvent();
		
		String mPhoneNumber;
		String mPassword;
	
		String mReturnTarget;
		private View mRootView;
		
		/**
		 * Needed so the system can recreate the fragment; the argument constructor is used only
		 * from onCreate.
		 */
		public PlaceholderFragment() {}
		public PlaceholderFragment(String returnTarget, String defaultPhone, String defaultPassword) {
			mPhoneNumber = defaultPhone;
			mPassword = defaultPassword;
			mReturnTarget = returnTarget;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// An absent key yields an empty string, which the later TextUtils.isEmpty checks treat
			// the same as null.
			if (savedInstanceState  != null) {
				mReturnTarget = savedInstanceState.getString(KEY_RETURN_TARGET, "");
			}
			mRootView = inflater.inflate(R.layout.fragment_login, container, false);
			setContentView();
			setListeners();
			return mRootView;
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Cancels any pending login tagged with the activity's simple name, the same tag
			// login() commits under.
			AppController.getInstance().cancelPendingRequests(LoginActivity.class.getSimpleName());
		}
		
		@Override
		public void onSaveInstanceState(Bundle bundle) {
			super.onSaveInstanceState(bundle);
			// Only a non-empty target is saved; otherwise onCreateView reads back the empty
			// default.
			if (!TextUtils.isEmpty(mReturnTarget)) {
				bundle.putString(KEY_RETURN_TARGET, mReturnTarget);
			}
		}

		/**
		 * Prefills each field only when its value is non-empty and moves the cursor to the end so
		 * typing appends. For example, a prefilled 11-character phone leaves the cursor at
		 * position 11.
		 */
		private void setContentView() {
			if (!TextUtils.isEmpty(mPhoneNumber)) {
				EditText phoneNumberEditText = (EditText) mRootView.findViewById(R.id.phone_number);
				phoneNumberEditText.setText(mPhoneNumber);
				if (phoneNumberEditText.getText() != null) {
					phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
				}
			}
			
			if (!TextUtils.isEmpty(mPassword)) {
				EditText passwordEditText = (EditText) mRootView.findViewById(R.id.password);
				passwordEditText.setText(mPassword);
				if (passwordEditText.getText() != null) {
					passwordEditText.setSelection(passwordEditText.getText().length());
				}
			}
		}
		
		private void setListeners() {
			setRegisterListener();
			setRequestPasswordListener();
			setSubmitLoginListener();
		}
		
		private void setRegisterListener() {
			View registerButton = mRootView.findViewById(R.id.register);
			// Registration is offered only for the parent app type. For any other type the button
			// is relabeled and hidden (INVISIBLE, so it keeps its layout space) and gets no click
			// listener.
			if (!AppController.getInstance().getAppType()
					.equals("parent")) {
				((TextView) registerButton).setText(R.string.contact_us);
				registerButton.setVisibility(View.INVISIBLE);
			} else {

				registerButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RegisterActivity.class);
						// false asks RegisterActivity for sign-up; the request_password button
						// sends true to the same screen. Both forward the return target so it can
						// come back through onActivityResult.
						intent.putExtra("request_password", false);
						intent.putExtra(LoginActivity.EXTRA_NAME_RETURN_TARGET, mReturnTarget);
						startActivityForResult(intent, RegisterActivity.REQUEST_CODE);
					}
				});
			}
		}
		private void setRequestPasswordListener() {
			View registerButton = mRootView.findViewById(R.id.request_password);
			registerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					intent.putExtra("request_password", true);
					intent.putExtra(LoginActivity.EXTRA_NAME_RETURN_TARGET, mReturnTarget);
					startActivityForResult(intent, RegisterActivity.REQUEST_CODE);
				}
			});
		}
		
		private void setSubmitLoginListener() {
			
			Button submitLoginButton = (Button) mRootView.findViewById(R.id.submit_login);
			submitLoginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is disabled only after input passes, which blocks repeat submits
					// until a response or error callback re-enables it.
					if (verifyInput()) {
						v.setEnabled(false);
						login();
					}
					
				}				
			});
		}
		/**
		 * Checks the phone, then the password, and stops at the first failure; each failure shows
		 * a toast plus an inline field error. Trimmed values are stored in mPhoneNumber and
		 * mPassword for login() to send. The phone is rejected only when shorter than 11
		 * characters: 10 fails, while 12 passes.
		 */
		final boolean verifyInput() {
			boolean result = false;
			EditText phoneNumberEditText = (EditText) mRootView.findViewById(R.id.phone_number);
			// Clears any earlier error first so a corrected field stops showing it.
			phoneNumberEditText.setError(null);
			mPhoneNumber = phoneNumberEditText.getText().toString().trim();
			if (TextUtils.isEmpty(mPhoneNumber)) {
				phoneNumberEditText.setError(getResources().getString(R.string.error_phone_number_is_empty));
				final String message = "电话号码不能为空！";
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} else if (mPhoneNumber.length() < 11){
				final String message = "电话号码不够11位！";
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				phoneNumberEditText.setError(getResources().getString(R.string.error_phone_number_is_short));
			} else {
				EditText passwordEditText = (EditText) mRootView.findViewById(R.id.password);
				passwordEditText.setError(null);
				mPassword = passwordEditText.getText().toString().trim();
				if (TextUtils.isEmpty(mPassword)) {
					final String message = "密码不能为空！";
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					passwordEditText.setError(getResources().getString(R.string.error_password_is_empty));
				} else {
					result = true;
				}
			}
			return result;
		}
		final void login() {
			final Button submitLoginButton = (Button) mRootView.findViewById(R.id.submit_login);
			// Marks this as a manual attempt and blanks the result and reason, which whichever
			// callback fires fills in.
			umEvent.autoLogin = "false";
			umEvent.phoneNumber = mPhoneNumber;
			umEvent.result = "";
			umEvent.reason = "";
			O2OJsonRequest loginRequest = O2OJsonRequestManager
				.getInstance()
				.createLoginRequest(new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// ignore the response once the fragment is detached
						if (getActivity() == null) {
							return;
						}
						if (getActivity().isFinishing()) {
							return;
						}
						if (!isAdded()) {
							return;
						}
						O2OJsonResponse res = new O2OJsonResponse(response);
						if (res.isSuccessful()) {
							// The session value comes from the header field. It is stored along
							// with the user id, login time, credentials and messageKey before the
							// broadcast, so receivers of the login action can read them from
							// UserLocale.
							String ticket = res.getString("header");
							int id = res.getInt("id");
							String messageKey = res.getString("messageKey");
							UserLocale.getInstance().setTicket(ticket);
							UserLocale.getInstance().setUserId(id);
							UserLocale.getInstance().setLoginTime(
									Calendar.getInstance());
							UserLocale.getInstance().setPhone(mPhoneNumber);
							UserLocale.getInstance().setPassword(mPassword);
							UserLocale.getInstance().setMessageKey(messageKey);
							Intent intent = new Intent();
							intent.setAction("login");
							getActivity().sendBroadcast(intent);
							finishToTarget(mReturnTarget);
							umEvent.result = "success";
							umEvent.send(getActivity());
						} else {
							// On server rejection, the button is re-enabled and the server's
							// message is shown. Result and reason are both set to the literal
							// "response".
							submitLoginButton.setEnabled(true);
							Toast.makeText(getActivity(), res.getMessage(),
									Toast.LENGTH_SHORT).show();
							umEvent.result = "response";
							umEvent.reason = "response";
							umEvent.send(getActivity());
						}
					}
				}, 
				new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						// ignore the error once the fragment is detached
						if (getActivity() == null) {
							return;
						}
						if (getActivity().isFinishing()) {
							return;
						}
						if (!isAdded()) {
							return;
						}
						submitLoginButton.setEnabled(true);
						Toast.makeText(getActivity(), R.string.message_network_exception, Toast.LENGTH_SHORT).show();
						umEvent.result = "fail";
						umEvent.reason = "network";
						// Reason stays "network" unless Volley supplies a message, which then
						// replaces it.
						if (error.getMessage()!=null) {
							Log.d("login", error.getMessage());
							umEvent.reason = error.getMessage();
						}
						umEvent.send(getActivity());
					}});
			// Parameters are added after the listeners are built but before commit, which sends
			// the request under the tag that onDestroyView cancels.
			loginRequest.putPostString("phone", mPhoneNumber);
			loginRequest.putPostString("password", mPassword);
			loginRequest.commit(LoginActivity.class.getSimpleName());
		}
		
		/**
		 * Reuses the launching intent as the result, so the caller gets back its own extras plus
		 * the target when one is given. An empty target leaves any existing return_target extra as
		 * it was.
		 */
		final void finishToTarget(String target) {
			Intent intent = getActivity().getIntent();
			if (!TextUtils.isEmpty(target)) {
				intent.putExtra(LoginActivity.EXTRA_NAME_RETURN_TARGET, target);
			}
			getActivity().setResult(RESULT_OK, intent);
			getActivity().finish();
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // A successful register or password-reset flow counts as logged in: its returned
		    // target is forwarded and this screen closes too. Any other result, or a null data
		    // intent, is ignored and the form stays.
		    if ((requestCode == RegisterActivity.REQUEST_CODE) && 
		    		(resultCode == RESULT_OK) && (data != null)) {
		    	String returnTarget = data.getStringExtra(LoginActivity.EXTRA_NAME_RETURN_TARGET);
		    	finishToTarget(returnTarget);
		    }
		 }
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mRequiredToUseApp) {
				if ((System.currentTimeMillis() - mLastExitTime) > 2000) {
					mLastExitTime = System.currentTimeMillis();
					Toast.makeText(this, R.string.finish_again, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();	
					intent.putExtra(EXTRA_NAME_EXIT_APP, true);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
