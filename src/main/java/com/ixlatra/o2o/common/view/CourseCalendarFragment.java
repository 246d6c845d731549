/*
 * Builds a one-week course timetable: a title bar with previous and next week buttons, a weekday
 * row, a day-of-month row, and a grid of seven day columns where course entries are placed by
 * start time. onCreateView builds the fixed views once and then starts the first fetch. The
 * buttons and horizontal flings move mCourseCalendar by a week and fetch again. Each reply
 * refreshes the header, has the subclass parse the entries, and passes them to fillCourseEntrys.
 * Several methods depend on the column panel's child order: index 0 is the time-label column, even
 * indexes 2 to 14 are the day columns for days 1 to 7, and odd indexes are divider lines.
 */
package com.ixlatra.o2o.common.view;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.R;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.entity.CourseCalendar;
import com.ixlatra.o2o.common.entity.CourseEntry;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseCalendarFragment extends O2OFragment {
	protected LayoutInflater mInflater;
	
	protected TextView mWeekBarTitleView;
	
	protected ViewGroup mCourseCalendarColumnPanel;
	
	/**
	 * Holds the week being shown and the direction of the last week change; the refresh and fill
	 * methods read that direction to pick their animations.
	 */
	protected CourseCalendar mCourseCalendar;

	private GestureDetector mGestureDetector;

	public CourseCalendarFragment() {
		mCourseCalendar = new CourseCalendar();
	}
	
	public CourseCalendarFragment(Calendar startDate, Calendar endDate) {
		mCourseCalendar = new CourseCalendar(startDate, endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		// The subclass's root view must contain every id looked up below, because the later create
		// steps search only mRootView.
		mRootView = createRootView(container);
		
		createWeekShiftBar();
		
		createSwipeGesture();
		
		createWeekDayBar();
		createMonthDayBar();
		
		createCourseBoard();
		
		// Must run last, since the fetch and its reply write into the bars and columns built
		// above.
		initViewData();

        return mRootView;
	}
	
	private void createWeekShiftBar() {
		mWeekBarTitleView = (TextView)mRootView.findViewById(R.id.week_bar_title);

		View swipeLeftButton = mRootView.findViewById(R.id.swipe_left_button);
		swipeLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toPrevWeek();
			}
		});
		
		View swipeRightButton = mRootView.findViewById(R.id.swipe_right_button);
		swipeRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toNextWeek();
			}
		});
	}
	
	private void createWeekDayBar() {
		ViewGroup weekDayBar = (ViewGroup)mRootView.findViewById(R.id.week_day_bar);
		
		// Eight cells are built so each lines up with a grid column; cell 0 stays blank because it
		// sits above the time-label column, and cells 1 to 7 get weekday titles.
		for (int i = 0; i < 8; ++i) {
			TextView dayTitleView = createDayTitleView(weekDayBar);
			
			if (i > 0) {
				dayTitleView.setText(CourseCalendar.getDayOfWeekTitle(i));
			}
		}
	}
	
	private void createMonthDayBar() {
		ViewGroup monthDayBar = (ViewGroup)mRootView.findViewById(R.id.month_day_bar);
		
		for (int i = 0; i < 8; ++i) {
			createDayTitleView(monthDayBar);
		}
	}
	
	/**
	 * inflate with a parent attaches the new view and returns the parent, not the new view, so the
	 * new child is found through the child count read before inflating.
	 */
	private TextView createDayTitleView(ViewGroup viewGroup) {
		int childIndex = viewGroup.getChildCount();
		
		mInflater.inflate(R.layout.day_title_view, viewGroup);
		TextView dayTitleView = (TextView)viewGroup.getChildAt(childIndex);
		
		return dayTitleView;
	}
	
	private void createCourseBoard() {
		ViewGroup courseCalendarRowPanel = (ViewGroup)mRootView.findViewById(R.id.course_calendar_row_panel);
		mCourseCalendarColumnPanel = (ViewGroup)mRootView.findViewById(R.id.course_calendar_column_panel);

		// This first time line is a placeholder at row index 0; only rows 1 to 8 get sized below.
		mInflater.inflate(R.layout.course_time_line, courseCalendarRowPanel);
		
		// Each pass adds a column and then a divider line, so day n's column lands at index 2n.
		// The trailing inflate adds day 7's column at index 14 without a divider after it.
		for (int i = 0; i < 7; ++i) {
			mInflater.inflate(R.layout.course_time_line, courseCalendarRowPanel);
			
			mInflater.inflate(R.layout.course_calendar_column, mCourseCalendarColumnPanel);
			
			mInflater.inflate(R.layout.course_day_line, mCourseCalendarColumnPanel);
		}
		
		mInflater.inflate(R.layout.course_time_line, courseCalendarRowPanel);
		mInflater.inflate(R.layout.course_calendar_column, mCourseCalendarColumnPanel);
		
		// row panel
		int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		// The grid is square per cell: eight columns across the screen width, and each row covers
		// two hours. For example, a width of 1080 gives 135-pixel cells.
		int cellHeight = scrWidth / 8;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// A 1-pixel line with a top margin of cellHeight - 1 makes each row exactly cellHeight
		// tall. The same params object is shared by all eight lines.
		lp.setMargins(10, cellHeight - 1, 10, 0);
		
		for (int i = 1; i < 9; ++i) { // skip the fake line 0
			View timeLineView = courseCalendarRowPanel.getChildAt(i);
			timeLineView.setLayoutParams(lp);
		}
		
		// time label view
		createTimeLabel();
	}
	
	private void createTimeLabel() {
		ViewGroup timeLabelColumn = (ViewGroup)mCourseCalendarColumnPanel.getChildAt(0);

		for (int row = 0; row < 8; ++row) {
			mInflater.inflate(R.layout.course_time_view, timeLabelColumn);
			
			TextView timeLabelView = (TextView)timeLabelColumn.getChildAt(row);
			
			// Labels run in two-hour steps, 08.00 through 22.00 for rows 0 to 7, matching the 8:00
			// start that fillCourseEntrys uses.
			timeLabelView.setText(String.format("%02d.00", 8 + row * 2));
		}
	}
	
	private void toPrevWeek() {
		mCourseCalendar.toPrevWeek();
		
		fetchCoursesFromServer();
	}
	
	private void toNextWeek() {
		mCourseCalendar.toNextWeek();
		
		fetchCoursesFromServer();
	}
	
	private void initViewData() {
		fetchCoursesFromServer();
	}
	
	protected void refreshWeekCalendarView() {
		mWeekBarTitleView.setText(mCourseCalendar.getTitle());
		
		// SWIPE_NONE means the first load; only an actual week change animates.
		if (mCourseCalendar.getSwipe() != CourseCalendar.SWIPE_NONE) {
			AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
			aa.setDuration(500);
			mWeekBarTitleView.setAnimation(aa);
		}

		ViewGroup monthDayBar = (ViewGroup)mRootView.findViewById(R.id.month_day_bar);
		ViewGroup weekDayBar = (ViewGroup)mRootView.findViewById(R.id.week_day_bar);

		// On a week change the day-of-month bar is replaced with eight freshly inflated cells.
		// Indexes 1 to 7 are then filled, and index 0 stays blank.
		if (mCourseCalendar.getSwipe() != CourseCalendar.SWIPE_NONE) {
			monthDayBar.removeAllViews();
			
			createMonthDayBar();
		}
		
		for (int index = 1; index < 8; ++index) {
			TextView monthDayTitleView = (TextView)monthDayBar.getChildAt(index);
			TextView weekDayTitleView = (TextView)weekDayBar.getChildAt(index);

			monthDayTitleView.setText(mCourseCalendar.getDayOfMonthTitle(index));
			
			// Today's day is highlighted in both rows, and every other day is reset to the normal
			// color, so a highlight carried over from the previous week is cleared.
			if (mCourseCalendar.isToday(index)) {
				monthDayTitleView.setTextColor(getResources().getColor(R.color.open_item_back));
				weekDayTitleView.setTextColor(getResources().getColor(R.color.open_item_back));
			} else {
				monthDayTitleView.setTextColor(getResources().getColor(R.color.week_calendar_text));
				weekDayTitleView.setTextColor(getResources().getColor(R.color.week_calendar_text));
			}
			
			// SWIPE_LEFT and SWIPE_RIGHT pick the slide direction; any other value just refreshes
			// without sliding.
			if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_LEFT) {
				monthDayTitleView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_left_in));
			} else if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_RIGHT) {
				monthDayTitleView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_right_in));
			}
		}
	}

	private void createSwipeGesture() {
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only horizontal travel counts: more than 20 pixels rightward goes back a week
				// and more than 20 leftward goes forward. Shorter flings change nothing, but the
				// fling is still reported as handled.
				float x = e2.getX() - e1.getX();

				if (x > 20.0f) {
					toPrevWeek();
				} else if (x < -20.0f) {
					toNextWeek();
				}

				return true;
			}
		});
	}
	
	/**
	 * Gestures are detected only when the host passes touch events into this method.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}	
	
	protected void fillCourseEntrys(ArrayList<CourseEntry> listCourseEntry) {
		// Clears the day columns at indexes 2 to 14 first, so entries from the previous week never
		// remain.
		for (int i = 1; i < 8; ++i) {
			ViewGroup dayColumnLayout = (ViewGroup)mCourseCalendarColumnPanel.getChildAt(i * 2);
			dayColumnLayout.removeAllViews();
		}
		
		ArrayList<ArrayList<CourseEntry>> courseQueues = new ArrayList<ArrayList<CourseEntry>>(7);

		for (int i = 0; i < 7; ++i) {
			ArrayList<CourseEntry> dayCourseList = new ArrayList<CourseEntry>(8);
			courseQueues.add(dayCourseList);
		}
		
		for (CourseEntry courseEntry : listCourseEntry) {
			// Entries starting after 22:00 are dropped because the grid ends at the last 22.00
			// row.
			if (courseEntry.getScheduleTimeOfDay() > 22.0f) { // 10pm
				continue;
			}
			
			int dayOfWeek = courseEntry.getDayOfWeek();
			// getDayOfWeek must return 1 to 7; it selects queue dayOfWeek - 1, and any other value
			// throws.
			ArrayList<CourseEntry> dayCourseList = courseQueues.get(dayOfWeek - 1);
			
			int index = 0;
			boolean added = false;
			
			// insert ordered by start time
			for (CourseEntry entry : dayCourseList) {
				// Insertion sort by start time: a new entry goes before the first entry that
				// starts later. Entries with equal start times therefore keep their arrival order.
				if (courseEntry.getStartTime().compareTo(entry.getStartTime()) < 0) {
					dayCourseList.add(index, courseEntry);
					added = true;
					
					break;
				}
		
				++index;
			}
		
			if (!added) {
				dayCourseList.add(index, courseEntry);
			}
		}

		int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int cellHeight = scrWidth / 8;
		
		for (ArrayList<CourseEntry> dayCourseList : courseQueues) {
			if (dayCourseList.size() == 0) {
				continue;
			}
			
			// Every entry in a queue shares one day, so the first entry gives the column.
			int dayOfWeek = dayCourseList.get(0).getDayOfWeek();
		
			ViewGroup dayColumnLayout = (ViewGroup)mCourseCalendarColumnPanel.getChildAt(dayOfWeek * 2);
			int index = 0;
			int lastTop = 0;
			int marginTop;
			
			for (final CourseEntry courseEntry : dayCourseList) {
				mInflater.inflate(R.layout.course_entry_view, dayColumnLayout);
				
				ViewGroup courseView = (ViewGroup)dayColumnLayout.getChildAt(index);
				courseView.setTag(courseEntry);

				TextView courseNameView = (TextView)courseView.findViewById(R.id.entry_name);
				courseNameView.setText(courseEntry.getEntryName());
				TextView courseTimeView = (TextView)courseView.findViewById(R.id.course_time);
				courseTimeView.setText(courseEntry.getScheduleTime24String());
				
				setCourseEntryView(courseView, courseEntry);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellHeight, cellHeight);
				// One hour is scrWidth / 16 pixels, half a cell. Because LinearLayout stacks
				// children, each margin is measured from the bottom of the previous entry
				// (lastTop). With a width of 1080: an entry at 10.0 gets a margin of 135 and
				// lastTop becomes 270; a following entry at 14.5 sits at 438 pixels, so its margin
				// is 168.
				marginTop = (int)(scrWidth * (courseEntry.getScheduleTimeOfDay() - 8.0f) / 16.0f - lastTop);
				lp.setMargins(0, marginTop, 0, 0);
				courseView.setLayoutParams(lp);
				
				lastTop += (marginTop + cellHeight);

				courseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCourseEntryClick(courseEntry);
					}
				});
				
				++index;
			}
			
			if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_LEFT) {
				dayColumnLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_left_in));
			} else if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_RIGHT) {
				dayColumnLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_right_in));
			}
		}
	}
	
	/**
	 * Subclasses may override this to restyle an entry. Inactive entries get the closed background
	 * and show the comment flag only when a comment is set; active entries get the open
	 * background, and their flag is left untouched.
	 */
	protected void setCourseEntryView(ViewGroup courseView, CourseEntry courseEntry) {
		if (!courseEntry.isActive()) {
			courseView.setBackgroundResource(R.drawable.close_course_entry_background);
			
			View commentSetFlagView = courseView.findViewById(R.id.comment_set_flag);

			if (courseEntry.isCommentSet()) {
				commentSetFlagView.setVisibility(View.VISIBLE);
			} else {
				commentSetFlagView.setVisibility(View.GONE);
			}
		} else {
			courseView.setBackgroundResource(R.drawable.open_course_entry_background);
		}
	}
	
	protected void fetchCoursesFromServer() {
		// In mock mode the subclass's entries fill the grid directly, with no request and no
		// loading indicator.
		if (UserLocale.getInstance().isMockTest()) {
			fillCourseEntrys(mockFetchCourses());
		} else {
			// A reply for a week that has since been left is dropped; the reply for the week now
			// shown fills the grid.
			final String requestedStartDate = makeRequestDateString(mCourseCalendar.getStartDate());
	        // The reply and error handlers run later, after the user may have switched weeks or
	        // left the screen. Each handler first compares the week it asked for with the current
	        // week, then checks that the fragment is still attached.
	        O2OJsonRequest listLessonRequest = O2OJsonRequestManager.getInstance().createListLessonRequest(new Response.Listener<JSONObject>() {
	        	@Override
				public void onResponse(JSONObject json) {
					if (!requestedStartDate.equals(makeRequestDateString(mCourseCalendar.getStartDate()))) {
						return;
					}
					if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
						stopLoadingProgress();
						// error, have not been attached to Activity
						return;
					}
					
					refreshWeekCalendarView();
		        	
		            O2OJsonResponse res = new O2OJsonResponse(json);

		            if (res.isSuccessful()) {
		            	// On success any error screen is replaced by the normal content before the
		            	// grid is filled.
		            	restoreOriginFragment();
		            	
		            	ArrayList<CourseEntry> courseEntryList = parseCourseEntryList(res.getData());
		            	
		            	fillCourseEntrys(courseEntryList);
		            	
		            } else {
		            	showNetworkExceptionFragment();
		            }
		            
		            stopLoadingProgress();
		        }
		    },
		    
		    new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (!requestedStartDate.equals(makeRequestDateString(mCourseCalendar.getStartDate()))) {
						return;
					}
					stopLoadingProgress();
					
					if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
						// error, have not been attached to Activity
						return;
					}
					
 		        	showNetworkExceptionFragment();
				}
			});

	        // The query covers the calendar's start and end dates in the format built by
	        // makeRequestDateString.
	        String startDate = makeRequestDateString(mCourseCalendar.getStartDate());
	        String endDate = makeRequestDateString(mCourseCalendar.getEndDate());
	        listLessonRequest.addQueryItem("startDate", startDate);
	        listLessonRequest.addQueryItem("endDate", endDate);
	        listLessonRequest.commit();
	        
	        startLoadingProgress(getResources().getString(R.string.loading_course_calendar_hint));
		}
	}
	
	protected ArrayList<CourseEntry> parseCourseEntryList(JSONObject data) {
		ArrayList<CourseEntry> courseEntryList = new ArrayList<CourseEntry>();

		// A missing or empty "results" array yields an empty list, which fillCourseEntrys turns
		// into an empty grid.
		JSONArray courseArray = data.optJSONArray("results");
		
		if (courseArray == null || courseArray.length() <= 0) {
			return courseEntryList;
		}

		for (int index = 0; index < courseArray.length(); ++index) {
			try {
				JSONObject courseObject = courseArray.getJSONObject(index);
				
				CourseEntry courseEntry = parseCourseEntry(courseObject);
				
				courseEntryList.add(courseEntry);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return courseEntryList;
	}
	
	protected String makeRequestDateString(Calendar date) {
		// Calendar.MONTH counts from 0, hence the + 1; month 0, day 5 becomes "-01-05".
		return String.format("%d-%02d-%02d",
				date.get(Calendar.YEAR),
				date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Searches the day columns in order and changes only the first view whose tagged entry has
	 * this id. Every column child must carry a CourseEntry tag, which fillCourseEntrys sets.
	 */
	protected void cancelCourseEntry(int courseEntryId) {
		for (int dayOfWeek = 1; dayOfWeek <= 7; ++dayOfWeek) {
			ViewGroup dayColumnLayout = (ViewGroup)mCourseCalendarColumnPanel.getChildAt(dayOfWeek * 2);
			
			for (int index = 0; index < dayColumnLayout.getChildCount(); ++index) {
				ViewGroup courseView = (ViewGroup)dayColumnLayout.getChildAt(index);
				
				CourseEntry courseEntry = (CourseEntry)courseView.getTag();
				
				if (courseEntry.getEntryId() == courseEntryId) {
					// INVISIBLE keeps the view's space, so entries below it, whose margins are
					// relative to it, stay at their times.
					courseView.setVisibility(View.INVISIBLE);
					
					return;
				}
			}
		}
	}
	
	protected void finishCourseEntry(int courseEntryId) {
		for (int dayOfWeek = 1; dayOfWeek <= 7; ++dayOfWeek) {
			ViewGroup dayColumnLayout = (ViewGroup)mCourseCalendarColumnPanel.getChildAt(dayOfWeek * 2);
			
			for (int index = 0; index < dayColumnLayout.getChildCount(); ++index) {
				ViewGroup courseView = (ViewGroup)dayColumnLayout.getChildAt(index);
				
				CourseEntry courseEntry = (CourseEntry)courseView.getTag();
				
				if (courseEntry.getEntryId() == courseEntryId) {
					// Only the background changes here; the comment flag that setCourseEntryView
					// sets is not updated.
					courseView.setBackgroundResource(R.drawable.close_course_entry_background);
					
					return;
				}
			}
		}
	}
	
	protected void showNetworkExceptionFragment() {
		// The retry button repeats the fetch for whatever week is current when it is tapped.
		super.showNetworkExceptionFragment(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// retry
				fetchCoursesFromServer();
			}
		});
	}
	
	protected abstract View createRootView(ViewGroup container);
	
	protected abstract CourseEntry parseCourseEntry(JSONObject courseObject);
	
	protected abstract ArrayList<CourseEntry> mockFetchCourses();
	
	protected abstract void onCourseEntryClick(CourseEntry courseEntry);
}
