/*
 * Runs a phone-number sign-up screen that doubles as a password-reset screen; a boolean intent
 * extra picks the starting mode, and the server's verify-code reply can switch it while the screen
 * is open. The activity only sets up the action bar and adds the fragment once. The fragment does
 * the work in order: it validates the phone number, requests a verify code and runs a 60-second
 * countdown on the request button, then validates the code and password and sends the register
 * request. Both requests are tagged with the activity's simple class name, and onDestroyView uses
 * that tag to cancel them. On success the user data goes into UserLocale and the activity finishes
 * with RESULT_OK.
 */
package com.ixlatra.o2o.common.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.ixlatra.o2o.common.R;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;

import org.json.JSONObject;

import java.util.Calendar;

public class RegisterActivity extends ActionBarActivityUMengAnalytics {

    private O2OActionBar mActionBar;
    /**
     * Intent extra key; true opens the screen in reset-password mode, and an absent extra means
     * register mode.
     */
    public static final String EXTRA_NAME_REQUEST_PASSWORD = "request_password";
    public static final int REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mActionBar = new O2OActionBar(this);
        mActionBar.setTitle(R.string.title_activity_register);

        // returnTarget is null when the caller passed no "return_target" extra; the fragment
        // carries it through to finishToTarget.
        boolean requestPassword = getIntent().getBooleanExtra(EXTRA_NAME_REQUEST_PASSWORD, false);
        String returnTarget = getIntent().getStringExtra("return_target");
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing one. Adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(requestPassword, returnTarget))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so only the action bar's home button has to be handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        // Closing through the home button sets no result, so the caller gets the default
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void setTitle(int titleId) {
        mActionBar.setTitle(titleId);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends FragmentV4UMengAnalytics {

        private View mRootView;
        /**
         * Created lazily on the first countdown, on the main thread where the click runs; it is
         * kept so onDestroyView can clear its pending ticks.
         */
        Handler mHandler;

        private static final String KEY_REQUEST_PASSWORD = "requestPassword";
        boolean mRequestPassword;
        private static final String KEY_RETURN_TARGET = "returnTarget";
        String mReturnTarget;

        /**
         * Filled by verifyPhone and verifyInput at validation time, then read by the request
         * builders and the register success callback.
         */
        String mPhoneNumber;
        String mPassword;
        private String mVerifyCode;

        /**
         * Countdown length in seconds; each tick is posted 1000 ms apart.
         */
        private static final int REQUEST_VERIFY_CODE_WAITING_TIME = 60;
        int mVerifyTime = REQUEST_VERIFY_CODE_WAITING_TIME;
        /**
         * Set by the verify-code failure paths so that the next countdown tick ends early and
         * re-enables the request button.
         */
        boolean mStopVerify = false;

        /**
         * Used when the framework recreates the fragment; in that case the mode and target are
         * restored from savedInstanceState in onCreateView.
         */
        public PlaceholderFragment() {
        }
        public PlaceholderFragment(boolean requestPassword, String returnTarget) {
            mRequestPassword = requestPassword;
            mReturnTarget = returnTarget;
        }

        @SuppressLint("NewApi")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // On restore, the return target falls back to "" because onSaveInstanceState stores it
            // only when it is non-empty.
            if (savedInstanceState != null) {
                mRequestPassword = savedInstanceState.getBoolean(KEY_REQUEST_PASSWORD, false);
                mReturnTarget = savedInstanceState.getString(KEY_RETURN_TARGET, "");
            }
            mRootView = inflater.inflate(R.layout.fragment_register, container, false);

            // Must run after inflation, since each of these looks up views in mRootView.
            adjustView();
            setRequestVerifyCodeListener();
            setSubmitRegisterListener();

            return mRootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancels any verify-code or register request still queued under the tag both requests
            // were committed with.
            AppController.getInstance().cancelPendingRequests(RegisterActivity.class.getSimpleName());
            // Stops the countdown, whose ticks hold this view.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(KEY_REQUEST_PASSWORD, mRequestPassword);
            if (!TextUtils.isEmpty(mReturnTarget)) {
                outState.putString(KEY_RETURN_TARGET, mReturnTarget);
            }

        }

        /**
         * Sets the submit label and the activity title from mRequestPassword. It is called at
         * creation and again whenever the verify-code reply flips the mode.
         */
        final void adjustView() {
            Button submitButton = (Button) mRootView.findViewById(R.id.submit_register);
            if (mRequestPassword) {
                submitButton.setText(R.string.reset_password);
                getActivity().setTitle(R.string.title_activity_forget_password);
            } else {
                submitButton.setText(R.string.register);
                getActivity().setTitle(R.string.title_activity_register);
            }
        }

        private void setRequestVerifyCodeListener() {
            // 获取验证码
            View requestVerifyCodeView = mRootView.findViewById(R.id.request_verify_code);
            requestVerifyCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The button is disabled before validation so repeated taps can't start
                    // parallel requests. After a request starts, it stays disabled until the
                    // countdown's last tick re-enables it.
                    view.setEnabled(false);
                    if (verifyPhone())
                        requestVerifyCode();
                    else
                        view.setEnabled(true);
                }
            });
        }

        private void setSubmitRegisterListener() {
            // 提交注册信息
            Button submitRegisterButton = (Button) mRootView.findViewById(R.id.submit_register);
            submitRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View button) {
                    // The submit button is disabled only once all input passes. The failure
                    // callbacks in register re-enable it, and on success the activity finishes.
                    if (verifyInput()) {
                        button.setEnabled(false);
                        register();
                    }
                }
            });
        }

        /**
         * Trims the text and stores it in mPhoneNumber even when the check fails. Only emptiness
         * and length are checked: a 10-character entry gets the too-short error, and any entry of
         * 11 or more characters passes.
         */
        final boolean verifyPhone() {
            boolean ret = false;

            EditText phoneEditText = (EditText) mRootView.findViewById(R.id.phone_number);
            phoneEditText.setError(null);
            mPhoneNumber = phoneEditText.getText().toString().trim();
            if (TextUtils.isEmpty(mPhoneNumber)) {
                phoneEditText.setError(getResources().getString(R.string.error_phone_number_is_empty));
            } else if (mPhoneNumber.length() < 11) {
                phoneEditText.setError(getResources().getString(R.string.error_phone_number_is_short));
            } else {
                ret = true;
            }

            return ret;
        }

        /**
         * Checks the phone number, then the code, then the password, stopping at the first
         * failure. Only one field shows an error at a time, and later fields keep their previous
         * stored values when an earlier check fails.
         */
        final boolean verifyInput() {
            boolean ret = false;

            if (verifyPhone()) {
                EditText codeEditText = (EditText) mRootView.findViewById(R.id.verify_code);
                codeEditText.setError(null);
                mVerifyCode = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mVerifyCode)) {
                    codeEditText.setError(getResources().getString(R.string.error_verify_code_is_empty));
                } else {
                    // UDTODO check code format

                    EditText passwordEditText = (EditText) mRootView.findViewById(R.id.password);
                    passwordEditText.setError(null);
                    mPassword = passwordEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(mPassword)) {
                        passwordEditText.setError(getResources().getString(R.string.error_password_is_empty));
                    } else {
                        // UDTODO check password format
                        ret = true;
                    }
                }
            }

            return ret;
        }

        final void requestVerifyCode() {

            // The countdown state is reset before each request so that a stop flag left from a
            // failed attempt does not end the new countdown at once.
            mStopVerify = false;
            mVerifyTime = REQUEST_VERIFY_CODE_WAITING_TIME;
            O2OJsonRequest verifyRequest = O2OJsonRequestManager.getInstance()
                    .createVerifyCodeRequest(
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    // The callback may arrive after the user has left; it returns
                                    // before touching the view or the activity.
                                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                                        return;
                                    O2OJsonResponse res = new O2OJsonResponse(json);
                                    if (res.isSuccessful()) {
                                        VerifyCodeResponse vcRes = new VerifyCodeResponse(res.getData());
                                        if (vcRes.isSuccessful()) {
                                            String appType = AppController.getInstance().getAppType();
                                            // For the "ta" and "teacher" app types, a number the
                                            // server marks as needing registration is only
                                            // reported as an error. In the "parent" app, reset
                                            // mode plus a "register" template switches to register
                                            // mode. In any app, register mode plus a "reset"
                                            // template switches to reset mode. None of these
                                            // branches stops the countdown.
                                            if (("ta".equals(appType) || "teacher".equals(appType)) && vcRes.needRegister()) {
                                                Toast.makeText(getActivity(), R.string.phone_is_error, Toast.LENGTH_SHORT).show();
                                            } else if (vcRes.needRegister() && mRequestPassword && "parent".equals(appType)){
                                                mRequestPassword = false;
                                                adjustView();
                                                Toast.makeText(getActivity(), R.string.phone_no_register, Toast.LENGTH_SHORT).show();
                                            } else if (vcRes.needReset() && !mRequestPassword) {
                                                mRequestPassword = true;
                                                adjustView();
                                                Toast.makeText(getActivity(), R.string.phone_has_registered, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // A failed reply sets the stop flag, so the next tick
                                            // restores the button instead of counting down.
                                            mStopVerify = true;
                                            Toast.makeText(getActivity(), R.string.fail_to_fetch_verify_code, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        mStopVerify = true;
                                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                                        return;
                                    mStopVerify = true;
                                    Toast.makeText(getActivity(), R.string.message_network_exception, Toast.LENGTH_SHORT).show();
                                    // Log.d receives only a non-null message here.
                                    if (error.getMessage() != null)
                                        Log.d("verify code", error.getMessage());
                                }
                            }, mPhoneNumber);
            // The request is committed under the tag that onDestroyView cancels.
            verifyRequest.commit(RegisterActivity.class.getSimpleName());

            // 在按钮上显示启动计时
            timeHintToVerifyValid();
        }

        /**
         * Shows the starting value at once, then one tick every 1000 ms. Trace for 60: it shows
         * 60, and tick 1 decrements and shows 59. Tick 60 shows 0, and tick 61, about 61 seconds
         * after the request, restores the label and color and enables the button.
         */
        private void timeHintToVerifyValid() {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // The view and the format template are captured as finals for the repeating Runnable.
            final TextView requestVerifyCodeView = (TextView) mRootView.findViewById(R.id.request_verify_code);
            final String hintTemplate = getResources().getString(R.string.reverify_hint);
            requestVerifyCodeView.setText(String.format(hintTemplate, mVerifyTime));
            requestVerifyCodeView.setTextColor(getResources().getColor(R.color.weak_content_text));
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // onDestroyView removes the pending tick; exceptions are caught and printed.
                    try {
                        if (mVerifyTime > 0 && !mStopVerify) {
                            // The Runnable reposts itself, so one chain of ticks runs until the
                            // count reaches zero or mStopVerify is set.
                            mHandler.postDelayed(this, 1000);
                            --mVerifyTime;
                            requestVerifyCodeView.setText(String.format(hintTemplate, mVerifyTime));
                        } else {
                            // Final tick: after a request has started, this is the only place the
                            // request button is re-enabled.
                            requestVerifyCodeView.setText(R.string.request_verify_code);
                            requestVerifyCodeView.setTextColor(getResources().getColor(R.color.o2o_theme));
                            requestVerifyCodeView.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        /**
         * Uses the phone number, password and code that verifyInput stored just before this call.
         */
        final void register() {
            final Button submitRegisterButton = (Button) mRootView.findViewById(R.id.submit_register);

            O2OJsonRequest registerRequest = O2OJsonRequestManager.getInstance()
                    .createRegisterRequest(
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                                        return;
                                    O2OJsonResponse res = new O2OJsonResponse(json);
                                    if (res.isSuccessful()) {
                                        // The "header" value is stored as the ticket, along with
                                        // the user ID, message key, login time, and the phone
                                        // number and password entered here.
                                        String ticket = res.getString("header");
                                        int userId = res.getInt("id");
                                        String messageKey = res.getString("messageKey");
                                        UserLocale.getInstance().setTicket(ticket);
                                        UserLocale.getInstance().setUserId(userId);
                                        UserLocale.getInstance().setLoginTime(Calendar.getInstance());
                                        UserLocale.getInstance().setPhone(mPhoneNumber);
                                        UserLocale.getInstance().setPassword(mPassword);
                                        UserLocale.getInstance().setMessageKey(messageKey);

                                        // send login broadcast
                                        if (mRequestPassword) {
                                            Intent intent = new Intent(); //创建Intent对象
                                            intent.setAction("login");
                                            getActivity().sendBroadcast(intent);
                                        }

                                        String s = mRequestPassword ? getResources().getString(R.string.reset_password_success) : getResources().getString(R.string.register_success);
                                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();

                                        // return to target activity
                                        finishToTarget(mReturnTarget);
                                    } else {
                                        // On a rejected request the submit button is re-enabled
                                        // and the server's message is shown.
                                        submitRegisterButton.setEnabled(true);
                                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                                        return;
                                    submitRegisterButton.setEnabled(true);
                                    Toast.makeText(getActivity(), R.string.message_network_exception, Toast.LENGTH_SHORT).show();
                                    if (error.getMessage() != null)
                                        Log.d("register", error.getMessage());
                                }
                            });
            // The form fields are added after the request is built and before it is committed.
            registerRequest.putPostString("phone", mPhoneNumber);
            registerRequest.putPostString("password", mPassword);
            registerRequest.putPostString("code", mVerifyCode);
            registerRequest.commit(RegisterActivity.class.getSimpleName());
        }

        /**
         * Reuses the intent that started the activity as the result data, so the caller gets back
         * its original extras. A non-empty target overwrites "return_target"; an empty one leaves
         * whatever that intent already held.
         */
        final void finishToTarget(String target) {
            Intent intent = getActivity().getIntent();
            if (!TextUtils.isEmpty(target)) {
                intent.putExtra("return_target", target);
            }
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }

    }
}
