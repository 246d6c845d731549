/*
 * Lets a teacher pick a reason for cancelling a course entry, confirm it, and send it to the
 * server. The activity reads the entry id from its launching intent and hands it to a single
 * fragment, which keeps it in its arguments. The fragment lists reason strings from resources, and
 * choosing the last one reveals a text box for a typed reason. On confirmation the submit button
 * is disabled and a cancel-lesson request is posted with the URL-encoded reason. Success returns
 * the reason and a flag as the activity result and finishes; failure re-enables the button and
 * shows a toast.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.O2OFragment;
import com.ixlatra.o2o.common.view.O2OListView;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

public class CancelCourseActivity extends ActionBarActivityUMengAnalytics {

    /**
     * Result extras written in onCancelCourseReasonSubmitted: this one carries the success boolean
     * and EXTRA_NAME_CANCEL_REASON carries the submitted reason text.
     */
    public static final String EXTRA_NAME_CANCEL_FLAG = "flag";

    public static final String EXTRA_NAME_ENTRY_ID = "entryId";
    public static final String EXTRA_NAME_CANCEL_REASON = "cancelReason";

    public static final int REQUEST_CODE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_course);

        O2OActionBar actionbar = new O2OActionBar(this);
        actionbar.setTitle(R.string.title_activity_cancel_course);

        // Falls back to 0 when the launching intent has no entry id extra.
        int courseEntryId = getIntent().getIntExtra(EXTRA_NAME_ENTRY_ID, 0);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(courseEntryId))
                    .commit();
        }
    }

    /**
     * Returns true so the menu is shown, though no items are added to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button simply finishes without calling setResult, so the caller gets
        // Activity's default canceled result.
        if (item.getItemId() == (android.R.id.home)) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends O2OFragment {
        /**
         * Filled in setReasonListView; the last entry is treated as the free-text option whose
         * reason comes from the memo box.
         */
        String[] mCancelReasonOptions;
        /**
         * Index into mCancelReasonOptions. It starts at 0, so the first reason is selected before
         * the user taps anything.
         */
        int mSelectedPosition = 0;

        private int mCourseEntryId;

        /**
         * The no-argument constructor is needed for the framework to recreate the fragment; the
         * entry id then comes back from the arguments.
         */
        public PlaceholderFragment() {
        }

        /**
         * Stores the id in the arguments as well, so that a fragment rebuilt through the
         * no-argument constructor can still read it in onCreateView.
         */
        public PlaceholderFragment(int courseEntryId) {
            mCourseEntryId = courseEntryId;
            Bundle arguments = new Bundle();
            arguments.putInt(EXTRA_NAME_ENTRY_ID, courseEntryId);
            setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Re-read from the arguments each time the view is built, which keeps the id correct
            // after the fragment is recreated.
            mCourseEntryId = getArguments().getInt(EXTRA_NAME_ENTRY_ID);
            mRootView = inflater.inflate(R.layout.fragment_cancel_course,
                    container, false);

            // setReasonListView must run first because it loads mCancelReasonOptions, which
            // isOtherCancelCourseReason and attempSubmit index into.
            setReasonListView();
            setSubmitButtonListener();

            return mRootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Hides any progress indicator and cancels in-flight requests tagged with the
            // activity's simple name, the same tag used when the cancel request is committed.
            stopLoadingProgress();
            AppController.getInstance().cancelPendingRequests(
                    CancelCourseActivity.class.getSimpleName());
        }

        private void setReasonListView() {
            mCancelReasonOptions = getResources().getStringArray(
                    R.array.cancel_course_reasons);
            O2OListView reasonListView = (O2OListView) mRootView
                    .findViewById(R.id.reason_list);
            final BaseAdapter adapter = createReasonAdapter();
            reasonListView.setAdapter(adapter);

            reasonListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View itemView, int position, long id) {
                            // Records the tapped row, shows the memo box only for the last option,
                            // and refreshes the list so getView moves the check mark to the new
                            // row.
                            mSelectedPosition = position;
                            showCancelCourseReasonMemoView(isOtherCancelCourseReason());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }

        /**
         * With four reasons, for example, only position 3 counts as the typed-reason choice.
         */
        final boolean isOtherCancelCourseReason() {
            return mSelectedPosition == mCancelReasonOptions.length - 1;
        }

        private void setSubmitButtonListener() {
            Button submitButton = (Button) mRootView
                    .findViewById(R.id.submit_reason);
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    attempSubmit();
                }
            });
        }

        /**
         * Takes the trimmed memo text for the last option, or the chosen option's own text
         * otherwise. An empty result only shows a toast; a non-empty one asks for confirmation
         * first.
         */
        final void attempSubmit() {
            String reason;
            if (isOtherCancelCourseReason()) {
                EditText reasonMemoEditText = (EditText) mRootView
                        .findViewById(R.id.reason_memo);
                reason = reasonMemoEditText.getText().toString().trim();
            } else {
                reason = mCancelReasonOptions[mSelectedPosition];
            }

            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(getActivity(),
                        R.string.cancel_course_reason_cannot_be_empty,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A final copy is needed so the anonymous dialog listener can capture the reason.
                final String cancelCourseReason = reason;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.cancel_course_submit_confirm_message);
                builder.setPositiveButton(
                        getActivity()
                                .getResources()
                                .getString(
                                        com.ixlatra.o2o.common.R.string.command_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Disabling the button before sending prevents a second submission
                                // while the request is in flight; both failure paths turn it back
                                // on.
                                enableSubmitButton(false);
                                submitCancelCourseReason(cancelCourseReason);
                            }
                        });
                // A null listener means "cancel" only dismisses the dialog and nothing is sent.
                builder.setNegativeButton(
                        getActivity()
                                .getResources()
                                .getString(
                                        com.ixlatra.o2o.common.R.string.command_cancel),
                        null);
                builder.create().show();
            }
        }

        final void submitCancelCourseReason(final String reason) {

            // Builds the request for mCourseEntryId with separate handlers for server replies and
            // network errors.
            O2OJsonRequest cancelLessonRequest = TeacherJsonRequestManager
                    .getTeacherInstance().createCancelLessonRequest(
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject json) {
                                    // Progress is stopped before the lifecycle check, so it is
                                    // cleared even when the reply arrives after the fragment has
                                    // left its activity.
                                    stopLoadingProgress();

                                    // When the activity is gone, finishing, or the fragment is
                                    // detached, the reply is dropped, since the code below needs
                                    // getActivity() for toasts and the result.
                                    if (getActivity() == null
                                            || getActivity().isFinishing()
                                            || !isAdded()) {
                                        return;
                                    }
                                    O2OJsonResponse res = new O2OJsonResponse(
                                            json);
                                    // A successful reply finishes the screen with a result. Any
                                    // other reply keeps the screen open, re-enables submit and
                                    // shows the server's message.
                                    if (res.isSuccessful()) {
                                        onCancelCourseReasonSubmitted(reason,
                                                res.isSuccessful());
                                    } else {
                                        enableSubmitButton(true);
                                        Toast.makeText(getActivity(),
                                                res.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingProgress();

                                    if (getActivity() == null
                                            || getActivity().isFinishing()
                                            || !isAdded()) {
                                        return;
                                    }
                                    enableSubmitButton(true);
                                    Toast.makeText(getActivity(),
                                            R.string.message_network_exception,
                                            Toast.LENGTH_SHORT).show();
                                    // Logs the error text only when there is one.
                                    if (error.getMessage() != null) {
                                        Log.d("cancel course",
                                                error.getMessage());
                                    }
                                }
                            }, mCourseEntryId);
            // The reason is URL-encoded before it is stored as the "reason" POST field.
            String encodedReason = CommonUtils.URLEncode(reason);
            cancelLessonRequest.putPostString("reason", encodedReason);

            // The tag passed here is what onDestroyView cancels by, so leaving the screen drops
            // this request.
            cancelLessonRequest.commit(CancelCourseActivity.class
                    .getSimpleName());
            // The progress indicator starts only after the request has been queued; both response
            // handlers stop it.
            startLoadingProgress(getResources().getString(
                    R.string.canceling_course_hint));

        }

        /**
         * Only called from the success branch, so successful is true here in practice.
         */
        final void onCancelCourseReasonSubmitted(String reason,
                boolean successful) {
            Toast.makeText(getActivity(), R.string.cancel_course_success_message,
                    Toast.LENGTH_SHORT).show();
            // Reuses the launching intent, so the returned result also still carries the original
            // extras, such as the entry id.
            Intent intent = getActivity().getIntent();
            intent.putExtra(EXTRA_NAME_CANCEL_REASON, reason);
            intent.putExtra(EXTRA_NAME_CANCEL_FLAG, successful);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        final void showCancelCourseReasonMemoView(boolean show) {
            EditText reasonMemoEditText = (EditText) mRootView
                    .findViewById(R.id.reason_memo);
            if (show) {
                reasonMemoEditText.setVisibility(View.VISIBLE);
            } else {
                reasonMemoEditText.setVisibility(View.GONE);
            }
        }

        final void enableSubmitButton(boolean enabled) {
            Button submitButton = (Button) mRootView
                    .findViewById(R.id.submit_reason);
            submitButton.setEnabled(enabled);
        }

        /**
         * Row views show the reason text and make the check mark visible only on
         * mSelectedPosition. A new row is inflated on each call, so notifyDataSetChanged redraws
         * every mark from the current selection.
         */
        private BaseAdapter createReasonAdapter() {
            BaseAdapter adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return mCancelReasonOptions.length;
                }

                @Override
                public Object getItem(int position) {
                    return mCancelReasonOptions[position];
                }

                @Override
                public long getItemId(int position) {
                    // Rows have no ids of their own, so the position serves as the id.
                    return position;
                }

                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {

                    View itemView = View.inflate(getActivity(),
                            R.layout.list_item_cancel_course_reason, null);

                    TextView reasonView = (TextView) itemView
                            .findViewById(R.id.reason);
                    reasonView.setText(getItem(position).toString());

                    ImageView selectFlagView = (ImageView) itemView
                            .findViewById(R.id.select_flag);
                    if (position == mSelectedPosition) {
                        selectFlagView.setVisibility(View.VISIBLE);
                    } else {
                        selectFlagView.setVisibility(View.GONE);
                    }
                    return itemView;
                }
            };
            return adapter;
        }
    }

}
