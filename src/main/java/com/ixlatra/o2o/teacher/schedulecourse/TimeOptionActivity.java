/*
 * Shows a week grid of free time for the student passed in the intent and lets the user pick a
 * slot to schedule. onCreate reads the student, sets its id on the shared request params, builds
 * the views and a CourseCalendar, and getData then requests the calendar's current week. Each
 * result range is cut into cells ending on even hours. The cells go into a map keyed by grid
 * position (eight columns, the first never holding a cell) and are handed to
 * TimeOptionGridAdapter. Buttons and horizontal flings move the calendar one week and fetch again;
 * a tapped cell opens ScheduleCourseOptionActivity with the student and that cell.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.entity.CourseCalendar;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.NetworkTipFragment;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.O2ODialogManager;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择时间
 */
public class TimeOptionActivity extends ActionBarActivityUMengAnalytics {

    private TextView studentNameTextView;
    /**
     * Read from the intent extra under the Student class's simple name; initParam and initView
     * dereference it, so it must be present.
     */
    private ScheduleCourseOptionsBean.Data.Student student;
    private TextView courseGradeTextView;

    private GridView gridView;

    private NetworkTipFragment tip;

    private View containerView;

    /**
     * Reused for every request: the student id is set once in initParam, and each getData
     * overwrites the start and end dates.
     */
    private GetCourseTimeParams params = new GetCourseTimeParams();

    /**
     * Created in initView; getData and the week bars read it, so initView must run before the
     * first getData.
     */
    private CourseCalendar mCourseCalendar;
    private TextView mWeekBarTitleView;
    /**
     * Created in createSwipeGesture; onTouchEvent passes every touch to it.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_option);

        // The order matters: the student must be read before initParam and initView use it, and
        // initView creates mCourseCalendar before getData reads its dates.
        handlerIntent(getIntent());

        initParam();

        new O2OActionBar(this).setTitle(R.string.title_activity_time_option);

        initView();

        O2ODialogManager.show(this);

        getData();
    }

    private void initParam() {
        params.setStudentId(String.valueOf(student.getStudentId()));
    }

    private void handlerIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                student = (ScheduleCourseOptionsBean.Data.Student) bundle.getSerializable(ScheduleCourseOptionsBean.Data.Student.class
                        .getSimpleName());
            }

        }
    }

    private void getData() {
        // The request covers the calendar's current week, with both ends formatted as
        // year-month-day strings.
        String startTime = makeRequestDateString(mCourseCalendar.getStartDate());
        String endTime = makeRequestDateString(mCourseCalendar.getEndDate());

        params.setStartDate(startTime);
        params.setEndDate(endTime);
        GetCourseTimeRequest request = new GetCourseTimeRequest();
        request.request(params, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isFinishing()) {
                    O2ODialogManager.dismiss();

                    if (response != null) {
                        // The title and day bars update only after a non-null response, so a week
                        // change whose request fails keeps the old labels.
                        refreshWeekCalendarView();

                        GetCourseTimeBean timeBean = JSON.parseObject(response.toString(), GetCourseTimeBean.class);

                        // A null parse result leaves the screen unchanged once the dialog is
                        // dismissed.
                        if (timeBean != null) {
                            if (timeBean.getStatus() == O2OJsonResponse.RESPONSE_SUCCESS_STATUS && timeBean.getData() != null) {
                                if (containerView.getVisibility() == View.VISIBLE) {
                                    containerView.setVisibility(View.GONE);
                                    getSupportFragmentManager().beginTransaction().remove(tip).commitAllowingStateLoss();
                                }

                                List<CourseTimeGridViewBean> gridViewBeans = new ArrayList<CourseTimeGridViewBean>();
                                Map<Integer, CourseTimeGridViewBean> map = new HashMap<Integer, CourseTimeGridViewBean>();

                                List<GetCourseTimeBean.Data.Result> results = timeBean.getData().getResults();
                                // A single calendar instance is reused for every result: it is
                                // moved to the start, then left on the end's day for computing
                                // cell start times.
                                java.util.Calendar c = GregorianCalendar.getInstance();
                                for (GetCourseTimeBean.Data.Result r : results) {
                                    c.setTimeInMillis(r.getStart());

                                    // The start's weekday picks the column; only whole hours of
                                    // the start and end bound the cells.
                                    int viewDay = c.get(Calendar.DAY_OF_WEEK);
                                    int startTimeInt = c.get(Calendar.HOUR_OF_DAY);

                                    c.setTimeInMillis(r.getEnd());
                                    int endTimeInt = c.get(Calendar.HOUR_OF_DAY);
                                    // The cells below start on the whole hour, not at the end's
                                    // minutes.
                                    c.set(Calendar.MINUTE, 0);
                                    c.set(Calendar.SECOND, 0);
                                    c.set(Calendar.MILLISECOND, 0);

                                    /**
                                     * 切割成每最小格2个小时
                                     */
                                    int hour = startTimeInt;
                                    // Walks at most 8 cells per range; each end = (hour + 2) / 2 *
                                    // 2 rounds up to the next even hour. For a range from 9:30 to
                                    // 14:00, the start hour 9 gives cell 9–10, then 10–12; the
                                    // next end, 14, is not below 14, so the last cell 12–14 is
                                    // added and the loop breaks.
                                    for (int i = 0; i < 8; i++) {
                                        int end = (hour + 2) / 2 * 2;

                                        //不是最后一个
                                        if (end < endTimeInt) {
                                            CourseTimeGridViewBean bean = new CourseTimeGridViewBean();
                                            bean.setStartHourInt(hour);
                                            bean.setEndHourInt(end);

                                            // Sets the hour on a calendar that was moved to the
                                            // end time, so the day is the end's; a cell starts no
                                            // earlier than the range.
                                            c.set(Calendar.HOUR_OF_DAY, hour);
                                            // For the 9:30 range, the first cell's start is
                                            // max(9:30, 9:00) = 9:30; later cells start on their
                                            // whole hour.
                                            bean.setStartHourLong(Math.max(r.getStart(), c.getTimeInMillis()));
                                            bean.setStartTime(r.getStart());
                                            bean.setEndTime(r.getEnd());
                                            bean.setViewDay(viewDay);

                                            gridViewBeans.add(bean);
                                            hour = end;
                                        } else {
                                            /**
                                             * 是最后一个
                                             */
                                            CourseTimeGridViewBean bean = new CourseTimeGridViewBean();
                                            bean.setStartHourInt(hour);
                                            // The last cell ends at the range's end hour, which
                                            // need not be even.
                                            bean.setEndHourInt(endTimeInt);

                                            c.set(Calendar.HOUR_OF_DAY, hour);
                                            bean.setStartHourLong(Math.max(r.getStart(), c.getTimeInMillis()));
                                            bean.setStartTime(r.getStart());
                                            bean.setEndTime(r.getEnd());
                                            bean.setViewDay(viewDay);
                                            gridViewBeans.add(bean);
                                            break;

                                        }


                                    }
                                }

                                for (CourseTimeGridViewBean b : gridViewBeans) {
                                    // Each row spans two hours from 8, and the columns run from
                                    // Monday (1) to Sunday (7). A Monday cell starting at 10 gives
                                    // hourIndex 1, dayIndex 1 and pos 9; a cell starting at 9
                                    // lands in row 0, because integer division drops the
                                    // remainder.
                                    int hourIndex = (b.getStartHourInt() - 8) / 2;
                                    int dayIndex = b.getViewDay() == Calendar.SUNDAY ? 7 : (b.getViewDay() - 1);
                                    int pos = hourIndex * 8 + dayIndex;
                                    // A later cell at the same position replaces an earlier one.
                                    map.put(pos, b);
                                }

                                // The adapter receives the cell map and the width of the default
                                // display.
                                gridView.setAdapter(new TimeOptionGridAdapter(map, getWindowManager().getDefaultDisplay().getWidth()));
                            } else {
                                // A non-success status or missing data shows the server message,
                                // or an empty toast text when there is none.
                                Toast.makeText(TimeOptionActivity.this, TextUtils.isEmpty(timeBean.getMessage())?"":timeBean.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }


                    } else {
                        // A null response is handled the same way as a request error.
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

    private String makeRequestDateString(Calendar date) {

        // Calendar.MONTH counts from 0, hence the +1; month and day are zero-padded to two digits,
        // so January is written as 01.
        return String.format("%d-%02d-%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }


    private void initView() {

        containerView = findViewById(R.id.container);
        containerView.setVisibility(View.GONE);

        // Must exist before createWeekShiftBar and the day bars, which read its title and days.
        mCourseCalendar = new CourseCalendar();

        studentNameTextView = (TextView) findViewById(R.id.student_name_text);
        studentNameTextView.setText(student.getStudentName());

        courseGradeTextView = (TextView) findViewById(R.id.course_grade_text);
        courseGradeTextView.setText(student.getGradeName() + student.getCourseName());


        gridView = (GridView) findViewById(R.id.grid_id);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeOptionGridAdapter adapter = (TimeOptionGridAdapter) gridView.getAdapter();
                CourseTimeGridViewBean bean = (CourseTimeGridViewBean) adapter.getItem(position);

                // A null bean, such as one from an empty cell, ignores the tap.
                if (bean != null) {
                    //所选时间不够两小时
                    if (ScheduleCourseUtils.isBeyondTimeRange(bean.getStartHourLong(), bean.getEndTime(), 2)) {
                        Toast.makeText(TimeOptionActivity.this, "您选择的时间不够2小时", Toast.LENGTH_LONG).show();
                    } else {
                        // The student and the cell travel under their class simple names as keys.
                        Intent intent = new Intent(TimeOptionActivity.this, ScheduleCourseOptionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ScheduleCourseOptionsBean.Data.Student.class.getSimpleName(), student);
                        bundle.putSerializable(CourseTimeGridViewBean.class.getSimpleName(), bean);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }

                }
            }
        });


        // The gesture detector and the week bars must exist before the first response, since
        // refreshWeekCalendarView writes into the bars.
        createSwipeGesture();
        createWeekShiftBar();
        createWeekDayBar();
        createMonthDayBar();
    }

    private void createWeekShiftBar() {
        mWeekBarTitleView = (TextView) findViewById(R.id.week_bar_title);
        mWeekBarTitleView.setText(mCourseCalendar.getTitle());

        View swipeLeftButton = findViewById(R.id.swipe_left_button);
        swipeLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toPrevWeek();
            }
        });

        View swipeRightButton = findViewById(R.id.swipe_right_button);
        swipeRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toNextWeek();
            }
        });
    }

    /**
     * The calendar is shifted first so that getData requests the new week's dates.
     */
    private void toPrevWeek() {
        mCourseCalendar.toPrevWeek();
        getData();
    }

    private void toNextWeek() {
        mCourseCalendar.toNextWeek();
        getData();
    }

    private void createWeekDayBar() {
        ViewGroup weekDayBar = (ViewGroup) findViewById(R.id.week_day_bar);
        // Eight cells match the grid's eight columns; index 0 stays blank above the empty first
        // column, and indices 1 to 7 get weekday titles.
        for (int i = 0; i < 8; i++) {
            TextView dayTitleView = createDayTitleView(weekDayBar);
            if (i > 0) {
                dayTitleView.setText(CourseCalendar.getDayOfWeekTitle(i));
            }
        }
    }

    private void createMonthDayBar() {
        ViewGroup monthDayBar = (ViewGroup) findViewById(R.id.month_day_bar);

        // The day-of-month texts are filled in later by refreshWeekCalendarView.
        for (int i = 0; i < 8; i++) {
            createDayTitleView(monthDayBar);
        }
    }

    protected void refreshWeekCalendarView() {
        mWeekBarTitleView.setText(mCourseCalendar.getTitle());

        // A swipe value other than SWIPE_NONE means the week was changed; SWIPE_LEFT and
        // SWIPE_RIGHT pick the slide-in direction below.
        if (mCourseCalendar.getSwipe() != CourseCalendar.SWIPE_NONE) {
            AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
            aa.setDuration(500);
            mWeekBarTitleView.setAnimation(aa);
        }

        ViewGroup monthDayBar = (ViewGroup) findViewById(R.id.month_day_bar);
        ViewGroup weekDayBar = (ViewGroup) findViewById(R.id.week_day_bar);

        // After a week change, the month bar's children are removed and re-created before their
        // texts are set.
        if (mCourseCalendar.getSwipe() != CourseCalendar.SWIPE_NONE) {
            monthDayBar.removeAllViews();
            createMonthDayBar();
        }

        // Index 0 is the blank column and is skipped. Today's column gets the open_item_back color
        // in both bars, and every other column gets week_calendar_text.
        for (int index = 1; index < 8; index++) {
            TextView monthDayTitleView = (TextView) monthDayBar
                    .getChildAt(index);
            TextView weekDayTitleView = (TextView) weekDayBar.getChildAt(index);
            monthDayTitleView.setText(mCourseCalendar.getDayOfMonthTitle(index));
            if (mCourseCalendar.isToday(index)) {
                monthDayTitleView.setTextColor(getResources().getColor(
                        R.color.open_item_back));
                weekDayTitleView.setTextColor(getResources().getColor(
                        R.color.open_item_back));
            } else {
                monthDayTitleView.setTextColor(getResources().getColor(
                        R.color.week_calendar_text));
                weekDayTitleView.setTextColor(getResources().getColor(
                        R.color.week_calendar_text));
            }

            // SWIPE_LEFT and SWIPE_RIGHT load different slide-in animations; any other swipe value
            // sets none.
            if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_LEFT) {
                monthDayTitleView.setAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.swipe_left_in));
            } else if (mCourseCalendar.getSwipe() == CourseCalendar.SWIPE_RIGHT) {
                monthDayTitleView.setAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.swipe_right_in));
            }
        }
    }

    private TextView createDayTitleView(ViewGroup viewGroup) {
        // inflate with a root attaches the new view and returns the root, so the child is fetched
        // at the index the group had before inflating.
        int childIndex = viewGroup.getChildCount();
        View.inflate(this, R.layout.day_title_view, viewGroup);
        TextView dayTitleView = (TextView) viewGroup.getChildAt(childIndex);
        return dayTitleView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All activity-level touches go to the gesture detector, so swiping depends on
        // createSwipeGesture having run.
        return mGestureDetector.onTouchEvent(event);
    }

    private void createSwipeGesture() {
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // Horizontal distance in pixels: more than 20 to the right goes to the
                        // previous week and more than 20 to the left to the next week; shorter
                        // flings are consumed with no effect.
                        float distance = e2.getX() - e1.getX();
                        if (distance > 20.0f) {
                            toPrevWeek();
                        } else if (distance < -20.0f) {
                            toNextWeek();
                        }
                        return true;
                    }
                });
    }


    private void showNetworkTip() {
        // Container visibility tracks whether the tip fragment is attached, so repeated failures
        // add it only once; the success path hides and removes it again.
        if (containerView.getVisibility() == View.GONE) {
            containerView.setVisibility(View.VISIBLE);

            if (tip == null) {
                tip = new NetworkTipFragment();
                tip.setReloadButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reload shows the loading dialog again and fetches the calendar's current
                        // week.
                        O2ODialogManager.show(TimeOptionActivity.this);
                        getData();
                    }
                });
            }

            getSupportFragmentManager().beginTransaction().add(R.id.container, tip).commitAllowingStateLoss();
        }
    }
}
