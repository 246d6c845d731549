/*
 * Loads a teacher's withdrawable income and a list of lessons and appeals, then lets the teacher
 * submit a whole-number withdrawal amount. onCreate builds the views, shows a progress dialog and
 * calls getData. On success getData stores the parsed bean and fills the views through updateView.
 * On failure it shows a NetworkTipFragment inside containerView, and that fragment's reload button
 * calls getData again. The refund button checks the typed amount against the income held in bean
 * before sendRefundMonyRequest posts it, and onActivityResult closes this screen when the result
 * screen reports its back path.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.NetworkTipFragment;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.O2ODialogManager;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o.teacher.mywallet.RefundResultActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundBean.Data;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundBean.Data.Results.ViewTitle;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalRefundActivity extends ActionBarActivityUMengAnalytics {
    /**
     * Host for the network tip fragment, and also the record of whether the tip is attached:
     * VISIBLE means it has been added, GONE means it has not. Both showNetworkTip and the success
     * path test this before they add or remove the fragment, so it is never added twice.
     */
    private View containerView;
    /**
     * Created on the first getData call and reused for every reload; onDestroy cancels it.
     */
    private O2OJsonRequest request;

    private ListView listView;

    private EditText priceView;
    private View refundView;

    /**
     * Holds the last parsed response that passed the null checks; it stays null until one arrives,
     * and the refund click depends on that.
     */
    private PersonalRefundBean bean;

    /**
     * Created lazily on the first failure and re-added on later failures rather than rebuilt.
     */
    private NetworkTipFragment tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_refund);

        new O2OActionBar(this).setTitle(R.string.title_activity_personal_refund);

        initView();
        // Shown before the load starts; both the success and error callbacks dismiss it.
        O2ODialogManager.show(this);
        getData();
    }

    private void getData() {
        // A reload from the tip reaches this point with request already set, so the same request
        // object is committed again.
        if (request == null) {
            request = TeacherJsonRequestManager.getTeacherInstance().createRefundRequest(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A response can arrive after the user has left the screen, so views are
                    // touched only while the activity is not finishing.
                    if (!isFinishing()) {
                        O2ODialogManager.dismiss();

                        if (response == null) {
                            showNetworkTip();
                        } else {
                            PersonalRefundBean parsed = JSON.parseObject(response.toString(), PersonalRefundBean.class);

                            // Any missing level of data/results counts as a failure, because the
                            // click handler and updateView read getResults() without null checks;
                            // bean is kept only once it passes.
                            if (parsed == null || parsed.getData() == null || parsed.getData().getResults() == null) {
                                showNetworkTip();
                            } else {
                                // Handles a load that succeeds after an earlier failure: hiding
                                // the container and removing the tip brings the content back.
                                if (containerView.getVisibility() == View.VISIBLE) {
                                    containerView.setVisibility(View.GONE);
                                    getSupportFragmentManager().beginTransaction().remove(tip).commitAllowingStateLoss();
                                }

                                bean = parsed;
                                updateView(bean);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isFinishing()) {
                        O2ODialogManager.dismiss();
                        showNetworkTip();
                    }
                }
            });
        }

        request.commit();
    }

    private void showNetworkTip() {
        // Acts only when the tip is not already showing, so repeated failures do not stack
        // fragments.
        if (containerView.getVisibility() == View.GONE) {
            containerView.setVisibility(View.VISIBLE);
            if (tip == null) {
                tip = new NetworkTipFragment();
                tip.setReloadButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        O2ODialogManager.show(PersonalRefundActivity.this);
                        getData();
                    }
                });
            }
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved, which a late network callback can run into.
            getSupportFragmentManager().beginTransaction().add(R.id.container, tip).commitAllowingStateLoss();
        }
    }

    private void initView() {
        containerView = findViewById(R.id.container);
        containerView.setVisibility(View.GONE);
        priceView = (EditText) findViewById(R.id.price);

        refundView = findViewById(R.id.refund);
        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(priceView.getText().toString())) {
                    Toast.makeText(PersonalRefundActivity.this, "请输入提现金额", Toast.LENGTH_LONG).show();
                } else {
                    int currIncome = 0;
                    try {
                        // parseInt accepts only whole numbers: "12.5" or "abc" throws, and "-3"
                        // parses but fails the <= 0 check. All of these show the same
                        // invalid-amount toast and stop.
                        currIncome = Integer.parseInt(priceView.getText().toString());
                        if (currIncome <= 0) {
                            Toast.makeText(PersonalRefundActivity.this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(PersonalRefundActivity.this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // bean is only set by a successful load; until one has come the income is
                    // unknown. It reads the income from the last load, not a fresh server value.
                    if (bean == null) {
                        Toast.makeText(PersonalRefundActivity.this, R.string.message_network_exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int income = bean.getData().getResults().getIncome();
                    // The comparison is strictly greater: with an income of 100, typing 150 is
                    // rejected and typing 100 goes through.
                    if (currIncome > income) {
                        Toast.makeText(PersonalRefundActivity.this, "超过当前可提现金额", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //申请提现操作
                    sendRefundMonyRequest(currIncome);
                }
            }
        });

        listView = (ListView) findViewById(R.id.list_id);
    }

    /**
     * Builds a flat list that mixes ViewTitle marker rows with data rows, lesson section first and
     * appeals section second, each with its title only when it has items. For example, 2 lessons
     * and 1 appeal give 5 entries: title, lesson, lesson, title, appeal.
     */
    private void updateView(PersonalRefundBean bean) {
        priceView.setHint("当前可提现金额" + bean.getData().getResults().getIncome() + "元");

        List<Object> data = new ArrayList<Object>();

        List<Data.Results.Lesson> appealsIn = bean.getData().getResults().getLesson();
        if (appealsIn != null && !appealsIn.isEmpty()) {
            // ViewTitle is an inner class nested three levels deep, so creating it needs the chain
            // of enclosing instances; the object only carries the section name.
            ViewTitle titleBean = new PersonalRefundBean().new Data().new Results().new ViewTitle();
            titleBean.setName("申诉期内");
            data.add(titleBean);
            data.addAll(appealsIn);
        }

        List<Data.Results.Appeals> appealsOut = bean.getData().getResults().getAppeals();
        if (appealsOut != null && !appealsOut.isEmpty()) {
            ViewTitle titleBean = new PersonalRefundBean().new Data().new Results().new ViewTitle();
            titleBean.setName("正在申诉中");
            data.add(titleBean);
            data.addAll(appealsOut);
        }
        // The list header is inflated only when there is at least one row to show under it.
        if (!data.isEmpty()) {
            View headView = View.inflate(this, R.layout.personal_refund_list_head, null);
            listView.addHeaderView(headView);
        }
        // The adapter reads each entry's type to choose between a title row and a detail row.
        listView.setAdapter(new PersonalRefundListAdapter(data));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the load request; the callbacks also check isFinishing for responses that still
        // arrive.
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * The final account is captured by the listener for the result screen.
     */
    private void sendRefundMonyRequest(final int account) {
        // Posts the amount as a withdrawal. A successful reply whose results flag is false shows
        // the time-limit toast and keeps the user here. Any other success opens
        // RefundResultActivity with the amount under "refundamount". A failed reply shows the
        // server's message.
        try {
            O2OJsonRequest myRefundRequest = TeacherJsonRequestManager.getTeacherInstance().createRefundMonyRequest(
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (isFinishing()) {
                                return;
                            }
                            final O2OJsonResponse res = new O2OJsonResponse(response);
                            if (res.isSuccessful()) {
                                //提现结果处理或者退款结果处理
                                JSONObject data = res.getData();
                                // When "results" is missing, the reply counts as accepted; only an
                                // explicit false blocks the result screen.
                                if (data.has("results")) {
                                    boolean results = data.optBoolean("results");
                                    if (!results) {
                                        Toast hint_toast = Toast.makeText(PersonalRefundActivity.this,
                                                R.string.refund_time_limit, Toast.LENGTH_LONG);
                                        hint_toast.setGravity(Gravity.CENTER, 0, 0);
                                        hint_toast.show();
                                        return;
                                    }
                                }

                                // onActivityResult does not look at this code; it decides only by
                                // the returned extra.
                                int requestCode = 0;
                                Intent intent = new Intent(PersonalRefundActivity.this, RefundResultActivity.class);
                                intent.putExtra("refundamount", account);
                                startActivityForResult(intent, requestCode);
                            } else {
                                Toast.makeText(PersonalRefundActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isFinishing()) {
                                Toast.makeText(PersonalRefundActivity.this, R.string.message_network_exception,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, account);
            myRefundRequest.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays empty when no result intent comes back, so the screen stays open in that case.
        String forePage = "";
        try {
            if (data != null) {
                forePage = data.getStringExtra("retfrompage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the result screen's "refundResultPageBack" marker closes this screen. It then
        // passes "refundPageBack" with RESULT_CANCELED back to the screen that started this one.
        if (!TextUtils.isEmpty(forePage) && forePage.equals("refundResultPageBack")) {
            Intent dataret = new Intent();
            dataret.putExtra("retfrompage", "refundPageBack");
            setResult(RESULT_CANCELED, dataret);
            finish();
        }

    }

}
