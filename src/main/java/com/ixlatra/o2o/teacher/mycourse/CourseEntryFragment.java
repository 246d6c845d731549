/*
 * Base for the course-detail screens: subclasses supply the root view, and this class loads and
 * shows one course entry. onCreateView builds the view, restores the entry id, wires the call
 * button, then either fetches the detail from the server or binds an entry it already holds. A
 * successful response is parsed into a TeacherCourseDetailEntry and passed to bindModel. bindModel
 * fills the student and course fields, the status image and the revenue hints. A failed or
 * unsuccessful response shows a network error view whose retry fetches again. Requests are tagged
 * with this class's simple name, and onDestroyView cancels them by that same tag.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.AppController;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.entity.Student;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.teacher.entity.TeacherCourseDetailEntry;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

public abstract class CourseEntryFragment extends FragmentV4UMengAnalytics {
	final private static String KEY_COURSE_ENTRY_ID = "courseEntryId";

	protected int mCourseEntryId;
	protected TeacherCourseDetailEntry mCourseDetailEntry;

	public CourseEntryFragment() {

	}
	
	public CourseEntryFragment(int entryId) {
		mCourseEntryId = entryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = createRootView(inflater, container);
		if (savedInstanceState != null) {
			// After re-creation through the no-arg constructor the id would be 0, so the saved
			// value takes its place.
			mCourseEntryId = savedInstanceState.getInt(KEY_COURSE_ENTRY_ID, 0);
		}

		setupListeners();
		// If an entry is already held, it is bound directly and no request is made.
		if (mCourseDetailEntry == null)
			fetchCourseDetail();
		else
			bindModel(mCourseDetailEntry);
		return mRootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cancel tag must match the one used in fetchCourseDetail's commit, or responses could
		// still arrive after the view is gone.
		stopLoadingProgress();
		AppController
				.getInstance()
				.cancelPendingRequests(
						CourseEntryFragment.class
								.getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_COURSE_ENTRY_ID, mCourseEntryId);
	}
	
	public TeacherCourseDetailEntry getCourseDetailEntry() {
		return mCourseDetailEntry;
	}

	protected abstract View createRootView(LayoutInflater inflater,
			ViewGroup container);
	
	protected void setupListeners()
	{
		setCallStudentListener();
	}

	/**
	 * The entry is stored before the views are filled, so getCourseDetailEntry, and through it the
	 * activity's finish(), sees the latest loaded data.
	 */
	protected void bindModel(TeacherCourseDetailEntry entry) {
		mCourseDetailEntry = entry;
		// set student information
		setStudetnInfoSubView();
	}


	protected void setStudetnInfoSubView() {

		Student student = mCourseDetailEntry.getStudent();
		// student avatar
		setImageView(R.id.student_avatar, student.getAvatarUrl(),
				R.drawable.default_head);
		// student name
		setTextView(R.id.student_name, student.getName());
		// course status
		setCourseStatusImageView();
		// course full name
		setTextView(R.id.course_full_name, mCourseDetailEntry.getCourseFullName());
		// course duration
		setTextView(R.id.course_duration, mCourseDetailEntry.getCourseDurationString());
		// course time
		setTextView(R.id.course_time, mCourseDetailEntry.getCourseStartTimeString());
		// course location
		setTextView(R.id.course_location, mCourseDetailEntry.getLocation());
		// course type
		setTextView(R.id.course_type, mCourseDetailEntry.getCourseTypeName());
		// course revenue
		setTextView(R.id.course_revenue, mCourseDetailEntry.getPaymentString());
		// adjust course revenue view
		adjustCourseRevenueView();
	}

	protected void setCourseStatusImageView() {

		ImageView courseStatusImageView = (ImageView) mRootView
				.findViewById(R.id.course_status);
		// Any status that is not one of the four known ones falls to the default case and shows
		// the invalid-course image.
		int imageResId = 0;
		switch (mCourseDetailEntry.getStatusId()) {
		case CourseDetailEntry.COURSE_STATUS_WAITING:
			imageResId = com.ixlatra.o2o.common.R.drawable.waiting_course;
			break;
		case CourseDetailEntry.COURSE_STATUS_ONGOING:
			imageResId = com.ixlatra.o2o.common.R.drawable.active_course;
			break;
		case CourseDetailEntry.COURSE_STATUS_FINISHED:
			imageResId = com.ixlatra.o2o.common.R.drawable.finished_course;
			break;
		case CourseDetailEntry.COURSE_STATUS_CANCELLED:
			imageResId = com.ixlatra.o2o.common.R.drawable.cancelled_course;
			// cancel reason
			setViewVisible(R.id.course_cancel_reason_bar, true);
			setTextView(R.id.course_cancel_reason, mCourseDetailEntry.getCancelReason());
			break;
		default:
			imageResId = com.ixlatra.o2o.common.R.drawable.invalid_course;
		}
		courseStatusImageView.setImageResource(imageResId);
	}

	/**
	 * Statuses outside these four cases leave the hint views as the layout defines them.
	 */
	protected void adjustCourseRevenueView() {	
		switch (mCourseDetailEntry.getStatusId()) {
		case CourseDetailEntry.COURSE_STATUS_ONGOING:
		case CourseDetailEntry.COURSE_STATUS_WAITING:
			setViewVisible(R.id.future_revenue_hint, true);
			setViewVisible(R.id.waiting_revenue_hint, false);
			break;
		case CourseDetailEntry.COURSE_STATUS_FINISHED:
			setViewVisible(R.id.future_revenue_hint, false);
			// A teacher comment on a finished course counts as paid: the waiting hint is hidden,
			// the revenue text turns orange (255, 165, 0) and the paid icon is drawn at its right.
			if (!TextUtils.isEmpty(mCourseDetailEntry.getTeacherComment())) {
				setViewVisible(R.id.waiting_revenue_hint, false);
				TextView revenueView = (TextView) mRootView.findViewById(R.id.course_revenue);
				revenueView.setTextColor(Color.rgb(255, 165, 0));
				revenueView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.course_payed), null);
			}
			else 
				setViewVisible(R.id.waiting_revenue_hint, true);
			break;
		case CourseDetailEntry.COURSE_STATUS_CANCELLED:
			setViewVisible(R.id.start_course_control, false);
			setViewVisible(R.id.future_revenue_hint, false);
			setViewVisible(R.id.waiting_revenue_hint, false);
			break;
		}
	}

	private void setCallStudentListener() {
		View studentPhoneView = mRootView.findViewById(R.id.call_student);
		studentPhoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before dialling, both the student and the parent must be present; the number
				// dialled is the parent's phone.
				if (mCourseDetailEntry != null && mCourseDetailEntry.getStudent()!= null &&
						mCourseDetailEntry.getParent() != null)
					promptCallConfirmDialog(mCourseDetailEntry.getParent().getPhone());
				else
					Toast.makeText(getActivity(), com.ixlatra.o2o.common.R.string.fail_to_call_invalid_phone, Toast.LENGTH_LONG).show();
			}

		});
	}
	
	public void fetchCourseDetail() {
		if (UserLocale.getInstance().isMockTest()) {
			mockFetchCourseDetail();
		} else {
			O2OJsonRequest jsonRequest = O2OJsonRequestManager.getInstance()
					.createLessonDetailRequest(
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// The progress indicator is stopped before the liveness check,
									// so it is cleared even when the result is then dropped.
									stopLoadingProgress();
									if (getActivity() == null
											|| getActivity().isFinishing()
											|| !isAdded())
										return;
									
									O2OJsonResponse jsonResponse = new O2OJsonResponse(response);
									if (jsonResponse.isSuccessful()) {
										// The original content is restored before binding, so the
										// bound data appears in the normal layout and not under
										// the error view.
										restoreOriginFragment();
										TeacherCourseDetailEntry entry = new TeacherCourseDetailEntry(jsonResponse.getData());
										bindModel(entry);
									} else {
										showNetworkExceptionFragment();
									}	
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									stopLoadingProgress();
									if (getActivity() == null
											|| getActivity().isFinishing()
											|| !isAdded())
										return;
									// The error view comes first; the message is logged only if
									// one exists.
									showNetworkExceptionFragment();
									if (error.getMessage() != null)
										Log.d("fetch course detail",
												error.getMessage());
								}
							}, mCourseEntryId);
			// Committed with the tag that onDestroyView cancels; the progress indicator starts
			// only after the request is queued.
			jsonRequest.commit(CourseEntryFragment.class.getSimpleName());
			startLoadingProgress(getResources().getString(
					R.string.loading_course_entry_hint));
			
		}
	}

	private void showNetworkExceptionFragment() {
		super.showNetworkExceptionFragment(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry runs the full fetch again, including the progress indicator and the
				// same tag.
				fetchCourseDetail();
			}
		});
	}
	
	private void mockFetchCourseDetail() {
	}
}
