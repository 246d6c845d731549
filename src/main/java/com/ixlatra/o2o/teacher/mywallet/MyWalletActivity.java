/*
 * Hosts MyWalletActivity's wallet screen: MyWalletFragment sits in R.id.container under an action
 * bar with a withdraw button. That button opens PersonalRefundActivity for a result, and a return
 * that carries RETFROMPAGE equal to REFUNDPAGE reloads the wallet. Fragments change the bar's
 * title and right button through the OnPageChangeListener callbacks. Back pops the fragment back
 * stack before it finishes the activity.
 */
package com.ixlatra.o2o.teacher.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.teacher.personalcenter.PersonalInfoSet;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundActivity;
import com.ixlatra.o2o_teacher.R;

public class MyWalletActivity extends ActionBarActivityUMengAnalytics implements OnPageChangeListener {

	public static final String RETFROMPAGE = "retfrompage";
	public static final String REFUNDPAGE = "refundPageBack";
	public static final String REFUNDRESULTPAGE = "refundResultPageBack";
	public static final String FIELD_KEY_REFUND_AMOUNT = "refundamount";
	public static final String SOURSE = "sourse";
	/**
	 * Set to 1 when the "sourse" extra is "course", as FinishedCourseEntryFragment sends it, and
	 * to 0 for any other value. It stays 0 when the extra is missing, and it is passed into
	 * MyWalletFragment.
	 */
	private int mSourse = 0;

	O2OActionBar mActionBar;
	private Fragment mCurrentFragment;
	/**
	 * Kept so that the same withdraw action can be put back after a back pop.
	 */
	private View.OnClickListener mWithdrawListener;

	public static final String WALLETPAGE = "wallet";
	public static final String ENCASHMENTPAGE = "encashment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() is used directly.
		String tag = intent.getExtras().getString(SOURSE);
		if (tag != null) {
			if (tag.equals("course"))
				mSourse = 1;
			else
				mSourse = 0;
		}
		mActionBar = new O2OActionBar(this);
		mActionBar.setTitle(R.string.title_activity_my_wallet);

		mActionBar.setRightButton("提现", null, mWithdrawListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, PersonalRefundActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Only on a fresh start are wallet data reset and the fragment added; after recreation the
		// fragment manager restores the fragment, and mCurrentFragment is taken from it.
		if (savedInstanceState == null) {
			PersonalInfoSet.getInstance().resetWalletData();
			mCurrentFragment = new MyWalletFragment(mSourse);
			getSupportFragmentManager().beginTransaction().add(R.id.container, mCurrentFragment).commit();

		} else {
			mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		}
		setActionBarBackButtonClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	private void displayWalletInfo() {
		// After recreation the fragment comes from the fragment manager, so its type is checked
		// before reloadAll is called.
		if (mCurrentFragment instanceof MyWalletFragment)
			((MyWalletFragment) mCurrentFragment).reloadAll();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result or a missing extra leaves this empty and returns early. Only REFUNDPAGE
		// causes a reload; REFUNDRESULTPAGE is ignored here.
		String foerPage = "";
		try {
			if (data != null)
				foerPage = data.getStringExtra(RETFROMPAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(foerPage))
			return;
		if (foerPage.equals(REFUNDPAGE)) {
			displayWalletInfo();
		}

	}

	private void setActionBarBackButtonClick() {
		mActionBar.setBackButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the right button's text and gives it a no-op action before any pop.
				setTitleBarRightButtonState("");

				// Back pops a fragment first; only when nothing is left to pop does the activity
				// finish. After a pop, the title and the withdraw button return to the wallet's.
				if (!getSupportFragmentManager().popBackStackImmediate()) {
					finish();
				} else {
					setActionbarTitle(R.string.wallet_title_mymony);
					mActionBar.setRightButton("提现", null, mWithdrawListener);
				}
			}
		});
	}

	private void setTitleBarRightButtonState(String rightButtonText) {
		// The given text shows on the button, but tapping it does nothing.
		mActionBar.setRightButton(rightButtonText, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void setActionbarTitle(int stringID) {
		if (mActionBar != null) {
			String strtitle = getString(stringID);
			mActionBar.setTitle(strtitle);
		}
	}

	@Override
	public void setTitleState(Bundle bundle) {
		// WALLETPAGE is checked first, so a bundle with both keys gets the wallet title, and one
		// with neither leaves the title unchanged.
		if (bundle.containsKey(WALLETPAGE)) {
			setActionbarTitle(R.string.wallet_title_mymony);
		} else if (bundle.containsKey(ENCASHMENTPAGE)) {
			setActionbarTitle(R.string.wallet_encashment);
		}
	}

	@Override
	public void setRightButtonState(String buttonText) {
		setTitleBarRightButtonState(buttonText);
	}

}
