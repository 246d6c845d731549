/*
 * Shows a teacher's weekly course calendar and lets the teacher open and update single course
 * entries. onCreate reads optional "yyyy-MM-dd" start and end dates from the launching intent and
 * hosts a PlaceholderFragment built from them. The fragment parses server JSON into
 * TeacherCourseEntry objects and marks finished entries that have no teacher comment. A click on
 * an entry opens CourseEntryActivity for a result. The returned status and comment flag are used
 * to cancel the entry or repaint its background. Touch events on the activity are passed on to the
 * same fragment.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.entity.CourseEntry;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.CourseCalendarFragment;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.teacher.entity.TeacherCourseEntry;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CourseCalendarActivity extends ActionBarActivityUMengAnalytics {
	final public static String EXTRA_NAME_START_DATE = "startDate";
	final public static String EXTRA_NAME_END_DATE = "endDate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_calendar);

		O2OActionBar actionBar = new O2OActionBar(this);
		actionBar.setTitle(R.string.title_activity_my_course_calendar);

		Intent intent = getIntent();
		String startDateString = intent.getStringExtra(EXTRA_NAME_START_DATE);
		String endDateString = intent.getStringExtra(EXTRA_NAME_END_DATE);
		// An absent extra leaves the date null, and that null is handed on as is to the fragment
		// constructor.
		Calendar startDate = startDateString != null ? CommonUtils
				.stringToCalendar(startDateString, "yyyy-MM-dd") : null;
		Calendar endDate = endDateString != null ? CommonUtils
				.stringToCalendar(endDateString, "yyyy-MM-dd") : null;
		// Only the first creation adds the fragment; on re-creation the fragment manager restores
		// it, and adding again would put a second calendar in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new PlaceholderFragment(startDate, endDate))
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the home (up) item handled below is the only
		// action.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Relies on the calendar fragment added in onCreate being the first fragment the manager
		// reports; the whole event is delegated to it.
		PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().getFragments().get(0);
		return fragment.onTouchEvent(event);
	}

	public static class PlaceholderFragment extends CourseCalendarFragment {

		/**
		 * Public no-arg constructor that the framework uses to re-create the fragment; in that
		 * case no start or end date is passed to the superclass.
		 */
		public PlaceholderFragment() {

		}

		public PlaceholderFragment(Calendar start, Calendar end) {
			super(start, end);
		}

		@Override
		protected View createRootView(ViewGroup container) {
			return mInflater.inflate(R.layout.fragment_teacher_course_calendar,
					container, false);
		}

		@Override
		protected void setCourseEntryView(ViewGroup courseEntryView,
				CourseEntry courseEntry) {
			// The superclass sets up the entry view first, and only then is the background
			// replaced, so the no-feedback background wins for finished, uncommented entries.
			super.setCourseEntryView(courseEntryView, courseEntry);
			// finished course without teacher feedback
			if (courseEntry.getStatusId() == CourseDetailEntry.COURSE_STATUS_FINISHED
					&& !courseEntry.isTeacherCommentSet()) {
				courseEntryView
						.setBackgroundResource(com.ixlatra.o2o.common.R.drawable.no_feedback_course_entry_background);
			}
		}

		@Override
		protected CourseEntry parseCourseEntry(JSONObject json) {
			return new TeacherCourseEntry(json);
		}

		@Override
		protected void onCourseEntryClick(CourseEntry courseEntry) {
			Intent intent = new Intent(getActivity(), CourseEntryActivity.class);
			intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_ENTRY_ID,
					courseEntry.getEntryId());
			intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_STATUS,
					courseEntry.getStatusId());
			intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_TYPE, courseEntry.getType());
			intent.putExtra(CourseEntryActivity.EXTRA_NAME_COURSE_IS_COMMENT_SET, courseEntry.isTeacherCommentSet());
			// The same REQUEST_CODE is checked in onActivityResult to tell this result apart from
			// others.
			startActivityForResult(intent, CourseEntryActivity.REQUEST_CODE);
		}

		@Override
		protected ArrayList<CourseEntry> mockFetchCourses() {
			return new ArrayList<CourseEntry>();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// CourseEntryActivity sets RESULT_OK with data only when the status or the comment
			// flag changed, so in other cases the calendar is left as it is.
			if (requestCode == CourseEntryActivity.REQUEST_CODE
					&& resultCode == Activity.RESULT_OK && data != null) {
				int entryId = data
						.getIntExtra(
								CourseEntryActivity.EXTRA_NAME_COURSE_ENTRY_ID,
								0);
				int statusId = data.getIntExtra(
						CourseEntryActivity.EXTRA_NAME_COURSE_STATUS, 0);
				boolean isTeacherCommentSet = data.getBooleanExtra(CourseEntryActivity.
						EXTRA_NAME_COURSE_IS_COMMENT_SET, false);
				// Only the cancelled and finished statuses lead to an update here; any other
				// returned status changes nothing.
				if (statusId == CourseDetailEntry.COURSE_STATUS_CANCELLED)
					cancelCourseEntry(entryId);
				else if (statusId == CourseDetailEntry.COURSE_STATUS_FINISHED) {
					finishCourseEntry(entryId, isTeacherCommentSet);
				}
			}
		}

		private void finishCourseEntry(int entryId, boolean isTeacherCommentSet) {
			// Day columns sit at even child indexes of the column panel: day 1 is child 2 and day
			// 7 is child 14. Each entry view carries its CourseEntry as its tag.
			for (int day = 1; day <= 7; day++) {
				ViewGroup column = (ViewGroup) mCourseCalendarColumnPanel
						.getChildAt(day * 2);
				for (int i = 0; i < column.getChildCount(); i++) {
					ViewGroup entryView = (ViewGroup) column.getChildAt(i);
					CourseEntry entry = (CourseEntry) entryView.getTag();
					if (entry.getEntryId() == entryId) {
						// A finished entry with a teacher comment gets the closed background;
						// without one it keeps the no-feedback background used in
						// setCourseEntryView.
						if (isTeacherCommentSet)
							entryView
									.setBackgroundResource(R.drawable.close_course_entry_background);
						else
							entryView
									.setBackgroundResource(com.ixlatra.o2o.common.R.drawable.no_feedback_course_entry_background);
						// Entry ids are treated as unique, so the search stops at the first match.
						return;
					}
				}
			}
		}
	}
}
