/*
 * Lists the students offered for course scheduling and sends a tapped student either to a call
 * dialog or to time selection. onCreate builds the view, shows the loading dialog and starts the
 * fetch. A successful response hides any network tip, stores the parsed bean in
 * ScheduleCourseModel and gives its student list to StudentOptionListAdapter. A request error or a
 * null response shows NetworkTipFragment inside the container, and its reload button repeats the
 * fetch. The container's visibility also records whether the tip fragment is attached, so
 * showNetworkTip and the success path must keep the two in step.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.NetworkTipFragment;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.O2ODialogManager;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

/**
 * 选择学生
 */
public class StudentOptionActivity extends ActionBarActivityUMengAnalytics {

    /**
     * Holds the network tip fragment; it starts GONE, and VISIBLE means the tip has been added.
     */
    private View containerView;

    private ListView listView;

    private NetworkTipFragment tip;

    /**
     * Most recently shown call dialog, kept so the call button can close it before dialing.
     */
    private Dialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_option);

        new O2OActionBar(this).setTitle(R.string.title_activity_student_option);

        initView();

        // The loading dialog is dismissed in both callbacks of getData.
        O2ODialogManager.show(this);

        getData();


    }

    private void initView() {
        containerView = findViewById(R.id.container);
        containerView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_id);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is the one set by updateView, so rows exist to click only after a
                // successful load.
                StudentOptionListAdapter adapter = (StudentOptionListAdapter) listView.getAdapter();
                ScheduleCourseOptionsBean.Data.Student student = (ScheduleCourseOptionsBean.Data.Student) adapter.getItem(position);

                /**
                 * 如果余额太少，则弹出拨打电话Dialog
                 */
                if (student.getBalance() < student.getLessonPrice() * 2) {
                    // The threshold is two lessons: with a lesson price of 100 and a balance of
                    // 150, 150 < 200, so the parent's number is offered for a call instead of
                    // going on to time selection.
                    startCallDialog(student.getParentPhone());
                } else {
                    Intent intent = new Intent(StudentOptionActivity.this, TimeOptionActivity.class);
                    Bundle bundle = new Bundle();
                    // The key is the Student class's simple name; TimeOptionActivity reads the
                    // extra with the same key, so both must change together.
                    bundle.putSerializable(ScheduleCourseOptionsBean.Data.Student.class.getSimpleName(), student);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * When there is no data, the previous adapter, if any, stays in place.
     */
    private void updateView(ScheduleCourseOptionsBean optionsBean) {
        if (optionsBean.getData() != null) {
            StudentOptionListAdapter adapter = new StudentOptionListAdapter(optionsBean.getData().getStudents());
            listView.setAdapter(adapter);
        }

    }

    private void showNetworkTip() {
        // Adds the fragment only while the container is hidden, so repeated failures do not stack
        // tip fragments.
        if (containerView.getVisibility() == View.GONE) {
            containerView.setVisibility(View.VISIBLE);

            // The fragment is created once and reused on later failures.
            if (tip == null) {
                tip = new NetworkTipFragment();
                tip.setReloadButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reload shows the loading dialog again and repeats the same request.
                        O2ODialogManager.show(StudentOptionActivity.this);
                        getData();
                    }
                });
            }

            // commitAllowingStateLoss lets the transaction run even when the network callback
            // arrives after the activity state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.container, tip).commitAllowingStateLoss();
        }
    }


    private void getData() {
        ScheduleCourseOptionsRequest request = new ScheduleCourseOptionsRequest();
        request.request(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Callbacks can arrive after the user has left; a finishing activity skips all UI
                // work.
                if (!isFinishing()) {
                    O2ODialogManager.dismiss();

                    if (response != null) {
                        ScheduleCourseOptionsBean optionsBean = JSON.parseObject(response.toString(), ScheduleCourseOptionsBean.class);
                        if (optionsBean != null && optionsBean.getStatus() == O2OJsonResponse.RESPONSE_SUCCESS_STATUS) {
                            // A visible container means a tip from an earlier failure is attached;
                            // it is hidden and removed before the list appears.
                            if (containerView.getVisibility() == View.VISIBLE) {
                                containerView.setVisibility(View.GONE);
                                getSupportFragmentManager().beginTransaction().remove(tip).commitAllowingStateLoss();
                            }

                            //将预约排课数据，列表数据Model 保存到全局单例类中
                            ScheduleCourseModel.getInstance().setOptionsBean(optionsBean);
                            updateView(optionsBean);

                        } else {
                            // A parsed bean with a non-success status shows the server's message
                            // instead of the list.
                            Toast.makeText(StudentOptionActivity.this, optionsBean.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A null response is handled the same way as a network error.
                        showNetworkTip();
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    O2ODialogManager.dismiss();

                    showNetworkTip();
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and replaces the callDialog reference. Tapping the call
     * view closes the dialog and starts ACTION_CALL with a tel: URI built from the numeric phone
     * value.
     */
    private void startCallDialog(final long parentPhone) {
        View view = View.inflate(this, R.layout.dialog_call_layout, null);

        TextView callView = (TextView)view.findViewById(R.id.call);
        callView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCallDialog();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+parentPhone));

                startActivity(intent);
            }
        });

        callDialog = new Dialog(this, R.style.PromptTheme);

        callDialog.setContentView(view);

        callDialog.show();
    }

    /**
     * Does nothing when no dialog has been created or the last one is already closed.
     */
    private void dismissCallDialog() {
        if (callDialog != null) {
            if (callDialog.isShowing()) {
                callDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the activity contributes no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
