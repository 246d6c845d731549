/*
 * Shows the details of one course entry and reports changes back to the calendar that opened it.
 * onCreate picks the finished-course fragment for status 3 and the active-course fragment for
 * every other status. finish() compares the entry loaded by the current fragment with the status
 * and comment flag it was started with. If either changed, it returns them as the activity result,
 * and if the status changed it also sends a "course_status_changed" broadcast.
 * redirectToFinishedCourseFragment swaps in a finished-course fragment, and later calls to
 * finish() read that fragment.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.teacher.entity.TeacherCourseDetailEntry;
import com.ixlatra.o2o_teacher.R;

public class CourseEntryActivity extends ActionBarActivityUMengAnalytics {
	final public static String EXTRA_NAME_COURSE_ENTRY_ID = "entryId";
	final public static String EXTRA_NAME_COURSE_STATUS = "status";
	final public static String EXTRA_NAME_COURSE_START_TIME = "startTime";
	final public static String EXTRA_NAME_COURSE_TYPE = "courseType";
	final public static String EXTRA_NAME_COURSE_IS_COMMENT_SET = "isCommentSet";
	final public static int REQUEST_CODE = 7;

	private O2OActionBar mActionBar;
	private CourseEntryFragment mCurrentFragment;
	/**
	 * Baseline values taken from the intent; finish() compares the loaded entry against them to
	 * decide what to report.
	 */
	private int mPrevStatusId;
	private boolean mIsTeacherCommentSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_entry);

		mActionBar = new O2OActionBar(this);
		mActionBar.setTitle(R.string.title_activity_course_entry);

		Intent intent = getIntent();
		int entryId = intent.getIntExtra(EXTRA_NAME_COURSE_ENTRY_ID, 0);
		mPrevStatusId = intent.getIntExtra(EXTRA_NAME_COURSE_STATUS,
				0);
		mIsTeacherCommentSet = intent.getBooleanExtra(
				CourseEntryActivity.EXTRA_NAME_COURSE_IS_COMMENT_SET, false);
		if (savedInstanceState == null) {
			// 3: finished course
			if (mPrevStatusId == 3) {
				mCurrentFragment = new FinishedCourseEntryFragment(entryId);
			} else {
				mCurrentFragment = new ActiveCourseEntryFragment(entryId);
			}
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							mCurrentFragment)
					.commit();
		} else {
			// After re-creation the restored fragment must be looked up again, or finish() would
			// find mCurrentFragment null and report nothing.
			mCurrentFragment = (CourseEntryFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public O2OActionBar getActionBarView() {
		return mActionBar;
	}

	@Override
	public void finish() {
		// Both the home button and the back navigation go through this override, so every way of
		// leaving the screen passes the checks below.
		if (mCurrentFragment != null) {
			TeacherCourseDetailEntry entry = mCurrentFragment
					.getCourseDetailEntry();
			// No detail has been loaded yet, so there is nothing to report and the screen closes
			// without a result.
			if (entry == null) {
				super.finish();
				return;
			}
			else if (entry.getStatusId() == CourseDetailEntry.COURSE_STATUS_ONGOING) // active course: stay on this screen
				return;
			
			boolean isTeacherCommentSet = !TextUtils.isEmpty(entry.getTeacherComment());
			// && binds tighter than ||, so a result is set when the status is nonzero and differs,
			// or when the comment flag changed. Example: started at 1 and now 3 gives a result;
			// status 0 with an unchanged flag gives none.
			if (entry.getStatusId() != 0
					&& entry.getStatusId() != mPrevStatusId || mIsTeacherCommentSet != isTeacherCommentSet) {

				// The launching intent is reused as the result, so its other extras, such as the
				// course type, go back as well.
				Intent intent = getIntent();
				intent.putExtra(EXTRA_NAME_COURSE_ENTRY_ID,
						entry.getCourseEntryId());
				intent.putExtra(EXTRA_NAME_COURSE_STATUS, entry.getStatusId());
				intent.putExtra(EXTRA_NAME_COURSE_START_TIME, entry
						.getStartTime().getTimeInMillis());
				// ORing the flags keeps "comment set" true once it was true at launch, even if the
				// loaded comment is empty.
				intent.putExtra(EXTRA_NAME_COURSE_IS_COMMENT_SET, mIsTeacherCommentSet | isTeacherCommentSet);
				setResult(RESULT_OK, intent);
			}
			// This check is separate from the result condition above: any status difference,
			// including a change to 0, triggers the broadcast.
			if (entry.getStatusId() != mPrevStatusId) {
				Intent intent = new Intent();
				intent.setAction("course_status_changed");
				intent.putExtra(EXTRA_NAME_COURSE_ENTRY_ID,
						entry.getCourseEntryId());
				intent.putExtra(EXTRA_NAME_COURSE_START_TIME, entry
						.getStartTime().getTimeInMillis());
				intent.putExtra(EXTRA_NAME_COURSE_STATUS, entry.getStatusId());
				sendBroadcast(intent);
			}
		}
		super.finish();
	}

	public void redirectToFinishedCourseFragment(
			TeacherCourseDetailEntry entry) {
		// replace keeps a single fragment in the container, and reassigning mCurrentFragment makes
		// finish() read the new fragment's entry.
		mCurrentFragment = new FinishedCourseEntryFragment(entry);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container,
						mCurrentFragment).commit();
	}
}
