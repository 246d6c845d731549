/*
 * Shows the teacher's wallet: a balance that counts up in an animation, and a paged list of income
 * and expense records, both cached in the PersonalInfoSet singleton. When the view is created,
 * each part is read from the cache if the cache flags it as current, and fetched over the network
 * otherwise. A successful balance fetch stores the result, starts the animation, reads the account
 * ID and then requests the next record page. Each record page is appended to the cache and the
 * list is redrawn. A Timer posts animation values to a main-thread Handler, and two in-progress
 * flags stop duplicate requests.
 */
package com.ixlatra.o2o.teacher.mywallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.common.view.RefreshListView;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o.teacher.personalcenter.PersonalCenterActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalInfoSet;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements RefreshListener so that the list's pull-up gesture calls loadMore, which requests the
 * next page of records.
 */
public class MyWalletFragment extends FragmentV4UMengAnalytics implements RefreshListView.RefreshListener
{
    private View mRootView;
    /**
     * Stays null when the host activity does not implement OnPageChangeListener; initView then
     * skips the title update.
     */
    private OnPageChangeListener mActivityCommunicator;

    private TextView mHintTextView;     //显示提示信息
    private BaseAdapter mCountListAdapter;
    private RefreshListView mCountListView;     //收支消息列表视图
    /**
     * The adapter reads this field on every call, so reassigning it to the cached list is enough
     * for the list to show the new records.
     */
    ArrayList<AccoutInfo> mMyAccoutInfo;        //存储收支记录信息列表
    LayoutInflater mInflater;

    private TextView mSumTextView;      //余额显示控件
    /**
     * -1 means the account ID is not known yet. Record requests are skipped until the balance
     * request or the cached balance has supplied an ID.
     */
    private int mMyAccoutID = -1;       //用户账户ID
    /**
     * The last balance that was read. startDisplayAccoutAnimation compares it with the cached
     * balance to decide whether to replay the count-up.
     */
    private int mMyAccoutSum = 0;        //账户金额

    private Timer mTimer;
    /**
     * Animation step counter, running from 1 to total_count. The timer thread advances it and the
     * Handler reads it to stop the timer.
     */
    private int timer_count = 1;
    private final int total_count = 10;
    /**
     * Each flag is set once its request has been committed and cleared in that request's
     * callbacks, so a second call made while a request is pending does nothing.
     */
    private boolean mIsAccoutSumUpdateInProcess = false;       //账户余额更新请求是否进行中
    private boolean mIsAccoutLogUpdateInProcess = false;       //收支记录更新请求是否正在进行中
     /**
      * Source value read from the fragment arguments; a value of 1 makes a successful balance
      * fetch show the "income is being transferred" toast.
      */
     private int mSourse = 0;

    /**
     * The source is stored in the arguments Bundle rather than in a field, so it is still there
     * when the framework recreates the fragment.
     */
    public MyWalletFragment(int sourse){
        Bundle args = new Bundle();
        args.putInt(MyWalletActivity.SOURSE, sourse);
        setArguments(args);
    }

    /**
     * No-argument constructor used by the framework when it recreates the fragment; the saved
     * arguments are restored on that instance.
     */
    public MyWalletFragment(){
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The cast fails for hosts that don't implement the interface; the exception is
            // swallowed and the listener stays null.
            mActivityCommunicator = (OnPageChangeListener) activity;
        }
        catch (ClassCastException e)
        {
        }
    }


    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSourse = getArguments().getInt(MyWalletActivity.SOURSE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // On recreation with a view already built, the existing view and its state are returned as
        // they are, with no reload.
        if (savedInstanceState != null && mRootView != null)
            return mRootView;

        initView(inflater, container);

        // Clears the last-read balance before the cache check, so a cached balance is seen as
        // changed and the animation plays.
        mMyAccoutSum = 0;
        setAccoutLogHintText("");

        // If the balance is already cached, its account ID is taken from the cache and the animation
        // is played. Otherwise the display is zeroed and the balance is fetched, which in turn
        // triggers the record fetch.
        if (PersonalInfoSet.getInstance().isAccoutBaseInfoUpdate())
        {
            //如果本地账户信息已经更新，直接从本地获取
            mMyAccoutID = PersonalInfoSet.getInstance().getAccoutID();
            startDisplayAccoutAnimation();
        }
        else
        {
            updateSumDisplay(0);
                upAccoutSumFromNet();
        }

        // Records are handled apart from the balance, because the record cache can be current even
        // when the balance cache is not.
        if(PersonalInfoSet.getInstance().isAccoutLogUpdate())
        {
            mMyAccoutInfo = PersonalInfoSet.getInstance().getAccoutLog();

            if(mMyAccoutInfo.size() == 0)
            {
                setAccoutLogHintText("暂无记录！");
            }
        }
        else
        {
            mMyAccoutInfo = new ArrayList<AccoutInfo>();
            // When the balance is not cached, the ID is still -1 here, so this call does nothing;
            // the balance response sends the record request once the ID is known.
            upAccoutLogFromNet(mMyAccoutID);
        }

        if(mCountListView != null)
        {
            // The adapter is attached only after mMyAccoutInfo has been assigned in one of the
            // branches above, because getCount reads it straight away.
            mCountListAdapter = createMyCountAdapter();
            mCountListView.setAdapter(mCountListAdapter);
            updateAccoutLogDisplay();
        }

        return mRootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getView();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the animation timer so that its thread posts no more values once the fragment is
        // gone.
        if (mTimer != null) mTimer.cancel();
    }


    /* 响应用户点击按钮操作，重新加载所有信息显示 */
    public void reloadAll()
    {
        // Both cache flags are reset before the fetch. The balance request then sends the record
        // request, so one reload refreshes both parts.
        PersonalInfoSet.getInstance().resetAccoutLogInfo();
        PersonalInfoSet.getInstance().resetAccoutBaseInfoUpdate();

        updateSumDisplay(0);
        upAccoutSumFromNet();
    }


    /* 初始化页面显示 */
    private void initView(LayoutInflater inflater, ViewGroup container)
    {
        // The bundle carries a "wallet" key with an empty value, which the host can use to set its
        // title for this page.
        if(mActivityCommunicator != null)
        {
            Bundle bd = new Bundle();
            bd.putString("wallet", "");
            mActivityCommunicator.setTitleState(bd);
        }


        mInflater = inflater;

        mRootView = inflater.inflate(R.layout.fragment_my_wallet, container, false);

        mHintTextView = (TextView) mRootView.findViewById(R.id.no_item_hint);
        mCountListView = (RefreshListView) mRootView.findViewById(R.id.accout_list);
        // Registers this fragment for the list's loadMore callback.
        mCountListView.setOnRefreshListener(this);

        mSumTextView = (TextView) mRootView.findViewById(R.id.mony_sum);
    }


    /* 更新收支记录显示 */
    public void updateAccoutLogDisplay()
    {
        // Does nothing until a record response has filled the cache, so an early call leaves the
        // current display unchanged.
        if (PersonalInfoSet.getInstance().isAccoutLogUpdate())
        {
            // Takes the cached list again, because each response adds records to the cache and not
            // to the adapter's list.
            mMyAccoutInfo = PersonalInfoSet.getInstance().getAccoutLog();

            if(mMyAccoutInfo.size() > 0 && mCountListAdapter != null)
            {
                // The footer reflects the cache: "more data" if further pages exist, "no more
                // data" once the last page has arrived.
                if(PersonalInfoSet.getInstance().hasMoreAccountLogData())
                {
                    mCountListView.addFootView();
                    mCountListView.moreDataFootView();
                }
                else
                {
                    mCountListView.noMoreDataFootView();
                }

                mCountListAdapter.notifyDataSetChanged();
                setAccoutLogHintText("");
            }
            else
            {
                // Also reached while the adapter is still null, in which case the empty-records
                // hint is shown even if records exist.
                setAccoutLogHintText("暂无记录！");
            }
        }
    }


    /* 设置收支记录提示信息 */
    public void setAccoutLogHintText(String hintText)
    {
        if (mHintTextView != null)
        {
            // A null or empty text hides the hint view entirely, so callers pass "" to clear it.
            if(hintText == null || hintText.isEmpty())
            {
                mHintTextView.setVisibility(View.GONE);
            }
            else
            {
                mHintTextView.setVisibility(View.VISIBLE);
                mHintTextView.setText(hintText);
            }
        }
    }


    /* 账户余额显示 */
    public void startDisplayAccoutAnimation()
    {
        int sumCountTmp = PersonalInfoSet.getInstance().getAccoutSum();

        /*余额有变化或为0时才播放余额滚动动画*/
        if( ( mMyAccoutSum != sumCountTmp) ||  mMyAccoutSum == 0)
        {
            if (mSumTextView != null)
            {
                // Restarts the step count and shows 0 so that every animation counts up from zero.
                timer_count = 1;
                updateSumDisplay(0);
                // Ten ticks at 100 ms each, so a full count-up takes about one second.
                int perid = 100;
                TimerTask task = new TimerTask() {

                    public void run() {

                        // Runs on the Timer's background thread, so it only computes values and
                        // passes them to the Handler, which changes the views.
                        if (timer_count <= total_count) {
                            mMyAccoutSum = PersonalInfoSet.getInstance().getAccoutSum();
                            // Large balances are shown in tenths. For a balance of 250, steps 1 to
                            // 10 post 25, 50, 75 and so on up to 250.
                            if (mMyAccoutSum > total_count)
                            {
                                Message msg = new Message();
                                msg.what = mMyAccoutSum * timer_count / total_count;
                                timer_count++;
                                handler.sendMessage(msg);
                            }
                            else
                            {
                                // Balances of 10 or less are posted once in full, and timer_count
                                // is pushed past total_count so the Handler stops the timer after
                                // this value.
                                Message msg = new Message();
                                msg.what = mMyAccoutSum;
                                timer_count = total_count + 1;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                };
                // Cancels any animation still running, so two timers never write to the balance
                // text at once.
                if (mTimer != null) mTimer.cancel();
                mTimer = new Timer();
                mTimer.schedule(task, 0, perid);
            }
        }

    }


    /**
     * Bound to the looper of the thread that builds the fragment, which is the main thread, so
     * handleMessage may update the TextView.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateSumDisplay(msg.what);
            // The timer thread has already advanced timer_count past total_count when it posts the
            // last value, so the timer is cancelled once that value is shown.
            if (timer_count > total_count) {
                mTimer.cancel();
            }

        }
    };


    private void updateSumDisplay(int sum_int)
    {
        /* 余额小于1时显示为0 */
        if (sum_int < 1)
        {
            sum_int = 0;
        }
        String sum_text = String.format("%d", sum_int);

        if (mSumTextView != null)
        {
            mSumTextView.setText(sum_text);
        }

        mMyAccoutSum =  0;
    }


    /* 上拉到底部，加载更多 */
    @Override
    public void loadMore()
    {
        // Pull-up paging: asks for the page after the current one, using the account ID from the
        // last balance fetch.
        upAccoutLogFromNet(mMyAccoutID);
    }


    /* 通过网络方式获取账户余额 */
    private void upAccoutSumFromNet()
    {
        // While a balance request is pending, later calls such as repeated reloads do nothing.
        if (!mIsAccoutSumUpdateInProcess)
        {
            try
            {
                O2OJsonRequest mySumAccoutRequest = TeacherJsonRequestManager.getTeacherInstance().createMyAccoutSumRequest(new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject json)
                    {
                        mIsAccoutSumUpdateInProcess = false;

                        // The callback can arrive after the fragment has left its activity; in
                        // that case the UI and the cache are left untouched.
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                        {
                            restoreOriginFragment();
                            stopLoadingProgress();

                            O2OJsonResponse res = new O2OJsonResponse(json);
                            if (res.isSuccessful())
                            {
                                // The cache is updated first, because both the animation and the
                                // account ID below read from it.
                                PersonalInfoSet.getInstance().updateAccountSum(res.getData());

                                /* 请求成功，刷新账户余额显示 */
                                startDisplayAccoutAnimation();
                                displayChargeLaterHint();

                                mMyAccoutID = PersonalInfoSet.getInstance().getAccoutID();
                                // The record fetch is sent only from here after a successful
                                // balance fetch, since that is where the account ID becomes known.
                                upAccoutLogFromNet(mMyAccoutID);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The flag is cleared before the attached check, so a later retry is not
                        // blocked even if this fragment is no longer shown.
                        mIsAccoutSumUpdateInProcess = false;

                        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                        {
                            stopLoadingProgress();
                            // Replaces the content with the network-error view; tapping it reloads
                            // everything through reloadAll.
                            showNetworkExceptionFragment();
                        }
                    }
                });
                mySumAccoutRequest.commit();

                mIsAccoutSumUpdateInProcess = true;

                startLoadingProgress(getResources().getString(com.ixlatra.o2o.common.R.string.loading_wallet_hint));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Resets the flag when the request could not be built or sent, so the next call
                // can try again.
                mIsAccoutSumUpdateInProcess = false;
            }
        }
    }


    /* 通过网络方式获取交易流水记录 */
    private void upAccoutLogFromNet(int accoutID)
    {
        // -1 means no account ID has been obtained yet; without an ID no record request is built.
        if (accoutID != -1)
        {
            if (!mIsAccoutLogUpdateInProcess)
            {
                int pageSize = PersonalInfoSet.getInstance().getPageSize();
                int pageCurIndex = PersonalInfoSet.getInstance().getCurpage();

                // Once the cache reports that no pages remain, loadMore calls do not send further
                // requests.
                if(PersonalInfoSet.getInstance().hasMoreAccountLogData())
                {
                    try
                    {
                        O2OJsonRequest myAccoutLogRequest = TeacherJsonRequestManager.getTeacherInstance().createMyAccoutLogRequest(new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject json)
                            {
                                mIsAccoutLogUpdateInProcess = false;
                                stopLoadingProgress();
                                restoreOriginFragment();

                                if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                                {
                                    O2OJsonResponse res = new O2OJsonResponse(json);
                                    if (res.isSuccessful())
                                    {
                                        // The page is appended before the page index is advanced,
                                        // so the next request asks for the page after this one.
                                        PersonalInfoSet.getInstance().addAccoutLogInfo(res.getData());
                                        PersonalInfoSet.getInstance().addCurPageIndex();

                                        /* 获取交易记录成功，显示交易流水更新数据 */
                                        updateAccoutLogDisplay();
                                    }
                                    else
                                    {
                                        setAccoutLogHintText("获取数据失败！");
                                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                mIsAccoutLogUpdateInProcess = false;

                                if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                                {
                                    stopLoadingProgress();
                                    showNetworkExceptionFragment();
                                    setAccoutLogHintText("获取数据失败！");
                                }
                            }
                        }, pageCurIndex + 1, pageSize, accoutID);
                        myAccoutLogRequest.commit();

                        mIsAccoutLogUpdateInProcess = true;

                        // Shows a loading hint in the list area until the response replaces or
                        // clears it.
                        setAccoutLogHintText("正在获取数据...");
                        startLoadingProgress(getResources().getString(com.ixlatra.o2o.common.R.string.loading_wallethistory_hint));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mIsAccoutLogUpdateInProcess = false;
                    }
                }
            }
        }
    }


    private void displayChargeLaterHint()
    {
        // Source 1 marks a wallet opened right after a payment to this user; the toast says that
        // the income is still being transferred.
        if(mSourse == 1)
        {
            //给被充值的用户显示提示信息
            String msg = "                收入正在转入中\n";
            msg += "请您稍后重新进入我的钱包进行查看！";
            Toast hint_toast = Toast.makeText(getActivity(), msg.toString(), Toast.LENGTH_LONG);
            hint_toast.setGravity(Gravity.CENTER, 0, 0);
            hint_toast.show();
        }
    }


    private void showNetworkExceptionFragment()
    {
        // Passes a click handler to the base class's error view so that a tap retries the whole
        // page.
        super.showNetworkExceptionFragment(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //重新加载数据
                reloadAll();
            }
        });
    }


    /* 收支列表适配器 */
    private BaseAdapter createMyCountAdapter ()
    {
        BaseAdapter adapter = new BaseAdapter ()
        {
            @Override
            public int getCount ()
            {
                // Reads the field on each call, so it follows whichever list mMyAccoutInfo
                // currently refers to.
                return mMyAccoutInfo.size();
            }

            @Override
            public Object getItem (int index)
            {
                return (index < mMyAccoutInfo.size() ? mMyAccoutInfo.get(index) : null);
            }

            @Override
            public long getItemId (int position)
            {
                return position;
            }

            @Override
            public View getView (int index, View convertView, ViewGroup viewGroup)
            {
                // Guards against the list becoming shorter between getCount and getView.
                if (index >= mMyAccoutInfo.size()) return null;

                View view;
                AccountViewHolder holder;

                // A recycled row is reused only if it carries a holder tag; otherwise a new row is
                // inflated and tagged.
                if (convertView == null || convertView.getTag() == null)
                {
                    Context context = getActivity();
                    view = mInflater.inflate(R.layout.list_item_counthistory, null);

                    holder = new AccountViewHolder(context, (TextView) view.findViewById(R.id.payer_name), (TextView) view.findViewById(R.id.bill_date), (TextView) view.findViewById(R.id.sum_count));

                    view.setTag(holder);
                }
                else
                {
                    view = convertView;
                    holder = (AccountViewHolder) view.getTag();
                }

                AccoutInfo accout_single =  mMyAccoutInfo.get(index);
                holder.setCourseInfo(accout_single);

                return view;
            }
        };

        return adapter;
    }


/**
 * Holds the three text views of one row so that recycled rows skip findViewById.
 */
static class AccountViewHolder
{
    private Context mContext;

    private TextView mPayerNameView;
    private TextView mPayDataView;
    private TextView mPayCountView;

    public AccountViewHolder(Context context, TextView payerName_view, TextView payData_view, TextView payCount_view)
    {
        mContext = context;

        mPayerNameView = payerName_view;
        mPayDataView = payData_view;
        mPayCountView = payCount_view;
    }

    public void setCourseInfo(AccoutInfo accout_info)
    {
        String payerName = null;

        // Type 1 shows the payer's name, type 2 shows the money-back label before the name, and
        // any other type shows the refund title.
        if (accout_info.getTradeType() == 1)
        {
            payerName = accout_info.getPayerName();
        }
        else if(accout_info.getTradeType() == 2)
        {
            String tag = mContext.getResources().getString(R.string.appeal_for_monyback);
            payerName = String.format("%s  %s", tag, accout_info.getPayerName());
        }else{
            payerName = mContext.getResources().getString(R.string.title_activity_personal_refund);
        }


        PersonalCenterActivity.setTextViewContent(mPayerNameView, payerName);
        PersonalCenterActivity.setTextViewContent(mPayDataView, accout_info.getDate());

        int sum_count = accout_info.getSumCount();
        //若是收入，前面添加一个+，若是支出，前面添加一个-
        String strCost = null;
        // Only type 1 counts as income. A type 1 record of 50 shows "+50" in blue-green; any other
        // type shows "-50" in the open_item_back color.
        if (accout_info.getTradeType() == 1)
        {
            strCost = String.format("+%d", sum_count);
            mPayCountView.setTextColor(mContext.getResources().getColor(com.ixlatra.o2o.common.R.color.blue_green_text));
        }
        else
        {
            strCost = String.format("-%d", sum_count);
            mPayCountView.setTextColor(mContext.getResources().getColor(R.color.open_item_back));
        }

            mPayCountView.setText(strCost);

    }

}
}
