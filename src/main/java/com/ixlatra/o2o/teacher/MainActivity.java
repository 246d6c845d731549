/*
 * The teacher app's home screen. It hosts one fragment that sends four buttons to other screens;
 * when the user is not logged in, it goes through the login screen first and opens the chosen
 * screen when login returns OK. The fragment fetches today's lessons and keeps the active ones in
 * a list sorted by start time. A Handler loop then picks one course from that list to watch and
 * redraws a status bar for it, every minute or every 12 seconds just before a start. Broadcasts
 * for login, logout, added classes and status changes refetch or edit the list and redraw the bar.
 */
package com.ixlatra.o2o.teacher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.login.LoginActivity;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.FragmentV4UMengAnalytics;
import com.ixlatra.o2o.teacher.entity.TeacherCourseEntry;
import com.ixlatra.o2o.teacher.mycourse.CourseCalendarActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryActivity;
import com.ixlatra.o2o.teacher.mywallet.MyWalletActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalCenterActivity;
import com.ixlatra.o2o.teacher.schedulecourse.StudentOptionActivity;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivityUMengAnalytics {

    /**
     * Tags passed to the login screen as "return_target" and matched again in onActivityResult to
     * choose the screen opened after login; a new button needs its own tag plus a branch there.
     */
    public static final String RETURN_TARGET_COURSE_CALENDAR = "courseCalendar";
    public static final String RETURN_TARGET_PERSONAL_CENTER = "personalCenter";
    public static final String RETURN_TARGET_SCHEDULE_COURSE = "scheduleCourse";
    public static final String RETURN_TARGET_MY_WALLET = "myWallet";

    /**
     * Time of the last finish request that only showed a toast; starting at 0 means the first
     * press always shows the toast.
     */
    private long mLastExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The started flag set here is cleared only in finish, when the activity really closes.
        TeacherAppController.getTeacherInstance().setStartMainActivity(true);
        getSupportActionBar().hide();

        // On re-creation the fragment manager restores the fragment by itself, so adding only
        // without saved state avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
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
    public void finish() {
        // Example: with mLastExitTime 0, a press at 10000 differs by more than 2000, so it shows
        // the toast and stores 10000. A second press at 11500 differs by 1500 and closes the
        // activity. A press at 12500 would only show the toast again.
        if (System.currentTimeMillis() - mLastExitTime > 2000) {
            mLastExitTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.finish_again, Toast.LENGTH_SHORT).show();
        } else {
            TeacherAppController.getTeacherInstance().setStartMainActivity(false);
            super.finish();
        }
    }

    /**
     * Holds the screen's state: mRootView from its base class, the sorted course list, the watched
     * course, the refresh Handler loop and the broadcast receiver.
     */
    public static class PlaceholderFragment extends FragmentV4UMengAnalytics {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_main, container, false);
            hideSearchButtonOnActionBar();
            setButtonListerners();

            // Logged-out users get no fetch and a hidden bar; a later "login" broadcast starts the
            // fetch.
            if (UserLocale.getInstance().isLogined()) {
                fetchTodayCourses();
            } else {
                setViewVisible(R.id.course_status_bar, false);
            }
            registerReceiver();
            return mRootView;
        }

        private void hideSearchButtonOnActionBar() {
            mRootView.findViewById(com.ixlatra.o2o.common.R.id.query_teacher).setVisibility(View.GONE);
        }

        private void setButtonListerners() {
            View personalCenterButton = mRootView.findViewById(com.ixlatra.o2o.common.R.id.personal_center);
            personalCenterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button follows the same gate: when verifyLogin returns false, nothing
                    // opens now, and onActivityResult opens the screen once login succeeds.
                    if (verifyLogin(RETURN_TARGET_PERSONAL_CENTER)) {
                        startPersonalCenterActivity();
                    }
                }
            });

            View myCourseCalendarButton = mRootView.findViewById(R.id.my_course_calendar);
            myCourseCalendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (verifyLogin(RETURN_TARGET_COURSE_CALENDAR)) {
                        startCourseCalendarActivity();
                    }
                }
            });

            View scheduleCourseButton = mRootView.findViewById(R.id.schedule_course);
            scheduleCourseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (verifyLogin(RETURN_TARGET_SCHEDULE_COURSE)) {
                        startScheduleCourseActivity();
                    }
                }
            });

            View myWalletButton = mRootView.findViewById(R.id.my_wallet);
            myWalletButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (verifyLogin(RETURN_TARGET_MY_WALLET)) {
                        startMyWalletActivity();
                    }
                }
            });
        }

        /**
         * Adds the extra "sourse" with value "main" through a Bundle; the other three screens are
         * started with no extras.
         */
        final void startMyWalletActivity(){
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sourse", "main");
            intent.putExtras(bundle);
            startActivity(intent);
        }

        final void startScheduleCourseActivity() {
            Intent intent = new Intent(getActivity(), StudentOptionActivity.class);
            startActivity(intent);
        }

        final void startCourseCalendarActivity() {
            Intent intent = new Intent(getActivity(), CourseCalendarActivity.class);
            startActivity(intent);
        }

        final void startPersonalCenterActivity() {
            Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
            startActivity(intent);
        }

        /**
         * Returns true when logged in. Otherwise it starts LoginActivity for a result, passing the
         * return tag and the stored phone, and returns false. Because the fragment starts it, the
         * result comes back to this fragment's onActivityResult.
         */
        final boolean verifyLogin(String returnTarget) {
            boolean checkSuccess = true;
            if (!UserLocale.getInstance().isLogined()) {
                checkSuccess = false;
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("return_target", returnTarget);
                loginIntent.putExtra("phone", UserLocale.getInstance().getPhone());
                loginIntent.putExtra("password", "");
                startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE);
            }
            return checkSuccess;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for CourseEntryActivity.REQUEST_CODE also arrive here but match nothing.
            // Only an OK login result carrying data with a known tag opens a screen; an unknown or
            // absent tag does nothing.
            if (requestCode == LoginActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                String returnTarget = data.getStringExtra("return_target");
                if (returnTarget != null) {
                    if (returnTarget.equals(RETURN_TARGET_COURSE_CALENDAR)) {
                        startCourseCalendarActivity();
                    } else if (returnTarget.equals(RETURN_TARGET_PERSONAL_CENTER)) {
                        startPersonalCenterActivity();
                    } else if (returnTarget.equals(RETURN_TARGET_SCHEDULE_COURSE)){
                        startScheduleCourseActivity();
                    } else if (returnTarget.equals(RETURN_TARGET_MY_WALLET)){
                        startMyWalletActivity();
                    }
                }
            }
        }

        final void fetchTodayCourses() {
            // The reply handler rebuilds mTodayActiveCourseEntrys from scratch, keeping only
            // active courses for which hasWaitOverTime with one hour (3,600,000 ms) returns false.
            O2OJsonRequest request = TeacherJsonRequestManager.getInstance().createListLessonRequest(new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {
                    // The reply may arrive after the fragment is detached or while the activity is
                    // closing; returning early keeps views and resources untouched then.
                    if (getActivity() == null || getActivity().isFinishing()
                            || !isAdded()) {
                        return;
                    }
                    O2OJsonResponse res = new O2OJsonResponse(json);
                    // The list is cleared before success is checked, so a failed reply also
                    // empties it, and the size-zero branch below then hides the bar.
                    mTodayActiveCourseEntrys.clear();
                    if (res.isSuccessful()) {
                        ArrayList<TeacherCourseEntry> courseEntryList = parseCourseEntryList(res.getData());
                        for (TeacherCourseEntry courseEntry : courseEntryList) {
                            if (courseEntry.isActive() && !courseEntry.hasWaitOverTime(60 * 60 * 1000L)) {
                                // 今日课程排序
                                int index = 0;
                                // The new entry goes before the first entry that starts strictly
                                // later, so equal start times keep reply order. Example: for a
                                // list of 9:00 and 14:00, a 10:00 course passes 9:00, stops at
                                // 14:00 with index 1, and gives 9:00, 10:00, 14:00.
                                for (TeacherCourseEntry entry : mTodayActiveCourseEntrys) {
                                    if (entry.getStartTime().getTimeInMillis() > courseEntry.getStartTime().getTimeInMillis()) {
                                        break;
                                    }
                                    index++;
                                }
                                mTodayActiveCourseEntrys.add(index, courseEntry);
                            }
                        }
                        if (mTodayActiveCourseEntrys.size() > 0) {
                            // Restarts the refresh loop, which picks the watched course and
                            // redraws the bar on its first run.
                            monitorRecentCourse();
                        }
                    }
                    // With nothing active no loop runs, so the bar is updated here; a course it
                    // showed before is no longer shown.
                    if (mTodayActiveCourseEntrys.size() == 0) {
                        determineMonitoringCourseEntry();
                        updateRecentCourseStatusView();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null || getActivity().isFinishing()
                            || !isAdded()) {
                        return;
                    }
                    Toast.makeText(
                            getActivity(),
                            com.ixlatra.o2o.common.R.string.message_not_connection,
                            Toast.LENGTH_SHORT).show();

                    if (error.getMessage() != null) {
                        Log.d("get today courses", error.getMessage());
                    }
                }
            });

            Calendar today = Calendar.getInstance();
            // Calendar months start at 0, hence the +1; month and day are padded to two digits.
            // The same date goes into both startDate and endDate, so only today's lessons are
            // asked for.
            String todayString = String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            request.addQueryItem("startDate", todayString);
            request.addQueryItem("endDate", todayString);
            request.commit();
        }

        /**
         * A missing or empty "results" array yields an empty list, never null. A row that is not a
         * JSON object, or whose TeacherCourseEntry constructor throws JSONException, is skipped
         * and only its stack trace is printed.
         */
        final ArrayList<TeacherCourseEntry> parseCourseEntryList(JSONObject data) {
            ArrayList<TeacherCourseEntry> courseEntryList = new ArrayList<TeacherCourseEntry>();
            JSONArray rows = data.optJSONArray("results");
            if (rows != null && rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    try {
                        JSONObject objCourse = rows.getJSONObject(i);
                        TeacherCourseEntry courseEntry = new TeacherCourseEntry(objCourse);
                        courseEntryList.add(courseEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return courseEntryList;
        }

        /**
         * 900,000 ms; determineMonitoringCourseEntry uses it to switch the watch from an ongoing
         * course to the next one.
         */
        private final static long FIFTEEN_MINUTE_IN_MILLS = 15 * 60 * 1000;
        ArrayList<TeacherCourseEntry> mTodayActiveCourseEntrys = new ArrayList<TeacherCourseEntry>();
        /**
         * The single course the status bar shows; null hides the bar. Only
         * determineMonitoringCourseEntry and the logout branch assign it.
         */
        TeacherCourseEntry mMonitoringCourseEntry;
        Handler mHandler;
        /**
         * Created once and reused, so removeCallbacks with this same Runnable always cancels the
         * one pending run.
         */
        Runnable mUpdateStatusCalllback;

        final void monitorRecentCourse() {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            if (mUpdateStatusCalllback == null) {
                mUpdateStatusCalllback = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            determineMonitoringCourseEntry();
                            updateRecentCourseStatusView();
                            // Example: a watched course starting in 30 s gives nowtime -30,000,
                            // which is negative with magnitude under 60,000, so the next run comes
                            // after 12,000 ms instead of 60,000.
                            long postDelayedTime = 60 * 1000L;
                            // 准备上课，缩短时间
                            if (mMonitoringCourseEntry != null) {
                                long nowtime = Calendar.getInstance().getTimeInMillis() - mMonitoringCourseEntry.getStartTime().getTimeInMillis();
                                if (nowtime < 0 && -nowtime < 60 * 1000L) {
                                    postDelayedTime /= 5;
                                }
                            }
                            // The loop stops rescheduling once the list is empty, for example
                            // after logout or once broadcasts leave no active course; only the
                            // next monitorRecentCourse call restarts it.
                            if (mTodayActiveCourseEntrys.size() > 0) {
                                mHandler.postDelayed(this, postDelayedTime);
                            }
                        } catch (Exception e) {
                            // An exception skips the rescheduling for that run, so the loop stays
                            // stopped until monitorRecentCourse is called again.
                            e.printStackTrace();
                        }
                    }
                };
            }
            // A refresh still pending from an earlier fetch is dropped, so only one loop runs.
            mHandler.removeCallbacks(mUpdateStatusCalllback);
            // A delay of 0 queues the first run on the Handler instead of running it inline.
            mHandler.postDelayed(mUpdateStatusCalllback, 0);
        }

        private BroadcastReceiver mReceiver;

        private void registerReceiver() {
            // 接收广播：课程状态更新
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("teacher_add_class".equals(intent.getAction())) {
                        // The pending refresh is cancelled before refetching; the reply restarts
                        // the loop only if an active course remains.
                        if(null != mHandler && null != mUpdateStatusCalllback){
                            mHandler.removeCallbacks(mUpdateStatusCalllback);
                        }
                        fetchTodayCourses();
                    } else if ("course_status_changed".equals(intent.getAction())) {
                        // An entryId of 0, including a missing extra, changes nothing. A missing
                        // startTime defaults to now, and it is applied only for the ongoing
                        // status, so the elapsed time counts from the reported start.
                        int courseEntryId = intent.getIntExtra("entryId", 0);
                        int statusId = intent.getIntExtra("status", 0);
                        long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
                        if (courseEntryId != 0) {
                            for (TeacherCourseEntry courseEntry : mTodayActiveCourseEntrys) {
                                if (courseEntry.getEntryId() == courseEntryId) {
                                    courseEntry.changeStatus(statusId);
                                    if (statusId == CourseDetailEntry.COURSE_STATUS_ONGOING) {
                                        courseEntry.setStartTime(startTime);
                                    }
                                    if (!courseEntry.isActive()) {
                                        // Removing inside the for-each is safe only because the
                                        // break follows at once; advancing the iterator after the
                                        // removal would throw ConcurrentModificationException.
                                        mTodayActiveCourseEntrys.remove(courseEntry);
                                    }
                                    break;
                                }
                            }
                            // The bar is redrawn at once instead of waiting for the next loop run.
                            determineMonitoringCourseEntry();
                            updateRecentCourseStatusView();
                        }
                    } else if("login".equals(intent.getAction())){
                        fetchTodayCourses();
                    } else if("logout".equals(intent.getAction())){
                        // The loop notices the empty list on its next run and stops.
                        mMonitoringCourseEntry = null;
                        mTodayActiveCourseEntrys.clear();
                        determineMonitoringCourseEntry();
                        updateRecentCourseStatusView();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("course_status_changed");
            intentFilter.addAction("login");
            intentFilter.addAction("logout");
            intentFilter.addAction("teacher_add_class");
            // Registered on the activity, so it must be unregistered in onDestroy with the same
            // activity. Only senders holding the app's signature permission reach it.
            getActivity().registerReceiver(mReceiver, intentFilter, TeacherAppController.BROADCAST_PERMISSION, null);
        }

        @Override
        public void onDestroy() {
            // Both the receiver and any pending refresh are removed, so no broadcast or loop run
            // reaches the fragment's views after it is destroyed.
            super.onDestroy();
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (mHandler != null && mUpdateStatusCalllback != null) {
                mHandler.removeCallbacks(mUpdateStatusCalllback);
            }
        }

        /**
         * Looks only at the first, earliest entry and, when that one is ongoing, at the second. If
         * the first is ongoing and the second starts within 900,000 ms or has already started, the
         * second is watched; for example, a second course 10 minutes away takes over. If the first
         * is waiting and starts more than an hour away, for example 90 minutes, nothing is watched
         * and the bar hides. Any other status keeps the first entry.
         */
        final void determineMonitoringCourseEntry() {
            if (mTodayActiveCourseEntrys.size() == 0) {
                mMonitoringCourseEntry = null;
            } else {
                TeacherCourseEntry recentEntry = mTodayActiveCourseEntrys.get(0);
                int statusId = recentEntry.getStatusId();
                Calendar now = Calendar.getInstance();
                if (statusId == CourseDetailEntry.COURSE_STATUS_ONGOING) {
                    if(mTodayActiveCourseEntrys.size() > 1){
                        TeacherCourseEntry nextEntry = mTodayActiveCourseEntrys.get(1);
                        if (nextEntry != null && nextEntry.getStartTime().getTimeInMillis() - now.getTimeInMillis() <= FIFTEEN_MINUTE_IN_MILLS) {
                            recentEntry = nextEntry;
                        }
                    }
                } else if (statusId == CourseDetailEntry.COURSE_STATUS_WAITING &&
                        recentEntry.getStartTime().getTimeInMillis() - now.getTimeInMillis() > 60 * 60 * 1000L) {
                    recentEntry = null;
                }
                mMonitoringCourseEntry = recentEntry;
            }
        }

        /**
         * Only the ongoing and waiting statuses redraw the bar; a watched course with any other
         * status leaves the bar as last drawn. Each time the bar becomes visible it plays the
         * alpha animation and gets a fresh click listener.
         */
        final void updateRecentCourseStatusView() {
            View courseStatusBarView = mRootView.findViewById(R.id.course_status_bar);
            if (mMonitoringCourseEntry != null) {
                int statusId = mMonitoringCourseEntry.getStatusId();
                Calendar now = Calendar.getInstance();
                if (statusId == CourseDetailEntry.COURSE_STATUS_ONGOING) {
                    if (courseStatusBarView.getVisibility() != View.VISIBLE) {
                        courseStatusBarView.setVisibility(View.VISIBLE);
                        CommonUtils.setAlphaAnimation(courseStatusBarView);
                        setCourseStatusBarListener(courseStatusBarView);
                    }
                    // The elapsed time since start is formatted by CommonUtils after a fixed
                    // prefix, while the countdown and next-course views are hidden.
                    long elapsedTime = now.getTimeInMillis() -
                            mMonitoringCourseEntry.getStartTime().getTimeInMillis();

                    setViewVisible(R.id.advancing_course_time_clock, false);
                    setViewVisible(R.id.next_course, false);
                    setViewVisible(R.id.active_course_time_clock, true);
                    String text = String.format("已上课%s", CommonUtils.formatTimeIntervalOfDay(elapsedTime));
                    setTextView(R.id.active_course_time_clock, text);
                } else if (statusId == CourseDetailEntry.COURSE_STATUS_WAITING) {
                    if (courseStatusBarView.getVisibility() != View.VISIBLE) {
                        setViewVisible(R.id.course_status_bar, true);
                        CommonUtils.setAlphaAnimation(courseStatusBarView);
                        setCourseStatusBarListener(courseStatusBarView);
                    }
                    long advancingTime = mMonitoringCourseEntry.getStartTime().getTimeInMillis() -
                            now.getTimeInMillis();

                    setViewVisible(R.id.advancing_course_time_clock, true);
                    setViewVisible(R.id.next_course, true);
                    setViewVisible(R.id.active_course_time_clock, false);

                    // Example: a start 5 minutes ahead gives 300,000 ms and a countdown. A course
                    // still waiting 2 minutes after its start gives -120,000, and the late texts
                    // replace the countdown.
                    if (advancingTime >= 0) {
                        setTextView(R.id.advancing_course_time_clock, CommonUtils.formatTimeIntervalOfDay(advancingTime));
                        setTextView(R.id.next_course, getResources().getString(R.string.advancing_to_next_time));
                    } else {
                        setTextView(R.id.advancing_course_time_clock, getResources().getString(R.string.late_to_current_course));
                        setTextView(R.id.next_course, getResources().getString(R.string.over_time_to_current_course));
                    }
                }
            } else {
                if (courseStatusBarView.getVisibility() == View.VISIBLE) {
                    courseStatusBarView.setVisibility(View.GONE);
                    CommonUtils.setAlphaAnimation(courseStatusBarView);
                }
            }
        }

        private void setCourseStatusBarListener(View courseStatusBarView){
            // The course is read when the bar is clicked, not when the listener is set, so the
            // click opens whichever course is being watched at that moment, or nothing if it is
            // null.
            courseStatusBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mMonitoringCourseEntry != null) {
                        Intent intent = new Intent(getActivity(), CourseEntryActivity.class);
                        intent.putExtra("entryId", mMonitoringCourseEntry.getEntryId());
                        intent.putExtra("status", mMonitoringCourseEntry.getStatusId());
                        startActivityForResult(intent, CourseEntryActivity.REQUEST_CODE);
                    }
                }
            });
        }
    }
}
