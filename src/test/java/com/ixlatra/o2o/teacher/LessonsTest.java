/*
 * Drives the teacher's lesson screens under Robolectric against a fresh stub backend. Each test
 * logs in, then opens the calendar or a lesson screen from an intent carrying entryId and status,
 * acts through clicks and synthetic touch gestures, and checks both the views and the lesson
 * records in the backend's state. Asynchronous loads are mostly awaited with
 * TestSupport.waitUntil. Results between screens built separately are handed over with
 * receiveResult. Several tests first edit the backend's records, such as a lesson already
 * cancelled or finished, so the next request gets a different answer.
 */
package com.ixlatra.o2o.teacher;

import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_CANCELLED;
import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_FINISHED;
import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_ONGOING;
import static com.ixlatra.o2o.common.entity.CourseDetailEntry.COURSE_STATUS_WAITING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.entity.CourseEntry;
import com.ixlatra.o2o.teacher.entity.TeacherCourseDetailEntry;
import com.ixlatra.o2o.teacher.mycourse.CancelCourseActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseCalendarActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryActivity;
import com.ixlatra.o2o.teacher.mycourse.CourseEntryFragment;
import com.ixlatra.o2o.teacher.mycourse.FinishedCourseEntryFragment;
import com.ixlatra.o2o.teacher.mycourse.OverFeedbackTimeActivity;
import com.ixlatra.o2o.teacher.mywallet.MyWalletActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Calendar;

import stubs.backend.StubBackend;

/** The teacher's lessons: course calendar, lesson detail and calls, start, end, cancel and feedback. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends BackendTest
{
    @Before
    public void setUp() throws Exception
    {
        TestSupport.logIn();
    }

    @Test
    public void calendarShowsTheWeekChangesWeekAndOpensALesson() throws Exception
    {
        Activity main = TestSupport.launch();
        main.findViewById(R.id.my_course_calendar).performClick();
        // Under Robolectric the click only records the start request; the calendar is then built
        // from that very intent, as Android would build it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseCalendarActivity.class.getName(), started.getComponent().getClassName());
        Activity calendar = Robolectric.buildActivity(CourseCalendarActivity.class, started).setup().get();
        // Cell 1 exists only once the week's lessons have been loaded and drawn into the grid, so
        // its presence marks the end of the first load.
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);

        TextView title = (TextView) calendar.findViewById(R.id.week_bar_title);
        String thisWeek = title.getText().toString();
        // The title of the week containing today begins with the current-week prefix; any other
        // week's title does not.
        assertTrue(thisWeek, thisWeek.startsWith("本周("));
        ViewGroup weekDays = (ViewGroup) calendar.findViewById(R.id.week_day_bar);
        // The day bar holds a leading child plus seven day labels, so the days sit in children 1
        // to 7, the same indexing todayColumn uses below.
        assertEquals(8, weekDays.getChildCount());
        assertTrue(((TextView) weekDays.getChildAt(1)).getText().length() > 0);
        ViewGroup monthDays = (ViewGroup) calendar.findViewById(R.id.month_day_bar);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this maps Monday to column 1 and Sunday to
        // column 7: Monday gives (2+5)%7+1 = 1, Sunday gives (1+5)%7+1 = 7.
        int todayColumn = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals(today, ((TextView) monthDays.getChildAt(todayColumn)).getText().toString());
        // Lessons 1 and 2 both lie in the current week of the backend's data, and each cell shows
        // the name of the student who booked it.
        assertEquals("张小明", ((TextView) cell(calendar, 1).findViewById(R.id.entry_name)).getText().toString());
        assertEquals("李华", ((TextView) cell(calendar, 2).findViewById(R.id.entry_name)).getText().toString());

        // Moving one week on must clear lesson 1 from the grid and replace the current-week title
        // with another one.
        calendar.findViewById(R.id.swipe_right_button).performClick();
        TestSupport.waitUntil(() -> cell(calendar, 1) == null && !title.getText().toString().equals(thisWeek));
        assertFalse(title.getText().toString().startsWith("本周"));

        // Coming back must restore exactly the title seen at first, with lesson 1 drawn again.
        calendar.findViewById(R.id.swipe_left_button).performClick();
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);
        assertEquals(thisWeek, title.getText().toString());

        // A fling each way must do what the two buttons did: the first leaves this week, the
        // opposite one returns to it.
        fling(calendar, -300);
        TestSupport.waitUntil(() -> cell(calendar, 1) == null);
        fling(calendar, 300);
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);
        assertEquals(thisWeek, title.getText().toString());

        // Tapping a cell starts the lesson screen for a result, so the calendar can later learn
        // what happened to the lesson.
        cell(calendar, 2).performClick();
        Intent lesson = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(CourseEntryActivity.class.getName(), lesson.getComponent().getClassName());
        // The intent carries the lesson's id and its current status; lesson 2 is ongoing in the
        // backend's data.
        assertEquals(2, lesson.getIntExtra("entryId", 0));
        assertEquals(COURSE_STATUS_ONGOING, lesson.getIntExtra("status", 0));
    }

    @Test
    public void calendarWithTheBackendUnreachableShowsTheNetworkTipAndReloads() throws Exception
    {
        // Points every request at an unreachable address, so the first load fails and the network
        // tip with its reload button takes the calendar's place.
        O2OJsonRequestManager.getInstance().setBaseUrlAndServiceVersion("http://127.0.0.1:1", "1");
        Activity calendar = Robolectric.buildActivity(CourseCalendarActivity.class).setup().get();
        TestSupport.waitUntil(() -> calendar.findViewById(R.id.reload_button) != null
                && calendar.findViewById(R.id.reload_button).isShown());
        // While the tip is shown, the week bar stays hidden.
        assertFalse(calendar.findViewById(R.id.week_bar_title).isShown());

        // Restores the backend's address before reloading, so this time the week loads and the
        // grid is drawn.
        O2OJsonRequestManager.getInstance().setBaseUrlAndServiceVersion(backend.getBaseUrl(), "1");
        calendar.findViewById(R.id.reload_button).performClick();
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);
        assertTrue(calendar.findViewById(R.id.week_bar_title).isShown());
        // After a good reload the reload button is taken out of the layout altogether, so lookup
        // yields null rather than a hidden view.
        assertNull(calendar.findViewById(R.id.reload_button));
    }

    @Test
    public void aLateReplyForAWeekLeftSinceLeavesTheGridAlone() throws Exception
    {
        Activity calendar = Robolectric.buildActivity(CourseCalendarActivity.class).setup().get();
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);
        // Keeps this view so that a redrawn grid can be told apart from the first one.
        View shown = cell(calendar, 1);
        StubBackend other;
        // While this block holds the first backend's monitor, that backend's reply for the week
        // asked by the swipe is held back, per the comment below.
        synchronized (backend)
        {
            // This backend holds its reply for next week while this week is asked of another one.
            calendar.findViewById(R.id.swipe_right_button).performClick();
            // startBackend points the app at the new backend, so the swipe back asks it and not
            // the held one.
            other = TestSupport.startBackend();
            // Copies the tickets so the login made in setUp is also accepted by the second
            // backend.
            other.getState().getJSONObject("tickets").putAll(backend.getState().getJSONObject("tickets"));
            calendar.findViewById(R.id.swipe_left_button).performClick();
            // A different view in cell 1 shows the grid was redrawn from the second backend's
            // answer for this week.
            TestSupport.waitUntil(() -> cell(calendar, 1) != null && cell(calendar, 1) != shown);
        }
        // Leaving the block releases the held reply for the other week; the sleep gives it time to
        // arrive, and the idle delivers it on the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Had the late reply been applied, the grid would show the other week, where lesson 1 has
        // no cell.
        other.stop();
        assertNotNull(cell(calendar, 1));
    }

    @Test
    public void aLessonWithoutAStatusParsesAndSeventyMinutesShowAsOneHourTen() throws Exception
    {
        // Built straight from JSON that has no status key, which must still parse.
        TeacherCourseDetailEntry entry = new TeacherCourseDetailEntry(new org.json.JSONObject()
                .put("id", 9).put("gradeName", "初三").put("courseName", "数学").put("location", "家里")
                .put("startTime", 0L).put("timeDuration", 70).put("type", "normal")
                .put("userComment", "").put("teacherComment", ""));
        // 70 minutes is 60 + 10, so the string carries one hour and ten minutes.
        assertEquals("1小时10分钟", entry.getCourseDurationString());
    }

    @Test
    public void firstLessonShowsItsDetailAndCallsTheParentAndTheAssistant() throws Exception
    {
        // Lesson 4 is a waiting lesson whose booking, assistant and parent details the screen
        // shows.
        Activity entry = openLesson(4, COURSE_STATUS_WAITING);
        assertEquals("王芳", text(entry, R.id.student_name));
        assertTrue(text(entry, R.id.course_full_name).contains("数学"));
        // Reads the expected location by position, taking index 3 of the lessons array to be
        // lesson 4.
        assertEquals(backend.getState().getJSONArray("lessons").getJSONObject(3).getString("location"),
                text(entry, R.id.course_location));
        assertTrue(text(entry, R.id.course_time).length() > 0);
        assertTrue(text(entry, R.id.course_duration).length() > 0);
        assertTrue(text(entry, R.id.course_type).length() > 0);
        assertTrue(text(entry, R.id.course_revenue).startsWith("¥"));
        // The booking section is visible for this waiting lesson.
        assertTrue(entry.findViewById(R.id.course_appointment_info_section).isShown());
        assertEquals("刘助教", text(entry, R.id.assistant_name));
        assertEquals("初三", text(entry, R.id.student_grade));
        assertEquals("朝阳外国语学校", text(entry, R.id.student_school));
        assertEquals("13900000013", text(entry, R.id.parent_phone));
        assertEquals("中考数学110分以上", text(entry, R.id.learning_goal));

        // Each call button asks for confirmation first; confirmCall accepts it and returns the
        // ACTION_CALL intent.
        entry.findViewById(R.id.call_student).performClick();
        // The tel: URI must carry the parent phone shown above, and in the next check the
        // assistant's number.
        assertEquals("tel:13900000013", confirmCall(entry).getData().toString());
        entry.findViewById(R.id.call_assistant).performClick();
        assertEquals("tel:13600000001", confirmCall(entry).getData().toString());
    }

    @Test
    public void callingAMissingNumberSaysItCannotCall() throws Exception
    {
        // Student index 2 is taken to be the student of lesson 4, as the checks below require.
        // Blanking the parent's phone before the screen opens makes the detail arrive without a
        // number.
        JSONObject student = backend.getState().getJSONArray("students").getJSONObject(2);
        student.getJSONObject("parent").put("phone", "");
        Activity entry = openLesson(4, COURSE_STATUS_WAITING);

        entry.findViewById(R.id.call_student).performClick();
        // The empty number is refused with a toast, and no call is started.
        assertEquals(entry.getString(R.string.cannot_call_to_empty_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void pullingTheStartControlUpStartsTheLesson() throws Exception
    {
        Activity entry = openLesson(1, COURSE_STATUS_WAITING);
        // A waiting lesson shows the start control, and the action bar's right button is shown
        // too.
        View start = entry.findViewById(R.id.start_course_control);
        assertTrue(start.isShown());
        assertTrue(rightButton(entry).isShown());

        // Pulling the control up by 500 pixels asks the backend to start the lesson; the clock bar
        // appears once the answer has been applied.
        pull(start, -500);
        TestSupport.waitUntil(() -> entry.findViewById(R.id.course_clock_bar).isShown());
        // The backend's own record must have become ongoing, not only the screen.
        assertEquals(COURSE_STATUS_ONGOING, lesson(1).getIntValue("status"));
        assertFalse(start.isShown());
        assertFalse(rightButton(entry).isShown());
        // Once the lesson is ongoing, the start control and the right button give way to the close
        // control.
        assertTrue(entry.findViewById(R.id.close_course_control).isShown());
    }

    @Test
    public void aRefusedStartBringsTheControlBackWithTheMessage() throws Exception
    {
        Activity entry = openLesson(1, COURSE_STATUS_WAITING);
        // The backend now sees lesson 1 as cancelled, so it refuses the start, and its message is
        // toasted.
        lesson(1).put("status", COURSE_STATUS_CANCELLED);

        pull(entry.findViewById(R.id.start_course_control), -500);
        TestSupport.waitUntil(() -> "课程已取消".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the start control is back and no clock is running.
        assertTrue(entry.findViewById(R.id.start_course_control).isShown());
        assertFalse(entry.findViewById(R.id.course_clock_bar).isShown());
    }

    @Test
    public void pullingTheCloseControlDownEndsTheLesson() throws Exception
    {
        // Lesson 2 is ongoing; pulling the close control down by 500 pixels ends it.
        CourseEntryActivity entry = openLesson(2, COURSE_STATUS_ONGOING);
        View close = entry.findViewById(R.id.close_course_control);
        assertTrue(close.isShown());

        pull(close, 500);
        // Ending swaps in the finished fragment, which offers the teacher's comment box.
        TestSupport.waitUntil(() -> currentFragment(entry) instanceof FinishedCourseEntryFragment);
        assertEquals(COURSE_STATUS_FINISHED, lesson(2).getIntValue("status"));
        assertTrue(entry.findViewById(R.id.teacher_comment).isShown());
    }

    @Test
    public void anAlreadyFinishedLessonCountsAsEnded() throws Exception
    {
        CourseEntryActivity entry = openLesson(2, COURSE_STATUS_ONGOING);
        // The lesson is marked finished behind the app's back. The screen still moves to the
        // finished fragment and toasts that the lesson had already ended.
        lesson(2).put("status", COURSE_STATUS_FINISHED);

        pull(entry.findViewById(R.id.close_course_control), 500);
        TestSupport.waitUntil(() -> currentFragment(entry) instanceof FinishedCourseEntryFragment);
        assertEquals("课程已经结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingALessonAboutToStartTakesTheHintAwayAndStopsItsClock() throws Exception
    {
        UserLocale.getInstance().putCustomizedItem("hasShownStartCourseDirection", ""); // the hint shows once per teacher
        // Opening lesson 1 as waiting lays the start hint, a window of its own, over the screen.
        ActivityController<CourseEntryActivity> lesson = lessonScreen(1, COURSE_STATUS_WAITING);
        assertTrue(startHintShown());

        // The activity is finished first and then taken through pause, stop and destroy, as when
        // the user leaves the screen.
        lesson.get().finish();
        lesson.pause().stop().destroy();
        // Ten seconds of virtual time let any delayed task run. Afterwards the hint window must be
        // gone and the looper's next task time ZERO, meaning nothing is left queued, so the lesson
        // clock posts no more ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(startHintShown());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void cancellingAWaitingLessonWithAnOtherReason() throws Exception
    {
        Activity calendar = Robolectric.buildActivity(CourseCalendarActivity.class).setup().get();
        TestSupport.waitUntil(() -> cell(calendar, 1) != null);
        // Lesson 3 is not always in the current week, so the calendar moves one week on when the
        // lesson is missing from this one.
        if (cell(calendar, 3) == null)
        {
            calendar.findViewById(R.id.swipe_right_button).performClick();
            TestSupport.waitUntil(() -> cell(calendar, 3) != null);
        }
        cell(calendar, 3).performClick();
        Intent lessonIntent = shadowOf(calendar).getNextStartedActivityForResult().intent;
        // The lesson screen is built from the calendar's own intent so that its result can later
        // be fed back to the calendar.
        CourseEntryActivity entry = Robolectric.buildActivity(CourseEntryActivity.class, lessonIntent).setup().get();
        TestSupport.waitUntil(() -> currentFragment(entry).getCourseDetailEntry() != null);

        // The right button asks for confirmation; accepting it and idling lets the app start the
        // cancel screen for a result.
        rightButton(entry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forCancel = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(CancelCourseActivity.class.getName(), forCancel.intent.getComponent().getClassName());
        Activity cancel = Robolectric.buildActivity(CancelCourseActivity.class, forCancel.intent).setup().get();
        String reason = "家里临时有事，改期再上";
        // The last reason in the list is the free-text one; choosing it reveals the memo field
        // that takes the reason.
        chooseLastReason(cancel, reason);
        cancel.findViewById(R.id.submit_reason).performClick();
        // Submitting shows one more confirmation; accepting it sends the cancellation, after which
        // the cancel screen finishes itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(cancel::isFinishing);

        assertEquals(COURSE_STATUS_CANCELLED, lesson(3).getIntValue("status"));
        // The backend keeps the reason URL-encoded, hence the decode before comparing.
        assertEquals(reason, URLDecoder.decode(lesson(3).getString("cancelReason"), "UTF-8"));
        ShadowActivity shadowCancel = shadowOf(cancel);
        // Screens built separately are not wired together, so the cancel screen's result is
        // delivered to the lesson screen by hand.
        shadowOf(entry).receiveResult(forCancel.intent, shadowCancel.getResultCode(), shadowCancel.getResultIntent());
        assertTrue(entry.findViewById(R.id.course_cancel_reason_bar).isShown());
        assertEquals(reason, text(entry, R.id.course_cancel_reason));
        // A cancelled lesson shows its reason bar and no longer offers the cancel button.
        assertFalse(rightButton(entry).isShown());

        entry.finish();
        ShadowActivity shadowEntry = shadowOf(entry);
        // In the same way, the lesson screen's result goes back to the calendar. The calendar then
        // makes the cancelled lesson's cell INVISIBLE, so the cell keeps its place in the column.
        shadowOf(calendar).receiveResult(lessonIntent, shadowEntry.getResultCode(), shadowEntry.getResultIntent());
        assertEquals(View.INVISIBLE, cell(calendar, 3).getVisibility());
    }

    @Test
    public void aLessonCancelledAcrossRotationsIsCancelledAndReported() throws Exception
    {
        ActivityController<CourseEntryActivity> lesson = lessonScreen(3, COURSE_STATUS_WAITING);
        // Rebuilding the lesson screen, and below the cancel screen, checks that the cancel flow
        // still completes after a configuration change.
        lesson.recreate();
        CourseEntryActivity entry = lesson.get();
        TestSupport.waitUntil(() -> currentFragment(entry).getCourseDetailEntry() != null);

        rightButton(entry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forCancel = shadowOf(entry).getNextStartedActivityForResult();
        ActivityController<CancelCourseActivity> cancelling = Robolectric.buildActivity(CancelCourseActivity.class, forCancel.intent).setup();
        cancelling.recreate();
        Activity cancel = cancelling.get();
        // Submits without touching the reason list, so the memo step is skipped.
        cancel.findViewById(R.id.submit_reason).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(cancel::isFinishing);
        assertEquals(COURSE_STATUS_CANCELLED, lesson(3).getIntValue("status"));

        // Hands the cancel result over by hand, as in the previous test.
        shadowOf(entry).receiveResult(forCancel.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        entry.finish();
        // The lesson screen then reports RESULT_OK with the cancelled status to whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals(COURSE_STATUS_CANCELLED, shadowOf(entry).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void anEmptyOtherReasonIsRefused() throws Exception
    {
        // Built directly with only an entryId, since the lesson screen is not needed to reach the
        // cancel screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancelCourseActivity.class);
        intent.putExtra("entryId", 3);
        Activity cancel = Robolectric.buildActivity(CancelCourseActivity.class, intent).setup().get();
        // A memo made only of spaces counts as empty.
        chooseLastReason(cancel, "   ");
        cancel.findViewById(R.id.submit_reason).performClick();

        // The memo is refused by a toast before any confirmation dialog, and the backend's lesson
        // stays waiting.
        assertEquals(cancel.getString(R.string.cancel_course_reason_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(COURSE_STATUS_WAITING, lesson(3).getIntValue("status"));
    }

    @Test
    public void feedbackPaysTheLessonAndOpensTheWallet() throws Exception
    {
        // Both values are read before the feedback so the wallet's expected sum can be derived: an
        // income of 500 and a payment of 120, for instance, must show as 620.
        int income = backend.getState().getJSONObject("account").getIntValue("income");
        int payment = lesson(6).getIntValue("payment");
        Activity entry = openLesson(6, COURSE_STATUS_FINISHED);
        String comment = "函数单调性讲完了，课后练习做得不错。";
        ((EditText) entry.findViewById(R.id.teacher_comment)).setText(comment);
        entry.findViewById(R.id.submit_comment).performClick();

        // Once accepted, the comment box gives way to a read-only comment section.
        TestSupport.waitUntil(() -> entry.findViewById(R.id.teacher_comment_show_section).isShown());
        assertEquals(comment, text(entry, R.id.teacher_comment_text));
        assertFalse(entry.findViewById(R.id.teacher_comment).isShown());
        // Lesson 6 is within its feedback time, so the backend marks it paid and stores the
        // comment URL-encoded.
        assertTrue(lesson(6).getBooleanValue("paid"));
        assertEquals(comment, URLDecoder.decode(lesson(6).getString("teacherComment"), "UTF-8"));

        // After paid feedback the app goes on to the wallet.
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), started.getComponent().getClassName());
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, started).setup().get();
        String higher = String.valueOf(income + payment);
        // The wallet loads on its own, so the test waits until the sum field shows the raised
        // income as text.
        TestSupport.waitUntil(() -> higher.equals(text(wallet, R.id.mony_sum)));
    }

    @Test
    public void feedbackPastItsTimeOpensOverFeedbackTime() throws Exception
    {
        // Lesson 7 is past its feedback time in the backend's data. The comment is still saved and
        // shown, but the lesson stays unpaid and the over-feedback screen opens instead of the
        // wallet.
        Activity entry = openLesson(7, COURSE_STATUS_FINISHED);
        ((EditText) entry.findViewById(R.id.teacher_comment)).setText("复习了一元二次方程，基础题都能做对。");
        entry.findViewById(R.id.submit_comment).performClick();

        TestSupport.waitUntil(() -> entry.findViewById(R.id.teacher_comment_show_section).isShown());
        assertFalse(lesson(7).getBooleanValue("paid"));
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(OverFeedbackTimeActivity.class.getName(), started.getComponent().getClassName());
        Activity over = Robolectric.buildActivity(OverFeedbackTimeActivity.class, started).setup().get();
        // The over-feedback screen shows the time-over wording.
        assertEquals(over.getString(R.string.over_feedback_time_over), text(over, R.id.over_feedback_text));
    }

    @Test
    public void aShortCommentIsRefused() throws Exception
    {
        Activity entry = openLesson(6, COURSE_STATUS_FINISHED);
        ((EditText) entry.findViewById(R.id.teacher_comment)).setText("讲得很好");
        // This four-character comment is below the minimum length.
        entry.findViewById(R.id.submit_comment).performClick();

        // A toast refuses it, the backend's comment stays empty, and no screen is started.
        assertEquals(entry.getString(R.string.teacher_comment_is_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(lesson(6).getString("teacherComment").isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    // ---- helpers ----

    private JSONObject lesson(int id)
    {
        // Looks the lesson up by id, not by position, and returns the backend's own record, so
        // edits made through it change what the backend answers next. An unknown id fails the
        // test.
        for (Object o : backend.getState().getJSONArray("lessons"))
        {
            if (((JSONObject) o).getIntValue("id") == id)
                return (JSONObject) o;
        }
        throw new AssertionError("no lesson " + id);
    }

    /** Opens the lesson screen as the app does, with the extras entryId and status, and waits for the detail. */
    private static CourseEntryActivity openLesson(int entryId, int status) throws Exception
    {
        // By the time get() is called, lessonScreen has already waited for the detail.
        return lessonScreen(entryId, status).get();
    }

    /** The same, with the controller that rotates or leaves the screen. */
    private static ActivityController<CourseEntryActivity> lessonScreen(int entryId, int status) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseEntryActivity.class);
        intent.putExtra("entryId", entryId);
        intent.putExtra("status", status);
        // setup() takes the activity through create, start and resume, the state a screen opened
        // by the app would be in.
        ActivityController<CourseEntryActivity> lesson = Robolectric.buildActivity(CourseEntryActivity.class, intent).setup();
        // The fragment's detail arrives only after the backend replied, so callers can read the
        // screen right away.
        TestSupport.waitUntil(() -> currentFragment(lesson.get()).getCourseDetailEntry() != null);
        return lesson;
    }

    /** Whether the start hint, a window of its own that the lesson screen lays over itself, is shown. */
    private static boolean startHintShown()
    {
        // Walks every root view in the process's window list; any window whose root is a bare
        // TextView counts as the hint.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews())
        {
            if (window instanceof TextView)
                return true;
        }
        return false;
    }

    private static CourseEntryFragment currentFragment(CourseEntryActivity entry)
    {
        // Returns the first CourseEntryFragment still added, which after a lesson ends may be the
        // finished variant. Fragments still listed but no longer added are skipped, and null comes
        // back when none is added.
        for (Fragment fragment : entry.getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof CourseEntryFragment && fragment.isAdded())
                return (CourseEntryFragment) fragment;
        }
        return null;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View rightButton(Activity activity)
    {
        // The button is reached through the support action bar's custom view.
        return ((ActionBarActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.right_button);
    }

    /** The lesson cell of the calendar's week grid, or null when the week does not show it. */
    private static View cell(Activity calendar, int entryId)
    {
        // The column panel is absent while the network tip is shown, and then every lookup returns
        // null.
        ViewGroup columns = (ViewGroup) calendar.findViewById(R.id.course_calendar_column_panel);
        for (int day = 1; columns != null && day <= 7; day++)
        {
            // Day columns are the children at even indexes day*2; day 3, for example, is child 6.
            ViewGroup column = (ViewGroup) columns.getChildAt(day * 2);
            for (int i = 0; i < column.getChildCount(); i++)
            {
                // Each lesson cell carries its CourseEntry as its tag, which is matched on entry
                // id.
                if (((CourseEntry) column.getChildAt(i).getTag()).getEntryId() == entryId)
                    return column.getChildAt(i);
            }
        }
        return null;
    }

    /** Confirms the call dialog and returns the call intent the app sends. */
    private static Intent confirmCall(Activity activity)
    {
        // Idling lets the pending dialog-fragment commit run so the dialog can be found by its
        // tag, the activity's simple class name.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((ActionBarActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(activity.getClass().getSimpleName());
        assertNotNull(dialog);
        dialog.getDialog().findViewById(com.ixlatra.o2o.common.R.id.confirm_btn).performClick();
        // Idles again so the start request made by the click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    private static void chooseLastReason(Activity cancel, String memo)
    {
        ListView reasons = (ListView) cancel.findViewById(R.id.reason_list);
        // getView builds a row for the click, since performItemClick wants a view; the position
        // doubles as the row id. With five reasons, for example, last is 4.
        int last = reasons.getAdapter().getCount() - 1;
        reasons.performItemClick(reasons.getAdapter().getView(last, null, reasons), last, last);
        EditText reasonMemo = (EditText) cancel.findViewById(R.id.reason_memo);
        // Choosing the last reason must reveal the memo field before text is typed into it.
        assertTrue(reasonMemo.isShown());
        reasonMemo.setText(memo);
    }

    /** A finger pulls the control by dy pixels (negative: up) and lets go; the swipe animation then plays. */
    private static void pull(View control, float dy)
    {
        long t = SystemClock.uptimeMillis();
        // The finger lands at (100, 1000); five moves 20 ms apart each add a fifth of dy. With dy
        // = -500 the y values are 900, 800, 700, 600 and 500, and the finger lifts at 500 after
        // 120 ms.
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        for (int step = 1; step <= 5; step++)
            control.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, 1000 + dy * step / 5, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 1000 + dy, 0));
        // Two seconds of virtual time let the swipe animation and any follow-up posted on the main
        // looper play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A quick horizontal fling over the calendar's day bar, dx pixels (negative: to the left). */
    private static void fling(Activity calendar, float dx)
    {
        View bar = calendar.findViewById(R.id.week_day_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The gesture is centred on the bar: it starts half of dx to one side of the centre and
        // ends half of dx past it. With the bar at x 0, 1000 wide, and dx = -300, the finger goes
        // 650, 500, 350.
        float x = at[0] + bar.getWidth() / 2f - dx / 2;
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the activity, so its gesture handling sees them, and they span only 20
        // ms so they read as a quick fling.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
