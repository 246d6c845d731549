/*
 * Walks the lesson scheduling flow under Robolectric: the home button opens the student list, a
 * student opens the week grid of free cells, a cell opens the options screen, the address screen
 * returns a choice, and adding posts the lesson to the backend state. Private helpers build each
 * screen from the intent the previous one started: openStudents leads into openTime, which
 * openOptions extends by one week and one cell tap. Because weeks load asynchronously, waitForWeek
 * waits for both a new adapter and the expected title. Some tests edit backend.getState() first to
 * set up a case, such as a booked half hour or a missing default address.
 */
package com.ixlatra.o2o.teacher;

import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_WAITING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlatra.o2o.common.entity.CourseEntry;
import com.ixlatra.o2o.teacher.mycourse.CourseCalendarActivity;
import com.ixlatra.o2o.teacher.schedulecourse.AddressOptionActivity;
import com.ixlatra.o2o.teacher.schedulecourse.CourseTimeGridViewBean;
import com.ixlatra.o2o.teacher.schedulecourse.ScheduleCourseModel;
import com.ixlatra.o2o.teacher.schedulecourse.ScheduleCourseOptionActivity;
import com.ixlatra.o2o.teacher.schedulecourse.StudentOptionActivity;
import com.ixlatra.o2o.teacher.schedulecourse.TimeOptionActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Scheduling a lesson: home schedule_course, a student, a free cell of a week, start time, length
 * and address, submit. Cells are taken in the next week, which is always wholly ahead: grid
 * position = row (two hours from 08:00) * 8 + column (Monday 1 .. Sunday 7).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLessonTest extends BackendTest
{
    /** Next week's Wednesday 14:00-16:00, in the seed's free range 14-22. */
    private static final int WEDNESDAY_14 = 3 * 8 + 3;
    /** Next week's Wednesday 18:00-20:00, in the same range. */
    private static final int WEDNESDAY_18 = 5 * 8 + 3;
    /** Next week's Wednesday 12:00, outside the seed's available hours. */
    private static final int WEDNESDAY_12 = 2 * 8 + 3;
    /** Next week's Wednesday 9:00-10:00, the first hour of the seed's range 9-12: a half-height cell. */
    private static final int WEDNESDAY_9 = 3;

    @Test
    public void homeScheduleCourseListsTheStudents() throws Exception
    {
        // Only rows the list has laid out are collected, and the helper waits until exactly four
        // exist.
        Activity students = openStudents();
        List<String> texts = new ArrayList<String>();
        TestSupport.collectTexts(students.findViewById(R.id.list_id), texts);
        // Six expected strings, four names and two course labels; the full list is the failure
        // message, so a miss shows what was drawn.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张小明", "初二数学", "李华", "高一数学", "王芳", "赵磊")));
    }

    @Test
    public void aStudentWithEnoughBalanceGetsTheFreeCellsOfAWeekThatArrowsAndSwipesMove() throws Exception
    {
        TimeOptionActivity time = openTime(openStudents(), 0);
        assertEquals("张小明", text(time, R.id.student_name_text));
        // Saved so the wait after the swipe can tell when the title has changed to another week.
        String thisWeek = text(time, R.id.week_bar_title);

        time.findViewById(R.id.swipe_right_button).performClick();
        // With null as wanted, any title other than this week's counts, and the returned title
        // names next week.
        String nextWeek = waitForWeek(time, null, thisWeek);
        GridView grid = (GridView) time.findViewById(R.id.grid_id);
        // A free cell has a bean as its item, while a cell outside the available hours has null:
        // position 27 (row 3 is 14:00, column 3 is Wednesday) against 19 (row 2 is 12:00).
        assertNotNull(grid.getAdapter().getItem(WEDNESDAY_14));
        assertNull(grid.getAdapter().getItem(WEDNESDAY_12));
        // A cell that scrolled away and is drawn again for another position looks like a new one.
        View recycled = grid.getAdapter().getView(WEDNESDAY_12, grid.getAdapter().getView(WEDNESDAY_9,
                grid.getAdapter().getView(0, null, grid), grid), grid);
        View fresh = grid.getAdapter().getView(WEDNESDAY_12, null, grid);
        // The recycled view was drawn for position 0, then for 3, the half-height cell because its
        // row 08:00-10:00 is free only from 9, then for 19; its empty text and its height and top
        // margin must match a freshly drawn view, so the adapter resets whatever the half-height
        // cell changed.
        assertEquals("", ((TextView) recycled.findViewById(R.id.time)).getText().toString());
        ViewGroup.MarginLayoutParams was = (ViewGroup.MarginLayoutParams) recycled.findViewById(R.id.time).getLayoutParams();
        ViewGroup.MarginLayoutParams is = (ViewGroup.MarginLayoutParams) fresh.findViewById(R.id.time).getLayoutParams();
        assertEquals(Arrays.asList(is.height, is.topMargin), Arrays.asList(was.height, was.topMargin));

        time.findViewById(R.id.swipe_left_button).performClick();
        // Here the wanted title is known exactly: the left arrow must return to this week.
        waitForWeek(time, thisWeek, nextWeek);

        // A finger moving left, from x 400 to 100, advances to next week just as the right arrow
        // does.
        fling(time, 400f, 100f);
        waitForWeek(time, nextWeek, thisWeek);
        // The same GridView is kept across weeks; only its adapter is replaced, so the old
        // reference still reads the new cells.
        assertNotNull(grid.getAdapter().getItem(WEDNESDAY_14));
    }

    @Test
    public void aFreeCellOpensTheOptionsWithStartTimeLengthAndAddress() throws Exception
    {
        ScheduleCourseOptionActivity options = openOptions(openStudents(), WEDNESDAY_18);
        assertTrue(text(options, R.id.student_name_text).contains("张小明"));
        assertTrue(text(options, R.id.start_time_text).endsWith(" 18:00"));
        // The address starts as the default location in the backend state;
        // addWithNoAddressAsksForOne removes it and gets an empty field.
        assertEquals("人大附中", text(options, R.id.lecture_address_text));

        options.findViewById(R.id.start_time).performClick();
        // Start choices run in half-hour steps from the cell's 18:00 to 20:00, five in all; row 2
        // is 19:00.
        assertEquals(Arrays.asList("18:00", "18:30", "19:00", "19:30", "20:00"), dialogTexts());
        clickDialogRow(2);
        assertTrue(text(options, R.id.start_time_text).endsWith(" 19:00"));

        options.findViewById(R.id.lecture_time).performClick();
        assertEquals(Arrays.asList("2小时", "3小时", "4小时"), dialogTexts());
        clickDialogRow(2);
        // Row 2 is 4 hours, and 19:00 + 4 h = 23:00 passes the free range's end at 22:00, so a
        // toast appears and the length stays at its 2-hour default.
        assertEquals("超出时间范围", ShadowToast.getTextOfLatestToast());
        assertEquals("2小时", text(options, R.id.lecture_time_text));
        options.findViewById(R.id.lecture_time).performClick();
        // Row 1 is 3 hours, and 19:00 + 3 h = 22:00 exactly meets the range end, so it is
        // accepted.
        clickDialogRow(1);
        assertEquals("3小时", text(options, R.id.lecture_time_text));

        options.findViewById(R.id.lecture_address).performClick();
        // The address screen is started for a result, and that started intent is what the test
        // builds the address screen from.
        ShadowActivity.IntentForResult forAddress = shadowOf(options).getNextStartedActivityForResult();
        AddressOptionActivity address = Robolectric.buildActivity(AddressOptionActivity.class, forAddress.intent).setup().get();
        ExpandableListView list = (ExpandableListView) address.findViewById(R.id.list_id);
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        assertEquals("西城区", ((TextView) list.getExpandableListAdapter().getGroupView(7, false, null, list).findViewById(R.id.area)).getText().toString());
        // Flat position 7 is the last group's header: clicking it expands the group and the screen
        // stays open; position 8 is then that group's first child, and picking it sets a result
        // and finishes.
        click(list, 7);
        assertFalse(address.isFinishing());
        click(list, 8);
        assertTrue(address.isFinishing());
        // Activities built separately do not pass results to each other, so the address screen's
        // result code and intent are delivered to the options screen by hand.
        shadowOf(options).receiveResult(forAddress.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("北京四中 西黄城根北街2号", text(options, R.id.lecture_address_text));
    }

    @Test
    public void addCreatesAWaitingLessonShownOnTheCalendarAndNoLongerFree() throws Exception
    {
        Activity students = openStudents();
        ScheduleCourseOptionActivity options = openOptions(students, WEDNESDAY_14);
        // Counted before adding, so the new lesson is the element at this index afterwards.
        int lessons = backend.getState().getJSONArray("lessons").size();

        options.findViewById(R.id.add_button).performClick();
        TestSupport.waitUntil(() -> "排课成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject lesson = backend.getState().getJSONArray("lessons").getJSONObject(lessons);
        assertEquals(COURSE_STATUS_WAITING, lesson.getIntValue("status"));
        // The student link and district ids must match those the test data gives the chosen
        // student and the default address.
        assertEquals(21, lesson.getIntValue("teacherStudentId"));
        assertEquals(201, lesson.getIntValue("districtId"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(lesson.getLongValue("scheduledStartTime"));
        assertEquals(Calendar.WEDNESDAY, start.get(Calendar.DAY_OF_WEEK));
        // The stored start time, read in the local time zone, must be the chosen cell: Wednesday
        // at 14:00.
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        boolean broadcast = false;
        // Any broadcast with this action counts; the list holds every broadcast the application
        // has sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            broadcast |= "teacher_add_class".equals(sent.getAction());
        assertTrue(broadcast);

        Intent intent = shadowOf(options).getNextStartedActivity();
        assertEquals(CourseCalendarActivity.class.getName(), intent.getComponent().getClassName());
        // The calendar is told to open at the lesson's date, formatted as year-month-day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), intent.getStringExtra("startDate"));
        Activity calendar = Robolectric.buildActivity(CourseCalendarActivity.class, intent).setup().get();
        final int id = lesson.getIntValue("id");
        final ViewGroup panel = (ViewGroup) calendar.findViewById(R.id.course_calendar_column_panel);
        // The calendar loads asynchronously, so the test waits until a shown entry carries the new
        // lesson's id.
        TestSupport.waitUntil(() -> entryShown(panel, id));

        TimeOptionActivity again = openTime(openStudents(), 0);
        again.findViewById(R.id.swipe_right_button).performClick();
        waitForWeek(again, null, text(again, R.id.week_bar_title));
        // Once booked, the same cell is no longer offered and its item is null.
        assertNull(((GridView) again.findViewById(R.id.grid_id)).getAdapter().getItem(WEDNESDAY_14));
    }

    @Test
    public void aRangeFreeFromHalfPastOffersItsCellFromHalfPast() throws Exception
    {
        TimeOptionActivity time = openTime(openStudents(), 0);
        time.findViewById(R.id.swipe_right_button).performClick();
        String nextWeek = waitForWeek(time, null, text(time, R.id.week_bar_title));
        GridView grid = (GridView) time.findViewById(R.id.grid_id);
        // Meanwhile a lesson was booked from 14:00 to 14:30 on that Wednesday.
        long at14 = ((CourseTimeGridViewBean) grid.getAdapter().getItem(WEDNESDAY_14)).getStartTime();
        // A copy of the first lesson, made waiting with a new id, covers 14:00 to 14:30 on the
        // cell's date, taken from the cell's own start time.
        JSONObject booked = backend.getState().getJSONArray("lessons").getJSONObject(0).clone();
        backend.getState().getJSONArray("lessons").add(booked.fluentPut("id", 999).fluentPut("status", COURSE_STATUS_WAITING)
                .fluentPut("actualStartTime", 0L).fluentPut("scheduledStartTime", at14).fluentPut("scheduledEndTime", at14 + 30 * 60 * 1000L));
        // Going back one week and forward again reloads next week, so the grid picks up the lesson
        // just added; the first wait accepts any title other than next week's, the second wants
        // next week's exactly.
        time.findViewById(R.id.swipe_left_button).performClick();
        String thisWeek = waitForWeek(time, null, nextWeek);
        time.findViewById(R.id.swipe_right_button).performClick();
        waitForWeek(time, nextWeek, thisWeek);

        click(grid, WEDNESDAY_14);
        ScheduleCourseOptionActivity options = Robolectric.buildActivity(ScheduleCourseOptionActivity.class,
                shadowOf(time).getNextStartedActivity()).setup().get();
        // The cell is still offered, but its start moves to 14:30, just after the booked half
        // hour.
        assertTrue(text(options, R.id.start_time_text).endsWith(" 14:30"));
        options.findViewById(R.id.add_button).performClick();
        TestSupport.waitUntil(() -> "排课成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAddressPageLoadsTheOptionsWhenTheAppKeepsNone() throws Exception
    {
        // As when Android restarts the app on the options screen: nothing is kept yet.
        TestSupport.logIn();
        // Clearing the kept options makes the address screen fetch them itself, which is why the
        // test waits for the adapter before counting groups.
        ScheduleCourseModel.getInstance().setOptionsBean(null);
        AddressOptionActivity address = Robolectric.buildActivity(AddressOptionActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) address.findViewById(R.id.list_id);
        TestSupport.waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aStudentWithTooLittleBalanceGetsTheCallDialog() throws Exception
    {
        Activity students = openStudents();
        // Row 3 is the fourth student, whose balance is too low to schedule.
        click((ListView) students.findViewById(R.id.list_id), 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("余额不足，点击拨打电话", ((TextView) dialog.findViewById(R.id.call)).getText().toString());
        // Only the dialog appears; no time screen is started.
        assertNull(shadowOf(students).getNextStartedActivity());
    }

    @Test
    public void addWithNoAddressAsksForOne() throws Exception
    {
        // Without a default location, the options screen opens with an empty address.
        backend.getState().getJSONObject("locations").remove("default");
        ScheduleCourseOptionActivity options = openOptions(openStudents(), WEDNESDAY_14);
        int lessons = backend.getState().getJSONArray("lessons").size();
        assertEquals("", text(options, R.id.lecture_address_text));

        options.findViewById(R.id.add_button).performClick();
        assertEquals("请选择授课地址", ShadowToast.getTextOfLatestToast());
        // Submitting must be refused before anything reaches the backend, and no screen is
        // started.
        assertEquals(lessons, backend.getState().getJSONArray("lessons").size());
        assertNull(shadowOf(options).getNextStartedActivity());
    }

    /** Logs in, taps schedule_course on the home screen and waits for the student list. */
    private Activity openStudents() throws Exception
    {
        // Every flow starts from a fresh login and a launched home screen.
        TestSupport.logIn();
        Activity main = TestSupport.launch();
        main.findViewById(R.id.schedule_course).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentOptionActivity.class.getName(), intent.getComponent().getClassName());
        Activity students = Robolectric.buildActivity(StudentOptionActivity.class, intent).setup().get();
        final ListView list = (ListView) students.findViewById(R.id.list_id);
        // Four rows are expected, matching the four students in the test data.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);
        return students;
    }

    /** Taps a student and waits for the week's cells. */
    private TimeOptionActivity openTime(Activity students, int row) throws Exception
    {
        click((ListView) students.findViewById(R.id.list_id), row);
        Intent intent = shadowOf(students).getNextStartedActivity();
        assertEquals(TimeOptionActivity.class.getName(), intent.getComponent().getClassName());
        TimeOptionActivity time = Robolectric.buildActivity(TimeOptionActivity.class, intent).setup().get();
        final GridView grid = (GridView) time.findViewById(R.id.grid_id);
        // Waits only for the first adapter, which is for the current week.
        TestSupport.waitUntil(() -> grid.getAdapter() != null);
        return time;
    }

    /** Takes the first student to next week's cells and taps one. */
    private ScheduleCourseOptionActivity openOptions(Activity students, int cell) throws Exception
    {
        TimeOptionActivity time = openTime(students, 0);
        // Moving to next week makes every constant cell lie ahead of now, as the class comment
        // requires.
        time.findViewById(R.id.swipe_right_button).performClick();
        waitForWeek(time, null, text(time, R.id.week_bar_title));
        click((GridView) time.findViewById(R.id.grid_id), cell);
        Intent intent = shadowOf(time).getNextStartedActivity();
        assertEquals(ScheduleCourseOptionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScheduleCourseOptionActivity.class, intent).setup().get();
    }

    /** Waits for the cells of another week (wanted, or any other than old) to arrive; returns its title. */
    private String waitForWeek(TimeOptionActivity time, String wanted, String old) throws Exception
    {
        final GridView grid = (GridView) time.findViewById(R.id.grid_id);
        // Each week load installs a new adapter, so a change of identity shows new cells arrived;
        // the title is checked as well, because it alone would not prove the cells changed.
        final Object before = grid.getAdapter();
        final TextView title = (TextView) time.findViewById(R.id.week_bar_title);
        TestSupport.waitUntil(() -> grid.getAdapter() != before
                && (wanted != null ? wanted.equals(title.getText().toString()) : !old.equals(title.getText().toString())));
        return title.getText().toString();
    }

    /** A quick horizontal swipe over the screen, delivered as Android does when no view takes it. */
    private static void fling(Activity activity, float fromX, float toX)
    {
        // Down, move and up share one down time, 10 ms apart at y 300, with the move at the
        // midpoint; they go to the activity's onTouchEvent, the path Android takes when no view
        // consumes the touch.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300f, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300f, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300f, 0));
    }

    private static void click(AdapterView<?> list, int position)
    {
        // Child views are indexed from the first visible position, so the position must be on
        // screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static List<String> dialogTexts()
    {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_id);
        List<String> texts = new ArrayList<String>();
        // Each row is drawn fresh with no view to reuse, so every item is read, not only the
        // laid-out ones.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_id)).getText().toString());
        return texts;
    }

    private static void clickDialogRow(int position)
    {
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_id), position);
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean entryShown(ViewGroup panel, int id)
    {
        // Entries sit two levels down: the panel's ViewGroup children are day columns, and an
        // entry is a column child tagged with a CourseEntry; it counts only if its id matches and
        // it is shown.
        for (int i = 0; i < panel.getChildCount(); i++)
        {
            if (!(panel.getChildAt(i) instanceof ViewGroup))
                continue;
            ViewGroup column = (ViewGroup) panel.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++)
            {
                Object tag = column.getChildAt(j).getTag();
                if (tag instanceof CourseEntry && ((CourseEntry) tag).getEntryId() == id && column.getChildAt(j).isShown())
                    return true;
            }
        }
        // False when no shown entry matches, and also when the panel is still empty.
        return false;
    }
}
