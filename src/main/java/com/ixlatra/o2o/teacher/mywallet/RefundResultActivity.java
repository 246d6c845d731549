/*
 * Shows the amount of a finished refund and offers a button that closes the screen. The activity
 * reads the amount from the "refundamount" intent extra and gives it to a single
 * PlaceholderFragment through that fragment's arguments. The fragment formats the amount and, when
 * the finish button is tapped, returns a result to the caller and finishes the activity.
 */
package com.ixlatra.o2o.teacher.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o_teacher.R;

public class RefundResultActivity extends ActionBarActivityUMengAnalytics
{
    private O2OActionBar mActionBar;

    private int mRefundReal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_container);

        // Falls back to 0 when the caller passes no amount.
        mRefundReal = getIntent().getIntExtra("refundamount", 0);

        mActionBar = new O2OActionBar(RefundResultActivity.this);
        mActionBar.setTitle(com.ixlatra.o2o.common.R.string.personal_refundresult_title);
        mActionBar.setRightButton("", null, null);
        // The action bar back button is hidden, so the finish button is the on-screen way to
        // leave.
        mActionBar.setDisplayBackButton(false);

        // Adds the fragment only on first creation; after recreation the FragmentManager restores
        // it with its arguments.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(mRefundReal)).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;

        // The home item closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            ret = true;
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        private View mRootView;

        private TextView mRefundRealTV;
        private int mRefundReal;
        private Button mFinishBtn;

        public PlaceholderFragment()
        {
        }

        /**
         * The amount goes into the arguments so that it survives recreation through the
         * no-argument constructor.
         */
        public PlaceholderFragment(int refundReal)
        {
            Bundle args = new Bundle();
            args.putInt(MyWalletActivity.FIELD_KEY_REFUND_AMOUNT, refundReal);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState)
        {
            mRefundReal = getArguments().getInt(MyWalletActivity.FIELD_KEY_REFUND_AMOUNT);
            mRootView = inflater.inflate(com.ixlatra.o2o.common.R.layout.fragment_refund_result, container, false);

            initView();
            updateDisplay();
            setFinishBtnClickListener();

            return mRootView;
        }


        private void initView()
        {
            mRefundRealTV = (TextView) mRootView.findViewById(com.ixlatra.o2o.common.R.id.refund_sum_text);
            mFinishBtn = (Button) mRootView.findViewById(com.ixlatra.o2o.common.R.id.finish_refund_btn);

        }


        private void updateDisplay()
        {
            if (mRefundRealTV != null)
            {
                // The amount is shown as a whole number after the yuan sign, for example 120
                // becomes "￥120".
                String refundSum = String.format("￥%d",mRefundReal);

                mRefundRealTV.setText(refundSum);

            }

        }

        private void setFinishBtnClickListener()
        {
            mFinishBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent data = new Intent();
                    // The extra tells the caller that this result came from the refund result
                    // page.
                    data.putExtra("retfrompage", "refundResultPageBack");
                    // Returns RESULT_CANCELED together with the data intent and then finishes the
                    // host activity.
                    getActivity().setResult(Activity.RESULT_CANCELED, data);

                    getActivity().finish();
                }
            });
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
        }

    }
}
